/*
 * Callbacks that receive a selected station, or a station with its list position.
 */
package com.renlavia.mrp.interfaces;

import com.renlavia.mrp.Station;

public interface TextImageListener {

    void onStationSelected(Station station);

    void onIsFavorite(Station station, int position);

}
