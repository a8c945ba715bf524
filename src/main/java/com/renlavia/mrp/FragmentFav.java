/*
 * Shows the favorite stations, using the long-click variant of the shared list fragment. The theme
 * is passed in the argument bundle by newInstance and read in onCreate, which also selects the
 * list kind. The base onCreateView then calls setDatafromUpdateAdapter to build the adapter from
 * the stored favorites. On each resume the empty label is updated and the existing adapter gets a
 * freshly read favorites list.
 */
package com.renlavia.mrp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;

@SuppressWarnings("unused")
public class FragmentFav extends FragmentWithOwn {
    public static FragmentFav newInstance(int theme) {
        Bundle args = new Bundle();
        args.putInt(Conss.DARKORLIGHT, theme);
        FragmentFav fragment = new FragmentFav();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWhich(Conss.CHOOSE_FAV_ST);
        setTheme();
    }

    @Override
    public void setDatafromUpdateAdapter() {
        updateAdapter(StatLabRealm.get().getFavorite());
    }

    @Override
    void setVisibilityEmpty() {
        if (StatLabRealm.get().getFavorite().size() < 1) {
            setVisibleEmptyTv(View.VISIBLE);
        } else {
            setVisibleEmptyTv(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base onResume has already set the empty label; this then swaps the current favorites
        // into the adapter that onCreateView built.
        updateAdapterOnResume(StatLabRealm.get().getFavorite());
    }


    @Override
    void setListener() {
        // Runs from the base onAttach before the host is cast, so the host must implement
        // TextImageLongListener.
        setLongListener();
    }
}
