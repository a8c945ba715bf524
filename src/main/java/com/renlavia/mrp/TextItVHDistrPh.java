/*
 * Phone district row: after the base binding it shows only the station's district, with the logo
 * and favourite button hidden.
 */
package com.renlavia.mrp;

import android.view.View;

class TextItVHDistrPh extends TextItemViewHolder {

    TextItVHDistrPh(View itemView, final RecyclerViewAdapter.RecyclerClickListener listener) {
        super(itemView, listener);
    }

    @Override
    void bind(Station station) {
        super.bind(station);

        chooseDistrictPhone();
    }
}
