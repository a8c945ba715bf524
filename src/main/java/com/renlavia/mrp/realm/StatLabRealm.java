/*
 * Keeps the app's station records in the default Realm database and hands them out as Station
 * objects: each read runs a Realm query over StatRealm and converts every hit with
 * UtilRegTab.statRealminStat. Writes go through executeTransaction, while the queries that feed
 * them run beforehand and are captured for use inside the transaction. Stations the user added are
 * flagged own and ordered by sortId, where the newest gets the lowest value. A separate
 * last-listened list is ordered by sortLastId, whose values are treated as list positions.
 * addStation, deleteOwn and addFromDel keep the own sortIds gap-free, and addtoLastListened,
 * deleteOwn and addFromDel do the same for sortLastId.
 */
package com.renlavia.mrp.realm;

import android.support.annotation.NonNull;

import com.renlavia.mrp.Station;
import com.renlavia.mrp.serv.Conss.RealmUtil;
import com.renlavia.mrp.serv.UtilRegTab;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StatLabRealm {
    /**
     * Opened once by the constructor and never closed; a Realm instance may only be used on the
     * thread that opened it, so every method must run on the thread that first called get().
     */
    private Realm realm;
    private static StatLabRealm sStatLab;

    private StatLabRealm() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Creates the single instance lazily on the first call; later calls return the same object and
     * the same Realm.
     */
    public static StatLabRealm get() {
        if (sStatLab == null) {
            sStatLab = new StatLabRealm();
        }
        return sStatLab;
    }

    /**
     * Looks up the record whose primary key equals id; findFirst yields null when no record
     * matches, and that null is passed straight to the converter.
     */
    public Station getStation(String id) {
        RealmQuery<StatRealm> query = this.realm.where(StatRealm.class);
        query.equalTo(RealmUtil.ID, id);
        return UtilRegTab.statRealminStat(query.findFirst());
    }

    public List<Station> getAllStations() {
        List<Station> stations = new ArrayList<>();
        RealmResults<StatRealm> result = realm.where(StatRealm.class).findAll();
        Iterator<StatRealm> temp = result.iterator();
        while (temp.hasNext()) {
            stations.add(UtilRegTab.statRealminStat(temp.next()));
        }
        return stations;
    }

    /**
     * Runs two queries so own stations come first, each group sorted by name: own A and C plus
     * another station B give A, C, B.
     */
    public List<Station> getAllStationsSorted() {
        List<Station> stations = new ArrayList<>();

        RealmResults<StatRealm> resultOwn = realm.where(StatRealm.class).equalTo(RealmUtil.IS_OWN, true).findAllSorted(RealmUtil.NAME);
        Iterator<StatRealm> statR = resultOwn.iterator();
        while (statR.hasNext()) {
            stations.add(UtilRegTab.statRealminStat(statR.next()));
        }

        RealmResults<StatRealm> result = realm.where(StatRealm.class).equalTo(RealmUtil.IS_OWN, false).findAllSorted(RealmUtil.NAME);
        Iterator<StatRealm> temp = result.iterator();
        while (temp.hasNext()) {
            stations.add(UtilRegTab.statRealminStat(temp.next()));
        }
        return stations;
    }

    /**
     * Selects records whose region equals RealmUtil.ZERO, ordered by sortId.
     */
    public List<Station> getNetStats() {
        List<Station> netStations = new ArrayList<>();
        RealmQuery<StatRealm> query = this.realm.where(StatRealm.class);
        query.equalTo(RealmUtil.REGION, RealmUtil.ZERO);
        RealmResults<StatRealm> result = query.findAllSorted(RealmUtil.SORT_ID);
        Iterator<StatRealm> temp = result.iterator();
        while (temp.hasNext()) {
            StatRealm s = temp.next();
            netStations.add(UtilRegTab.statRealminStat(s));
        }
        return netStations;
    }


    public List<Station> getRegions() {
        List<Station> regions = new ArrayList<>();

        RealmQuery<StatRealm> query = this.realm.where(StatRealm.class);
        // Records with a null region are excluded along with those equal to RealmUtil.ZERO, which
        // getNetStats returns instead.
        query.notEqualTo(RealmUtil.REGION, RealmUtil.ZERO).isNotNull(RealmUtil.REGION);
        // distinct keeps one record per region value, so each returned Station stands for a region
        // rather than for a single station.
        RealmResults<StatRealm> result = query.distinct(RealmUtil.REGION).sort(RealmUtil.SORT_ID);
        Iterator<StatRealm> temp = result.iterator();
        while (temp.hasNext()) {
            StatRealm s = temp.next();
            regions.add(UtilRegTab.statRealminStat(s));
        }
        return regions;
    }

    public List<Station> getDistrictStations(String district) {
        List<Station> stations = new ArrayList<>();
        RealmQuery<StatRealm> query = this.realm.where(StatRealm.class);
        query.equalTo(RealmUtil.DISTRICT, district);
        RealmResults<StatRealm> result = query.findAllSorted(RealmUtil.NAME);
        Iterator<StatRealm> temp = result.iterator();
        while (temp.hasNext()) {
            StatRealm s = temp.next();
            stations.add(UtilRegTab.statRealminStat(s));
        }
        return stations;
    }

    /**
     * Works like getRegions one level down: within the given region it returns one record per
     * district value, ordered by sortId, and getDistrictStations then lists the stations of a
     * chosen district by name.
     */
    public List<Station> getDistricts(String region) {
        List<Station> districts = new ArrayList<>();
        RealmQuery<StatRealm> query = this.realm.where(StatRealm.class);
        query.equalTo(RealmUtil.REGION, region);
        RealmResults<StatRealm> result = query.distinct(RealmUtil.DISTRICT).sort(RealmUtil.SORT_ID);
        Iterator<StatRealm> temp = result.iterator();
        while (temp.hasNext()) {
            StatRealm s = temp.next();
            districts.add(UtilRegTab.statRealminStat(s));
        }
        return districts;
    }

    /**
     * Favorites are listed with the own ones first and the rest after them, each group sorted by
     * name.
     */
    public List<Station> getFavorite() {
        List<Station> favorStations = new ArrayList<>();
        RealmResults<StatRealm> resultsOwn = this.realm.where(StatRealm.class).equalTo(RealmUtil.IS_FAVOR, true).equalTo(RealmUtil.IS_OWN, true).findAllSorted(RealmUtil.NAME);
        for (StatRealm statRealm : resultsOwn) {
            favorStations.add(UtilRegTab.statRealminStat(statRealm));
        }
        RealmResults<StatRealm> result = this.realm.where(StatRealm.class).equalTo(RealmUtil.IS_FAVOR, true).equalTo(RealmUtil.IS_OWN, false).findAllSorted(RealmUtil.NAME);
        for (StatRealm statRealm : result) {
            favorStations.add(UtilRegTab.statRealminStat(statRealm));
        }
    return favorStations;
    }

    /**
     * Copies only the favorite flag from station onto the stored record with the same id; nothing
     * happens when no record matches.
     */
    public void updateFavorite(final Station station) {
        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                RealmQuery<StatRealm> query = realm.where(StatRealm.class);
                query.equalTo(RealmUtil.ID, station.getId().toString());
                StatRealm statRealm = query.findFirst();
                if (statRealm != null) {
                    statRealm.setFavorite(station.isFavorite());
                }
            }
        });
    }
    /**
     * Re-inserts a station removed by deleteOwn at the positions it held, using the sortId and
     * sortLastId carried by station. createObject fails if a record with this id already exists,
     * so the station must be absent from the database. ownList and lastList are plain lists, so
     * they keep the order seen before the transaction while the loops below change the sort
     * fields.
     */
    public void addFromDel(final Station station) {
        final List<StatRealm> ownList = new ArrayList<>();
        final List<StatRealm> lastList = new ArrayList<>();
        final String uuid = station.getId().toString();

        RealmResults<StatRealm> resultsLastList = this.realm.where(StatRealm.class).equalTo(RealmUtil.IS_LAST_LIST, true).findAllSorted(RealmUtil.SORT_LAST_ID);
        RealmResults<StatRealm> results = this.realm.where(StatRealm.class).equalTo(RealmUtil.IS_OWN, true).findAllSorted(RealmUtil.SORT_ID, Sort.DESCENDING);
        ownList.addAll(results);
        lastList.addAll(resultsLastList);

        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                StatRealm statRealm = realm.createObject(StatRealm.class, uuid);

                // Own sortIds run 0, -1, -2, ... and ownList is descending, so the record at index
                // k has sortId -k and s is the index where the restored station belongs. Restoring
                // sortId -2 into 0, -1, -2 gives s = 2: the record at index 2 moves to -3 and the
                // new record takes -2.
                int s = station.getSortId() * (-1);
                statRealm.setSortId(station.getSortId());
                statRealm.setName(station.getName());
                statRealm.setUrl(station.getUrl());
                statRealm.setImageId(0);
                statRealm.setFavorite(station.isFavorite());
                statRealm.setOwn();
                for (int i = s; i < ownList.size(); i++) {
                    StatRealm st = ownList.get(i);
                    st.setSortId(st.getSortId() - 1);
                }

                // Every record from sortLastId onward moves up one position; positions 0, 1, 2
                // with sortLastId 1 become 0, 2, 3, and the restored station takes 1.
                if (station.islastListened()) {
                int i;
                    int sortLastId = station.getSortLastId();
                    for (i = sortLastId; i < lastList.size(); i++) {
                        StatRealm st = lastList.get(i);
                        st.setSortLastId(i + 1);
                    }
                    statRealm.setLastListened(true);
                    statRealm.setSortLastId(sortLastId);
                }
            }
        });
    }


    /**
     * Puts the station with this id at the highest sortLastId, the top of the last-listened list,
     * adding it to the list if it is not there yet; an unknown id changes nothing.
     */
    public void addtoLastListened(String uuid) {
        final StatRealm statRealm = this.realm.where(StatRealm.class).equalTo(RealmUtil.ID, uuid).findFirst();
        final RealmResults<StatRealm> results = this.realm.where(StatRealm.class).equalTo(RealmUtil.IS_LAST_LIST, true).findAllSorted(RealmUtil.SORT_LAST_ID);
        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                if (statRealm != null) {
                    // When the station is already listed, changeSortedId first closes the gap at
                    // its old position: with positions 0, 1, 2, 3 and the station at 1, the
                    // records at 2 and 3 drop to 1 and 2, and the station takes 3.
                    if (results.contains(statRealm)) {
                        changeSortedId(statRealm, results);
                        statRealm.setSortLastId(results.size() - 1);
                    } else {
                        statRealm.setLastListened(true);
                        statRealm.setSortLastId(results.size() - 1);
                        // Past 10 entries, the one with the lowest sortLastId (the oldest) leaves
                        // the list and positions shift down by one.
                        if (results.size() > 10) {
                            StatRealm oldest = results.first();
                            if (oldest != null) {
                                oldest.setLastListened(false);
                                for (StatRealm st : results) {
                                    st.setSortLastId(st.getSortLastId() - 1);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Walks the ascending results backwards so the highest sortLastId, the most recently listened,
     * comes first; an empty list is returned when no record is flagged.
     */
    public List<Station> getLastListenedStation() {
        List<Station> lastStations = new ArrayList<>();
        RealmResults<StatRealm> results = this.realm.where(StatRealm.class).equalTo(RealmUtil.IS_LAST_LIST, true).findAllSorted(RealmUtil.SORT_LAST_ID);
        if (results.size() > 0) {
            for (int i = results.size() - 1; i > -1; i--) {
                lastStations.add(UtilRegTab.statRealminStat(results.get(i)));
            }
        }
        return lastStations;
    }

    /**
     * Adds station as an own record placed ahead of every existing own station; createObject fails
     * if the id is already stored.
     */
    public void addStation(final Station station) {
        final RealmResults<StatRealm> results = this.realm.where(StatRealm.class).equalTo(RealmUtil.IS_OWN, true).findAllSorted(RealmUtil.SORT_ID);
        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                StatRealm statRealm = realm.createObject(StatRealm.class, station.getId().toString());
                // results is ascending, so first() holds the lowest sortId: with own sortIds 0 and
                // -1 the new record gets -2, and the first own station ever gets 0.
                if (results.size() > 0) {
                    StatRealm newestOwn = results.first();
                    if (newestOwn != null) {
                        statRealm.setSortId(newestOwn.getSortId() - 1);
                    }
                } else {
                    statRealm.setSortId(0);
                }
                statRealm.setName(station.getName());
                statRealm.setUrl(station.getUrl());
                statRealm.setImageId(0);
                statRealm.setFavorite(station.isFavorite());
                statRealm.setOwn();
            }
        });
    }

    /**
     * Ascending sortId puts the most recently added own station first, because addStation assigns
     * a value below the current lowest.
     */
    public List<Station> getOwn() {
        List<Station> ownStations = new ArrayList<>();
        RealmQuery<StatRealm> query = this.realm.where(StatRealm.class);
        query.equalTo(RealmUtil.IS_OWN, true);
        RealmResults<StatRealm> result = query.findAllSorted(RealmUtil.SORT_ID);
        Iterator<StatRealm> temp = result.iterator();
        while (temp.hasNext()) {
            StatRealm s = temp.next();
            ownStations.add(UtilRegTab.statRealminStat(s));
        }
        return ownStations;
    }

    /**
     * Removes the record with this id and closes the gap it leaves in both the own order and the
     * last-listened order.
     */
    public void deleteOwn(String id) {
        final StatRealm statRealm = this.realm.where(StatRealm.class).equalTo(RealmUtil.ID, id).findFirst();
        final RealmResults<StatRealm> results = this.realm.where(StatRealm.class).equalTo(RealmUtil.IS_OWN, true).findAllSorted(RealmUtil.SORT_ID);
        final RealmResults<StatRealm> resultsLastListened = this.realm.where(StatRealm.class).equalTo(RealmUtil.IS_LAST_LIST, true).findAllSorted(RealmUtil.SORT_LAST_ID);
        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                StatRealm statRealmtemp;
                // Records before index have lower sortIds and each moves up by one, so deleting -1
                // from -3, -2, -1, 0 turns -3 and -2 into -2 and -1. If the record is not among
                // the own ones, indexOf gives -1 and the loop does not run.
                int index = results.indexOf(statRealm);

                for (int i = index - 1; i > -1; i--) {
                    statRealmtemp = results.get(i);
                    if (statRealmtemp != null) {
                        statRealmtemp.setSortId(statRealmtemp.getSortId() + 1);
                    }
                }
                // Runs before deleteFromRealm because changeSortedId needs the record's position
                // in the list.
                if (resultsLastListened.contains(statRealm)) {
                    changeSortedId(statRealm, resultsLastListened);
                }
                if (statRealm != null) {
                    statRealm.deleteFromRealm();
                }
            }
        });
    }


    /**
     * Updates only name and url; sort positions and the own, favorite and last-listened flags stay
     * as they were.
     */
    public void editOwn(final Station station) {
        final StatRealm statRealm = this.realm.where(StatRealm.class).equalTo(RealmUtil.ID, station.getId().toString()).findFirst();

        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                if (statRealm != null) {
                    statRealm.setName(station.getName());
                    statRealm.setUrl(station.getUrl());
                }
            }
        });
    }

    /**
     * Lowers sortLastId by one for every record after statRealm in results. Callers check contains
     * first, because a missing statRealm makes indexOf return -1 and the loop then shifts every
     * record.
     */
    private void changeSortedId(StatRealm statRealm, RealmResults<StatRealm> results) {
        int index = results.indexOf(statRealm);
        for (int i = index + 1; i < results.size(); i++) {
            StatRealm statR = results.get(i);
            if (statR != null) {
                statR.setSortLastId(statR.getSortLastId() - 1);
            }
        }
    }

}
