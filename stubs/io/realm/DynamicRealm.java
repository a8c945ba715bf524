/*
 * Stand-in for Realm 3.x's DynamicRealm, handed to a RealmMigration: the stored rows before they
 * load, by class name.
 */
package io.realm;

import org.json.JSONObject;

public class DynamicRealm {
    private final JSONObject tables;

    DynamicRealm(JSONObject tables) {
        this.tables = tables;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(tables);
    }
}
