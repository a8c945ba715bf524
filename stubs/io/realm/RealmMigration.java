/*
 * Stand-in for Realm 3.x's RealmMigration: run on the stored rows when the file's schema version is
 * lower than the configuration's.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
