/*
 * Lists regions through the list fragment that has no empty label. setListener makes the base cast
 * the host to RegionListener, so a text tap selects a region and image taps do nothing.
 */
package com.renlavia.mrp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;

public class FragmentRegion extends FragmentWithoutOwn {



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWhich(Conss.CHOOSE_REG);
        setItems(StatLabRealm.get().getRegions());
    }

    @Override
    void setListener() {
        setRegListener();
    }

}
