/*
 * Stand-in for Realm 3.x's DynamicRealmObject: one stored row, read and written by field name.
 */
package io.realm;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicRealmObject {
    private final JSONObject row;

    DynamicRealmObject(JSONObject row) {
        this.row = row;
    }

    public String getString(String fieldName) {
        return row.isNull(fieldName) ? null : row.optString(fieldName);
    }

    public void setInt(String fieldName, long value) {
        try {
            row.put(fieldName, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
