/*
 * Checks what a start does to the store. On a fresh store the seeds are imported, data survives
 * Host.restart, cleanups run on a store file that writeStore puts in the files dir before the
 * restart, and a schema 1 file is upgraded. Which cleanups run depends on whether the GATE and
 * GATED rows are in that file.
 */
package com.renlavia.mrp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renlavia.mrp.realm.StatLabRealm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/**
 * The start, its clean-ups and the store upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Id of the seeded Маяк station, which the other test classes use too.
     */
    static final String MAYAK = "5b0e2a64-1f3c-4d8e-9a51-6c2f7e8d9a01";
    /**
     * When GATE is in the stored file, the cleanups delete the GATE and GATED rows and rewrite old
     * urls. Without GATE, both GATED and the urls stay as written.
     */
    private static final String GATE = "4eda5a59-2bf7-44a0-91e9-288772190880";
    private static final String GATED = "de7a7e5e-e5ec-4a68-b024-7ba8686d9ac8";

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    /**
     * On a fresh store the favourites tab shows its empty text, the network tab lists three seeds
     * in this order, and the regions tab lists two regions. Маяк must get both of its drawable
     * ids.
     */
    @Test
    public void freshStartImportsTheSeedsAndTheTabsListThem() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Host.run();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
        View favourites = adapter.getRegisteredFragment(0).getView();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.emptylist_tv).getVisibility());
        assertEquals(asList("Маяк", "Дорожное радио", "Ретро FM"),
                Host.rows(adapter.getRegisteredFragment(1).getView()));
        // Tab 2 is paged to and Host.run is called before its fragment view is read.
        pager.setCurrentItem(2, false);
        Host.run();
        assertEquals(asList("Московская область", "Тверская область"),
                Host.rows(adapter.getRegisteredFragment(2).getView()));
        assertEquals(R.drawable.mayak, StatLabRealm.get().getStation(MAYAK).getImageId());
        assertEquals(R.drawable.s_mayak, StatLabRealm.get().getStation(MAYAK).getsImageId());
    }

    /**
     * An added station must be read back after Host.restart along with the nine seeds, ten in all.
     */
    @Test
    public void aStoreWrittenInOneStartIsReadByTheNext() throws Exception {
        Station own = new Station(UUID.randomUUID());
        own.setName("Своё");
        own.setUrl("http://localhost:8000/own");
        StatLabRealm.get().addStation(own);
        Host.restart();
        assertEquals("Своё", StatLabRealm.get().getStation(own.getId().toString()).getName());
        assertEquals(10, StatLabRealm.get().getAllStations().size());
    }

    /**
     * Only two rows may remain. The random-id row keeps its place with its url moved from ic8 to
     * ic2, and MAYAK gets its url rewritten. No seeds are added to a store file that already
     * exists.
     */
    @Test
    public void cleanUpsDeleteTheOldIdsAndChangeTheOldUrls() throws Exception {
        writeStore(2, row(GATE, "http://a"), row(GATED, "http://b"),
                row(UUID.randomUUID().toString(), "http://ic8.101.ru:8000/v1_1"),
                row(MAYAK, "http://tvrts.ru:8000/kp.mp3"));
        Host.restart();
        List<String> urls = new ArrayList<>();
        for (Station station : StatLabRealm.get().getAllStations()) {
            urls.add(station.getUrl());
        }
        assertEquals(asList("http://ic2.101.ru:8000/v1_1", "http://oldtvrts.ru:8000/kp.mp3"), urls);
    }

    /**
     * GATED and MAYAK are written without GATE, so neither row may change.
     */
    @Test
    public void cleanUpsStopAtTheirGates() throws Exception {
        writeStore(2, row(GATED, "http://b"), row(MAYAK, "http://tvrts.ru:8000/kp.mp3"));
        Host.restart();
        assertEquals("http://b", StatLabRealm.get().getStation(GATED).getUrl());
        assertEquals("http://tvrts.ru:8000/kp.mp3", StatLabRealm.get().getStation(MAYAK).getUrl());
    }

    /**
     * A schema 1 row carries a drawable name and imageId 0. The upgrade must fill imageId and
     * sImageId from that name, giving mayak and s_mayak.
     */
    @Test
    public void upgradeFromSchema1FillsTheImageIdsFromTheDrawableName() throws Exception {
        JSONObject row = row(MAYAK, "http://a").put("drawable", "mayak").put("imageId", 0);
        writeStore(1, row);
        Host.restart();
        Station station = StatLabRealm.get().getStation(MAYAK);
        assertEquals(R.drawable.mayak, station.getImageId());
        assertEquals(R.drawable.s_mayak, station.getsImageId());
    }

    /**
     * A minimal StatRealm row whose name is the id itself, in region "0".
     */
    private static JSONObject row(String id, String url) throws Exception {
        return new JSONObject().put("id", id).put("name", id).put("url", url).put("region", "0");
    }

    /**
     * The stand-in store's file, as an earlier version of the app left it.
     */
    private static void writeStore(int version, JSONObject... rows) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The rows go under the StatRealm class name as the table key, next to the schema version.
        JSONObject tables = new JSONObject().put("com.renlavia.mrp.realm.StatRealm", new JSONArray(asList(rows)));
        // Writes mrp.realm in the files dir and replaces any file already there.
        // Try-with-resources closes the stream even if the write fails.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "mrp.realm"))) {
            out.write(new JSONObject().put("version", version).put("tables", tables).toString().getBytes("UTF-8"));
        }
    }
}
