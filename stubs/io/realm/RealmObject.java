/*
 * Stand-in for Realm 3.x's RealmObject: the app's model classes extend it and are read and written
 * by field name through reflection.
 */
package io.realm;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RealmObject {
    Realm realm;

    /**
     * Realm throws when this runs outside a write transaction; this stub removes the row anyway,
     * and the file changes only at the next commit.
     */
    public void deleteFromRealm() {
        realm.rows.remove(this);
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private Field field(String name) {
        for (Field field : fields(getClass())) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + getClass().getSimpleName());
    }

    Object get(String name) {
        try {
            return field(name).get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void set(String name, Object value) {
        try {
            field(name).set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    Map<String, Object> values() {
        Map<String, Object> values = new HashMap<>();
        for (Field field : fields(getClass())) {
            values.put(field.getName(), get(field.getName()));
        }
        return values;
    }

    /**
     * Sets each field that the JSON object names; keys that are no field are passed over.
     */
    void setAll(JSONObject json) throws JSONException {
        for (Field field : fields(getClass())) {
            String name = field.getName();
            if (!json.has(name)) {
                continue;
            }
            Class<?> type = field.getType();
            // A JSON null on a primitive field keeps the field's current value here, where Realm
            // throws IllegalArgumentException.
            if (json.isNull(name)) {
                set(name, type.isPrimitive() ? get(name) : null);
            } else if (type == int.class || type == Integer.class) {
                set(name, json.getInt(name));
            } else if (type == long.class || type == Long.class) {
                set(name, json.getLong(name));
            } else if (type == boolean.class || type == Boolean.class) {
                set(name, json.getBoolean(name));
            } else {
                set(name, json.getString(name));
            }
        }
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> value : values().entrySet()) {
            json.put(value.getKey(), value.getValue());
        }
        return json;
    }
}
