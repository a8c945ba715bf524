/*
 * Lists network stations through the list fragment that has no empty label. onCreate stores the
 * initial station list that the base uses to build its adapter in onCreateView. Each resume
 * reloads the list into the adapter.
 */
package com.renlavia.mrp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;

public class FragmentNetStat extends FragmentWithoutOwn {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWhich(Conss.CHOOSE_ST);
        setItems(StatLabRealm.get().getNetStats());
    }

    /**
     * Left empty so the base casts the host to TextImageListener.
     */
    @Override
    void setListener() {}

    @Override
    public void onResume() {
        super.onResume();
        notifyStationsChanged(StatLabRealm.get().getNetStats());
    }

}
