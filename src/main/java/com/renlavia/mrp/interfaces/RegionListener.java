/*
 * A callback that receives the Station chosen when a region is selected.
 */
package com.renlavia.mrp.interfaces;

import com.renlavia.mrp.Station;

public interface RegionListener {
    void onRegionSelected(Station station);
}
