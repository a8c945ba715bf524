/*
 * Sets up the app-wide Realm default configuration at startup, with a named file, schema version 2
 * and a Migration. It then runs checkDB once per process start. When no stations are stored it
 * imports them from JSON, then it sets drawable ids, deletes stations by id and rewrites stream
 * URLs. Each group of deletions or URL changes runs only when its first member was found, so once
 * that first change is stored, later launches skip the rest of the group.
 */
package com.renlavia.mrp;

import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.renlavia.mrp.realm.Importer;
import com.renlavia.mrp.realm.Migration;
import com.renlavia.mrp.realm.StatRealm;
import com.renlavia.mrp.serv.Conss.RealmUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;

@SuppressWarnings("unused")
public class MrpApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm must be initialised before a configuration is built or an instance is opened.
        Realm.init(this);
        RealmConfiguration myConfig = new RealmConfiguration.Builder()
                .name("mrp.realm")
                .schemaVersion(2L)
                .migration(new Migration(this))
                .build();
        // checkDB opens the default instance, so the configuration must be set first.
        Realm.setDefaultConfiguration(myConfig);
        checkDB();
    }



    private void checkDB() {

        Realm realm = Realm.getDefaultInstance();

        int stat = realm.where(StatRealm.class).findAll().size();

        Importer realmImporter = new Importer(getResources());

        // Imports only when the station table is empty, so stations already stored are not
        // imported again.
        if (stat < 1) {
            realmImporter.importFromJson();
        }

        realmImporter.setDrawableId(getApplicationContext());

        deleteStation("27f9eed5-825e-4955-9b2a-a1b9a65204fe", realm);

        // res is 1 only while this station still exists; after it is deleted, the group below is
        // skipped on every later launch.
        int res = deleteStation("4eda5a59-2bf7-44a0-91e9-288772190880",realm);

        if (res == 1) {
            deleteStation("de7a7e5e-e5ec-4a68-b024-7ba8686d9ac8", realm);
            deleteStation("73fb8085-6327-4d11-9440-49d826bf959e", realm);
            deleteStation("a936f4d8-0194-407f-8402-b65442757af4", realm);
            deleteStation("eee3fcf4-8424-495d-b1ed-2bd0b5148e81", realm);
            deleteStation("0d70f3e9-d04b-4478-886d-b99684ef501e", realm);
            deleteStation("e1848236-6bd8-4078-99b2-9d8306fb315e", realm);
            deleteStation("f791b91c-9950-42c7-87a1-d74c9a1b85e4", realm);
        }

        int r = changeURL("http://ic8.101.ru:8000/v1_1","http://ic2.101.ru:8000/v1_1", realm);

        // The first URL change works as a marker for the whole group, in the same way as res
        // above.
        if (r == 1) {
            changeURL("http://ic8.101.ru:8000/v3_1","http://ic7.101.ru:8000/v3_1", realm);
            changeURL("http://radiosilver.corbina.net:8000/silver128b.mp3", "http://213.59.4.27:8000/silver128.mp3", realm);
            changeURL("http://ic8.101.ru:8000/v12_1","http://ic4.101.ru:8000/v12_1", realm);
            changeURL("http://onair.mc-radio.ru:8000/","http://193.150.109.21:8000/live", realm);
            changeURL("http://tvrts.ru:8000/kp.mp3","http://oldtvrts.ru:8000/kp.mp3", realm);
        }
        // Closes the instance opened at the start of this method.
        realm.close();
    }

    /**
     * Returns 1 if a station with this id was found and 0 if not. The query runs outside the
     * transaction and the delete inside it; when nothing is found, the transaction is still opened
     * but does nothing.
     */
    private int deleteStation(final String id, Realm realm) {
        final StatRealm statRealm = realm.where(StatRealm.class).
                equalTo(RealmUtil.ID, id).
                findFirst();

        int i = statRealm == null ? 0 : 1;

        realm.executeTransaction(new Realm.Transaction() {
        @Override
        public void execute(@NonNull Realm realm) {
            if (statRealm != null) {
                statRealm.deleteFromRealm();
            }
        }
    });

    return i;
}

    /**
     * Only the first station with the old URL is changed; the return value is 1 if one was found
     * and 0 if not.
     */
    private int changeURL(final String oldUrl, final String newUrl, Realm realm) {
        final StatRealm statRealm = realm.where(StatRealm.class).equalTo(RealmUtil.URL, oldUrl).findFirst();

        int i = statRealm == null ? 0 : 1;

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                if (statRealm != null) {
                    statRealm.setUrl(newUrl);
                }
            }
        });

        return i;
    }

}
