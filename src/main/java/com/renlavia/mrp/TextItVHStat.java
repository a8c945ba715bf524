/*
 * Station row that can be built with a plain click listener or with a theme and long-click
 * listener. Binding shows the station text and its favourite icon; the plain constructor leaves
 * theme at 0.
 */
package com.renlavia.mrp;

import android.view.View;

class TextItVHStat extends TextItemViewHolder {

    TextItVHStat(View itemView, final RecyclerViewAdapter.RecyclerClickListener listener) {
        super(itemView, listener);
    }

    TextItVHStat(int theme, View itemView, final RecyclerViewAdapter.RecyclerLongClickListener listener) {
        super(theme, itemView, listener);
    }

    @Override
    void bind(Station station) {
        super.bind(station);

        chooseStation();
    }
}
