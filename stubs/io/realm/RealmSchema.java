/*
 * Stand-in for Realm 3.x's RealmSchema: finds a stored class by its simple name.
 */
package io.realm;

import org.json.JSONObject;

import java.util.Iterator;

public class RealmSchema {
    private final JSONObject tables;

    RealmSchema(JSONObject tables) {
        this.tables = tables;
    }

    /**
     * null where no class of that name is stored.
     */
    public RealmObjectSchema get(String className) {
        Iterator<String> names = tables.keys();
        while (names.hasNext()) {
            String name = names.next();
            if (name.equals(className) || name.endsWith("." + className)) {
                return new RealmObjectSchema(tables.optJSONArray(name));
            }
        }
        return null;
    }
}
