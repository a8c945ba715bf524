/*
 * Shows the districts of one region through FragmentWithoutOwn. The region and mode come from the
 * arguments. The mode picks the phone or tablet row kind, and taps go through the region listener.
 */
package com.renlavia.mrp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;

public class FragmentDistrict extends FragmentWithoutOwn {

    private static final String REGION = "district";
    private static final String ISPHONE = "isphone";

    public FragmentDistrict() {
    }

    /**
     * Region and mode are kept in the arguments, so a fragment recreated by the system gets the
     * same values.
     */
    public static FragmentDistrict newInstance(String region, boolean isPhone) {
        Bundle args = new Bundle();
        args.putString(REGION, region);
        args.putBoolean(ISPHONE, isPhone);
        FragmentDistrict fragment = new FragmentDistrict();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments neither the row kind nor the items are set.
        if (getArguments() != null) {
            String region = getArguments().getString(REGION);
            boolean isPhone = getArguments().getBoolean(ISPHONE);
            // Phone and tablet use different row kinds.
            setWhich(isPhone ? Conss.CHOOSE_DISTRICT_PH : Conss.CHOOSE_DISTRICT_TAB);
            setItems(StatLabRealm.get().getDistricts(region));
        }
    }

    @Override
    void setListener() {
        setRegListener();
    }

}
