/*
 * Favourites row built with a theme and a long-click listener; binding shows the station's text
 * form.
 */
package com.renlavia.mrp;

import android.view.View;

class TextItVHFav extends TextItemViewHolder {

    TextItVHFav(int theme, View itemView, final RecyclerViewAdapter.RecyclerLongClickListener listener) {
        super(theme, itemView, listener);
    }

    @Override
    void bind(Station station) {
        super.bind(station);

        chooseFav();
    }
}
