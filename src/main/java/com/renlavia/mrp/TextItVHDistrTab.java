/*
 * Tablet district row: setData, which runs during construction, loads the highlight colour,
 * background and selected id; bind then shows the district and highlights the selected station.
 */
package com.renlavia.mrp;

import android.view.View;

class TextItVHDistrTab extends TextItemViewHolder {

    TextItVHDistrTab(View itemView, final RecyclerViewAdapter.RecyclerClickListener listener) {
        super(itemView, listener);
    }

    @Override
    void bind(Station station) {
        super.bind(station);

        chooseDistrictTab();
    }

    @Override
    void setData() {
        super.setData();

        setColorinTablet();
    }

}
