/*
 * Shows the last-listened stations with the long-click variant of the shared list fragment, themed
 * from the argument bundle set by newInstance. The adapter is built only when the view is created.
 * After that the only per-resume work is the base class setting the empty label from this method's
 * size check.
 */
package com.renlavia.mrp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;

public class FragmentLastListened extends FragmentWithOwn{
    public static FragmentLastListened newInstance(int theme) {
        Bundle args = new Bundle();
        args.putInt(Conss.DARKORLIGHT, theme);
        FragmentLastListened fragment = new FragmentLastListened();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWhich(Conss.CHOOSE_ST_LONG);
        setTheme();
    }


    @Override
    void setDatafromUpdateAdapter() {
        updateAdapter(StatLabRealm.get().getLastListenedStation());
    }

    @SuppressWarnings("unused")
    @Override
    void setListener() {
        setLongListener();
    }

    @Override
    void setVisibilityEmpty() {
        // Zero stations shows the placeholder text; one or more hides it.
        if (StatLabRealm.get().getLastListenedStation().size() < 1) {
            setVisibleEmptyTv(View.VISIBLE);
        } else {
            setVisibleEmptyTv(View.GONE);
        }
    }
}
