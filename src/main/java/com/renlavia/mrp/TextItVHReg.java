/*
 * Region row: after the base binding it shows the station's region and hides both the logo and the
 * favourite button.
 */
package com.renlavia.mrp;

import android.view.View;

class TextItVHReg extends TextItemViewHolder {

    TextItVHReg(View itemView, final RecyclerViewAdapter.RecyclerClickListener listener) {
        super(itemView, listener);
    }

    @Override
    void bind(Station station) {
        super.bind(station);

        chooseReg();
    }
}
