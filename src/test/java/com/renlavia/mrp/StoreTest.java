/*
 * Checks StatLabRealm's list rules without any screen. Last listened is newest first and keeps ten
 * entries. Own stations sort newest first and return to their place after deleteOwn and
 * addFromDel. Favourites list own stations first. own() is shared with ScreensTest, which seeds
 * its screens through it.
 */
package com.renlavia.mrp;

import com.renlavia.mrp.realm.StatLabRealm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/**
 * The store's rules that the lists rest on, through StatLabRealm.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Fetched after Host.reset, so each test works on that test's store.
     */
    private StatLabRealm lab;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        lab = StatLabRealm.get();
    }

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    /**
     * The url comes from the name's hashCode, so equal names give equal urls.
     */
    static Station own(String name) {
        return own(name, "http://localhost:8000/" + name.hashCode());
    }

    /**
     * An own station stored as ActivityAddOwn stores it.
     */
    static Station own(String name, String url) {
        // The random UUID becomes the id. The object returned is the one getStation reads back,
        // not the one built here.
        Station station = new Station(UUID.randomUUID());
        station.setName(name);
        station.setUrl(url);
        station.setOwn(true);
        StatLabRealm.get().addStation(station);
        return StatLabRealm.get().getStation(station.getId().toString());
    }

    private static List<String> names(List<Station> stations) {
        List<String> names = new ArrayList<>();
        for (Station station : stations) {
            names.add(station.getName());
        }
        return names;
    }

    /**
     * Nine seeds plus two own stations, eleven in all, are listened to in order. Only the last ten
     * remain, newest first, so the first seed drops out. Listening again to an entry already in
     * the list moves it to the front without growing the list.
     */
    @Test
    public void lastListenedIsNewestFirstAndKeepsTen() {
        List<Station> all = lab.getAllStations();
        all.add(own("Первая своя"));
        all.add(own("Вторая своя"));
        for (Station station : all) {
            lab.addtoLastListened(station.getId().toString());
        }
        List<String> last = names(lab.getLastListenedStation());
        assertEquals(10, last.size());
        assertEquals("Вторая своя", last.get(0));
        // all.subList(1, 11) holds entries 1 to 10, the ten kept, in listening order.
        assertEquals(names(all.subList(1, 11)), reversed(last));

        // Entry 5 is already in the list, so this listen only moves it to the front.
        lab.addtoLastListened(all.get(5).getId().toString());
        List<String> replayed = names(lab.getLastListenedStation());
        assertEquals(all.get(5).getName(), replayed.get(0));
        assertEquals(10, replayed.size());
        assertEquals(asList("Вторая своя", "Первая своя"), replayed.subList(1, 3));
    }

    private static List<String> reversed(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    /**
     * Own stations list newest first. After a delete, addFromDel puts the station back at its old
     * place in both the own list and last listened. The sort ids -2, -1 and 0 show that each newer
     * own station gets a lower sortId.
     */
    @Test
    public void ownStationsSortNewestFirstAndUndoPutsADeletedOneBack() {
        own("А");
        own("Б");
        own("В");
        assertEquals(asList("В", "Б", "А"), names(lab.getOwn()));
        for (Station station : lab.getOwn()) {
            // Listening in getOwn order (В, Б, А) makes А the newest entry in last listened.
            lab.addtoLastListened(station.getId().toString());
        }
        assertEquals(asList("А", "Б", "В"), names(lab.getLastListenedStation()));

        // Б is in the middle, so the test can check that it comes back between the other two.
        Station b = lab.getOwn().get(1);
        lab.deleteOwn(b.getId().toString());
        assertEquals(asList("В", "А"), names(lab.getOwn()));
        assertEquals(asList("А", "В"), names(lab.getLastListenedStation()));

        lab.addFromDel(b);
        assertEquals(asList("В", "Б", "А"), names(lab.getOwn()));
        assertEquals(asList("А", "Б", "В"), names(lab.getLastListenedStation()));
        List<Integer> sortIds = new ArrayList<>();
        for (Station station : lab.getOwn()) {
            sortIds.add(station.getSortId());
        }
        assertEquals(asList(-2, -1, 0), sortIds);
    }

    /**
     * All network stations and two own ones are favoured. Own stations must come first, and each
     * group is ordered by name.
     */
    @Test
    public void favouritesListOwnFirstEachGroupByName() {
        for (Station station : lab.getNetStats()) {
            station.setFavorite(true);
            lab.updateFavorite(station);
        }
        for (String name : asList("Я своя", "Б своя")) {
            Station station = own(name);
            station.setFavorite(true);
            lab.updateFavorite(station);
        }
        assertEquals(asList("Б своя", "Я своя", "Дорожное радио", "Маяк", "Ретро FM"), names(lab.getFavorite()));
    }
}
