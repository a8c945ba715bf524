/*
 * Adds to TextImageListener a long-press callback that receives the station, the pressed view and
 * the position.
 */
package com.renlavia.mrp.interfaces;

import android.view.View;

import com.renlavia.mrp.Station;

public interface TextImageLongListener extends TextImageListener {

    void onLongClick(Station station, View view, int position);

}
