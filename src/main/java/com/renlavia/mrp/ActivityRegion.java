/*
 * Shows the districts of the region passed in the intent, then the stations of the district the
 * user picks. The layout decides the mode: if it has R.id.container the activity runs as a phone
 * with one pane and a back stack. Otherwise it runs as a tablet, with the district list in
 * district_container and the station list in stat_container. On a tablet the picked station's id
 * is kept in uid and published to UtilRegTab for highlighting. That id survives recreation through
 * the saved bundle, and the station is reloaded from StatLabRealm. Station taps start playback
 * through UtilRegTab, and favourite taps flip and persist the flag.
 */
package com.renlavia.mrp;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.renlavia.mrp.interfaces.RegionListener;
import com.renlavia.mrp.interfaces.TextImageListener;
import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;
import com.renlavia.mrp.serv.UtilRegTab;

import java.util.UUID;

public class ActivityRegion extends AppCompatActivity implements RegionListener,
        TextImageListener {

    /**
     * Value returned by changeThemeOnCreateIfLight, handed later to setBlackSearchIc so the search
     * icon matches the theme.
     */
    private int theme;
    /**
     * Set in onCreate and set again in onResume from the current layout; every later branch
     * between phone and tablet reads it.
     */
    private boolean isPhone;
    private String district;
    private FragmentDistrictStation fragmentDistrictStation;
    private FragmentDistrict fragmentDistrict;
    /**
     * On a tablet, the station picked before the current one; displayStationsTablet uses it to
     * redraw the old row and to decide whether the station pane must reload.
     */
    private Station stationForRegionTablet;
    /**
     * Id of the last picked station; it is saved across recreation only in tablet mode.
     */
    private UUID uid;

    private static final String FR_DISTR = "frdistrict";
    private static final String FR_DISTR_STAT = "frdistrictstat";
    private static final String SAVED_UID = "uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = UtilRegTab.changeThemeOnCreateIfLight(this);
        setContentView(R.layout.activities_container);
        String region = getIntent().getStringExtra(Conss.REGION);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only the phone layout provides R.id.container, so a null lookup means the two-pane
        // tablet layout is in use.
        isPhone = findViewById(R.id.container) != null;
        if (isPhone) {
            // phone
            fragmentDistrict = FragmentDistrict.newInstance(region, true);
            setDisplayHomeAsUp();
            if (savedInstanceState == null) {
                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, fragmentDistrict, FR_DISTR);
                transaction.commit();
            } else {
                // If a station list was showing before recreation, it is found by its tag and
                // placed back into the container, so the field points at the live instance.
                fragmentDistrictStation = (FragmentDistrictStation) getSupportFragmentManager()
                        .findFragmentByTag(FR_DISTR_STAT);
                if (fragmentDistrictStation != null) {
                    FragmentTransaction transaction =
                            getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, fragmentDistrictStation, FR_DISTR_STAT);
                    transaction.commit();
                }
            }
        } else {
            // tablet
            if (savedInstanceState != null) {
                // The id is absent when no station was picked before recreation; the station pane
                // is then left alone.
                String id = savedInstanceState.getString(SAVED_UID);
                if (id != null) {
                    uid = UUID.fromString(id);
                    // The station is reloaded by its id string so the station pane can be rebuilt
                    // for its district, and onResume can restore the highlight.
                    stationForRegionTablet = StatLabRealm.get().getStation(id);
                    createFragmentDistrictStationTablet(stationForRegionTablet);
                }
                // The district list is looked up by tag rather than created, because the fragment
                // manager has already restored it.
                fragmentDistrict = (FragmentDistrict) getSupportFragmentManager()
                        .findFragmentByTag(FR_DISTR);
            } else {
                fragmentDistrict = FragmentDistrict.newInstance(region, false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.district_container, fragmentDistrict, FR_DISTR);
                transaction.commit();
            }
            // Highlight colour for the selected district row, stored through UtilRegTab, where the
            // list can read it.
            UtilRegTab.setColor(ContextCompat.getColor(this, R.color.selectreg));
        }
    }

    /**
     * The up arrow is enabled only when an action bar exists, which here comes from the toolbar
     * set in onCreate.
     */
    private void setDisplayHomeAsUp() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called when a district row is tapped. On a phone it opens that district's station list. On a
     * tablet it publishes the id, creates the station pane once, refreshes it, and only then
     * stores the station as the previous pick; displayStationsTablet must still see the old value.
     */
    @Override
    public void onRegionSelected(Station station) {
        district = station.getDistrict();
        uid = station.getId();
        if (isPhone) {
            displayStationsPhone(district);
        } else {
            UtilRegTab.setId(station.getId());
            // The pane is built only for the first pick; later picks reuse it and swap its
            // contents through notifyStationsChanged.
            if (fragmentDistrictStation == null) {
                createFragmentDistrictStationTablet(station);
            }
            displayStationsTablet(station);
            stationForRegionTablet = station;
        }
    }

    /**
     * The replace is added to the back stack, so Back returns from the station list to the
     * district list.
     */
    private void displayStationsPhone(String district) {
        setDisplayHomeAsUp();
        fragmentDistrictStation = FragmentDistrictStation.newInstance(district);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragmentDistrictStation, FR_DISTR_STAT);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The old row is redrawn first and then the new one, so both show the changed selection. The
     * station list is reloaded for the district field set in onRegionSelected only when there was
     * an earlier pick. On the first pick the pane was just created with this district.
     */
    private void displayStationsTablet(Station station) {
        fragmentDistrict.notifyAdapterItemChanged(stationForRegionTablet);

        fragmentDistrict.notifyAdapterItemChanged(station);

        if (stationForRegionTablet != null) {
            fragmentDistrictStation.notifyStationsChanged(StatLabRealm.get().getDistrictStations(district));
        }
    }

    @Override
    public void onStationSelected(Station station) {
        // The activity closes only when UtilRegTab reports that playback was started.
        if (UtilRegTab.startStreamSAndPlayAct(this, station)) finish();
    }

    /**
     * Flips the favourite flag, writes it to StatLabRealm and redraws only the row at pos in the
     * station list.
     */
    @Override
    public void onIsFavorite(Station station, int pos) {
        boolean isFavorite = station.isFavorite();
        station.setFavorite(!isFavorite);
        StatLabRealm.get().updateFavorite(station);
        fragmentDistrictStation.notifyAdapterItemChanged(pos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode is recomputed from the current layout. On a tablet the kept id is published
        // again and a restored pick is handed to the district list so its highlight returns.
        isPhone = findViewById(R.id.container) != null;
        if (!isPhone) {
            UtilRegTab.setId(uid);
            if (stationForRegionTablet != null) {
                fragmentDistrict.setStationForRegionTabletOnSaved(stationForRegionTablet);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        UtilRegTab.setBlackSearchIc(theme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Search opens the search activity, and the item still falls through to the default
            // handling.
            case R.id.action_search:
                UtilRegTab.startSearchActivity(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tablet selection is saved; on a phone the shown station list comes back through
        // the fragment manager and its tag.
        if (!isPhone && uid != null)
            outState.putString(SAVED_UID, uid.toString());
    }

    /**
     * The pane is replaced into stat_container without a back stack entry, so rebuilding it after
     * recreation swaps the pane instead of stacking a second one.
     */
    private void createFragmentDistrictStationTablet(Station station) {
        fragmentDistrictStation = FragmentDistrictStation.newInstance(station.getDistrict());
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.stat_container, fragmentDistrictStation, FR_DISTR_STAT);
        transaction.commit();
    }

}
