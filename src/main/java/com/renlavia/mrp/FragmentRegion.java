package com.renlavia.mrp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renlavia.mrp.realm.StatLabRealm;

public class FragmentRegion extends FragmentWithoutOwn {



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWhich(111+1);
        setItems(StatLabRealm.get().getRegions());
    }

    @Override
    void setListener() {
        // Called from onAttach, so the host activity must implement RegionListener. Image clicks
        // then do nothing.
        setRegListener();
    }

}
