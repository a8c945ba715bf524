/*
 * Lists the user's own stations from StatLabRealm.getOwn by filling the hooks of FragmentWithOwn.
 * It uses the long-press row kind and a theme passed in the arguments. The empty-list text is
 * shown when there are no own stations and hidden when there are some.
 */
package com.renlavia.mrp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;

public class FragmentAddedOwnList extends FragmentWithOwn {
    public FragmentAddedOwnList() {
    }

    /**
     * The theme is stored in the arguments under DARKORLIGHT, so a recreated fragment gets the
     * same value.
     */
    public static FragmentAddedOwnList newInstance(int theme) {
        Bundle args = new Bundle();
        args.putInt(Conss.DARKORLIGHT, theme);
        FragmentAddedOwnList fragment = new FragmentAddedOwnList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same value ActivitySearch passes to its adapter.
        setWhich(Conss.CHOOSE_ST_LONG);
        setTheme();
    }

    @Override
    void setDatafromUpdateAdapter() {
        updateAdapter(StatLabRealm.get().getOwn());
    }

    @Override
    void setVisibilityEmpty() {
        // The empty text is shown when there are zero own stations and hidden otherwise.
        int size = StatLabRealm.get().getOwn().size();
        if (size < 1)
            setVisibleEmptyTv(View.VISIBLE);
        else
            setVisibleEmptyTv(View.GONE);
    }

    @Override
    void setListener() {
        setLongListener();
    }

}
