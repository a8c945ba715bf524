/*
 * Loads the bundled station data into the default Realm and attaches drawable resource ids to each
 * record. importFromJson reads the raw stations resource into StatRealm objects inside one
 * transaction. setDrawableId resolves each record's drawable name to a plain and an "s_" resource
 * id, unless the "wasset" preference is already 1. Both methods use the Realm opened in the
 * constructor, and setDrawableId closes it, so it must be called last and the instance not reused.
 */
package com.renlavia.mrp.realm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.renlavia.mrp.R;
import com.renlavia.mrp.serv.UtilRegTab;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.InputStream;

public class Importer {
    /**
     * One default Realm instance is taken at construction and used by both methods; setDrawableId,
     * which runs last, closes it.
     */
    private final Realm realm;
    /**
     * Preference key whose value 1 makes later setDrawableId calls skip the transaction.
     */
    private static final String WASSETDRAWABLE = "wasset";
    private final Resources resources;

    public Importer(Resources resources) {
        this.resources = resources;
        realm = Realm.getDefaultInstance();
    }

    public void importFromJson() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                InputStream inputStream = resources.openRawResource(R.raw.stations);
                try {
                    realm.createAllFromJson(StatRealm.class, inputStream);
                } catch (Exception e) {
                    // Cancelling here means no partly imported stations are committed.
                    realm.cancelTransaction();
                    // Thrown on by executeTransaction, so the import fails with its cause.
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void setDrawableId(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(UtilRegTab.APP_PREFF
                , Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mSharedPreferences.edit();

        // A missing key and any value other than 1 both lead to the update.
        int was = 0;
        if (mSharedPreferences.contains(WASSETDRAWABLE)) {
            was = mSharedPreferences.getInt(WASSETDRAWABLE, 0);
        }
        if (was != 1) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {

                    final String tag = "drawable/";
                    final String pack = "com.renlavia.mrp";
                    final String s = "s_";
                    // Every stored station is updated, not only newly imported ones.
                    RealmResults<StatRealm> result = realm.where(StatRealm.class).findAll();
                    for (StatRealm statRealm : result) {

                        String js = statRealm.getDrawablejs();
                        // For drawablejs "abc", this looks up "drawable/abc" and "drawable/s_abc"
                        // in package com.renlavia.mrp. getIdentifier returns 0 when no resource
                        // matches.
                        String tags = tag + js;
                        String stags = tag + s + js;
                        int in = resources.getIdentifier(tags, null, pack);
                        statRealm.setImageId(in);
                        int sin = resources.getIdentifier(stags, null, pack);
                        statRealm.setSImageId(sin);
                    }
                }
            });
            // Reached only if the transaction did not throw, so a failed update is tried again on
            // the next call.
            ed.putInt(WASSETDRAWABLE, 1);   // wasset = 1
            ed.apply();
        }
        // Runs in both branches, including when the flag skips the update.
        realm.close();
    }
}
