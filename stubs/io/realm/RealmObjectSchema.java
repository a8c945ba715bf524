/*
 * Stand-in for Realm 3.x's RealmObjectSchema: adds a field to every stored row of a class and
 * transforms the rows.
 */
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final JSONArray rows;

    RealmObjectSchema(JSONArray rows) {
        this.rows = rows;
    }

    /**
     * Every row gets the type's default: 0 for numbers, false for booleans, null otherwise.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        Object value = fieldType == boolean.class ? (Object) false : fieldType.isPrimitive() ? (Object) 0 : null;
        try {
            for (int i = 0; i < rows.length(); i++) {
                rows.getJSONObject(i).put(fieldName, value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (int i = 0; i < rows.length(); i++) {
            function.apply(new DynamicRealmObject(rows.optJSONObject(i)));
        }
        return this;
    }
}
