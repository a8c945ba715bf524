/*
 * Realm schema migration that acts only when the old version is 1. It adds an int field sImageId
 * to StatRealm and, for each existing object, looks up drawables named after its "drawable"
 * string. The plain id goes into imageId and the "s_"-prefixed id into sImageId. Other starting
 * versions leave the schema unchanged.
 */
package com.renlavia.mrp.realm;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {

        /**
         * Used only to reach resources during migrate.
         */
        private final Context mContext;

        public Migration(Context context) {
            this.mContext = context;
        }

        @Override
        public void migrate(@NonNull DynamicRealm realm, long oldVersion, long newVersion) {
            final Resources resources = mContext.getResources();
            RealmSchema schema = realm.getSchema();

            // Migrate from version 1: add sImageId and fill both image ids
            if (oldVersion == 1) {
                RealmObjectSchema realmObjectSchema = schema.get("StatRealm");
                // A schema without StatRealm is left unchanged.
                if (realmObjectSchema != null) {
                    realmObjectSchema.addField("sImageId", int.class)
                            .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(@NonNull DynamicRealmObject obj) {
                            String js = obj.getString("drawable");
                            String tags = "drawable/"+js;
                            String stag = "drawable/s_"+js;
                            // getIdentifier gives 0 when no resource matches, and that 0 is
                            // stored.
                            int in = resources.getIdentifier(tags, null, "com.renlavia.mrp");
                            obj.setInt("imageId", in);
                            int sin = resources.getIdentifier(stag, null, "com.renlavia.mrp");
                            obj.setInt("sImageId", sin);
                        }
                    });
                }
                // Moves oldVersion from 1 to 2 once this step is done.
                oldVersion++;
            }
        }
    }
