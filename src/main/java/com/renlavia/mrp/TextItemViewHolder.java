/*
 * Base RecyclerView row for station lists. Each constructor finds the text, favourite and logo
 * views, then wires taps to the listener. Text taps report the bound station; favourite taps
 * report the station and adapter position and flip the local isFavorite flag; the themed variant
 * also reports long presses. bind stores the station and sets its logo, and subclasses then call
 * one choose method to decide which text and views the row shows. setData is a hook that runs
 * inside setViews, before the logo view is found.
 */
package com.renlavia.mrp;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlavia.mrp.serv.Conss;
import com.renlavia.mrp.serv.UtilRegTab;

import java.util.UUID;

abstract class TextItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set only by the themed constructor; otherwise it stays 0, which decides the arrow that bind
     * picks.
     */
    private int theme;

    private TextView mTextView;
    private ImageButton mImageButton;
    /**
     * Flipped on each favourite tap but redrawn only when chooseStation next runs; bind overwrites
     * it from the station.
     */
    private boolean isFavorite;
    private Station mStation;
    private ImageButton logo;
    /**
     * backgr and color are filled only by setColorinTablet; without it, chooseDistrictTab would
     * use a null background and colour 0.
     */
    private Drawable backgr;
    private int color;
    private UUID selectedtId;

    TextItemViewHolder(View itemView, final RecyclerViewAdapter.RecyclerClickListener listener) {
        super(itemView);

        setViews();

        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickOnText(mStation);
            }
        });

        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickOnImage(mStation, getAdapterPosition());

                // The listener is called before the flip, with the station and position only.
                isFavorite = !isFavorite;
            }
        });
    }

    TextItemViewHolder(int theme, View itemView, final RecyclerViewAdapter.RecyclerLongClickListener listener) {
        super(itemView);

        this.theme = theme;
        setViews();

        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickOnText(mStation);
            }
        });

        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(mStation, mTextView, getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickOnImage(mStation, getAdapterPosition());

                isFavorite = !isFavorite;
            }
        });
    }

    /**
     * imageId 0 means no matching drawable was found, so an arrow is shown instead. The light
     * theme selects the black arrow; any other value selects the white one.
     */
    void bind(Station station) {
        mStation = station;
        isFavorite = mStation.isFavorite();
        if (mStation.getImageId() != 0) {
            logo.setImageResource(mStation.getImageId());

        } else {
            if (theme == Conss.LIGHT_THEME) {
                logo.setImageResource(R.drawable.ic_arrow_black);
            } else {
                logo.setImageResource(R.drawable.ic_arrow_white);
            }
        }
    }

    /**
     * Shows the border icon when the station is not a favourite and the red icon when it is.
     */
    private void drawFavorite() {
        if (!isFavorite) {

            mImageButton.setImageResource(R.drawable.favorite_border);
        } else {
            mImageButton.setImageResource(R.drawable.favorite_red);
        }
    }

    private void setViews() {
        mTextView = itemView.findViewById(R.id.list_item);
        mImageButton = itemView.findViewById(R.id.favorButton);
        // setData runs before logo is assigned, so overrides must not touch logo.
        setData();
        logo = itemView.findViewById(R.id.imageButton);
    }

    /**
     * Empty hook for subclasses; see setViews for when it runs.
     */
    void setData() {

    }

    void chooseFav() {
        mTextView.setText(mStation.toString());
    }

    void chooseDistrictPhone() {
        mTextView.setText(mStation.getDistrict());
        logo.setVisibility(View.GONE);
        mImageButton.setVisibility(View.GONE);
    }

    /* Highlights the currently selected station */
    void chooseDistrictTab() {
        mTextView.setText(mStation.getDistrict());
        mImageButton.setVisibility(View.GONE);
        // Re-read on every bind, so the highlight follows the current selection.
        selectedtId = UtilRegTab.getId();
        logo.setVisibility(View.GONE);
        // With no selected id neither branch runs, and the row keeps its previous background; a
        // matching id gets the colour fill, and any other id gets backgr.
        if (selectedtId != null) {
            if (mStation.getId().equals(selectedtId)) {
                mTextView.setBackgroundColor(color);
            } else {
                mTextView.setBackground(backgr);
            }
        }
    }

    void chooseReg() {
        mTextView.setText(mStation.getRegion());
        logo.setVisibility(View.GONE);
        mImageButton.setVisibility(View.GONE);
    }

    void chooseStation() {
        mTextView.setText(mStation.toString());
        drawFavorite();
    }

    void setColorinTablet() {
        color = UtilRegTab.getColor();
        backgr = ContextCompat.getDrawable(itemView.getContext(), R.drawable.textview_anim);
        selectedtId = UtilRegTab.getId();
    }
}
