/*
 * Shows the stations of one district through FragmentWithoutOwn. The district comes from the
 * arguments and the stations from StatLabRealm. The row kind is the plain station kind.
 */
package com.renlavia.mrp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;

public class FragmentDistrictStation extends FragmentWithoutOwn {

    private static final String DISTRICT = "district";

    public FragmentDistrictStation() {
    }

    /**
     * The district is kept in the arguments, so a fragment recreated by the system loads the same
     * stations.
     */
    public static FragmentDistrictStation newInstance(String district) {
        Bundle args = new Bundle();
        args.putString(DISTRICT, district);
        FragmentDistrictStation fragment = new FragmentDistrictStation();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The row kind is set even when there are no arguments. Items are loaded only when
        // arguments exist.
        setWhich(Conss.CHOOSE_ST);
        if (getArguments() != null) {
            String district = getArguments().getString(DISTRICT);
            setItems(StatLabRealm.get().getDistrictStations(district));
        }
    }

    /**
     * The listener hook is left empty, so no listener is set here.
     */
    @Override
    void setListener() {
    }

}
