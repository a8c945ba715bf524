/*
 * Stand-in for the Realm 3.x API (io.realm), which no registry here serves: a small store that
 * keeps the rows of the app's model classes in memory and writes them, with the schema version, to
 * a JSON file named by the configuration in the app's files dir on every commit.
 */
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Realm> OPEN = new HashMap<>();

    private final RealmConfiguration configuration;
    private final String key;
    private int openCount;
    List<RealmObject> rows = new ArrayList<>();
    private List<RealmObject> rowsAtStart;
    private Map<RealmObject, Map<String, Object>> valuesAtStart;

    private Realm(RealmConfiguration configuration, String key) {
        this.configuration = configuration;
        this.key = key;
    }

    /**
     * A new process starts afresh: instances opened before are forgotten, the file stays.
     */
    public static void init(Context context) {
        Realm.context = context.getApplicationContext();
        OPEN.clear();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * One instance per configuration and thread, counted: the first open reads the file, migrating
     * it first where its version is lower than the configuration's.
     */
    public static Realm getDefaultInstance() {
        // If setDefaultConfiguration was never called, this throws NullPointerException, whereas
        // Realm.init gives Realm a default configuration.
        String key = defaultConfiguration.name + "@" + Thread.currentThread().getId();
        Realm realm = OPEN.get(key);
        if (realm == null) {
            realm = new Realm(defaultConfiguration, key);
            realm.load();
            OPEN.put(key, realm);
        }
        realm.openCount++;
        return realm;
    }

    public void close() {
        if (--openCount == 0) {
            OPEN.remove(key);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Commits what the transaction wrote, or on a throw rolls it back and rethrows. A transaction
     * cancelled inside is not committed.
     */
    public void executeTransaction(Transaction transaction) {
        // Realm throws IllegalStateException when a write transaction is already open on the
        // instance; here a nested call just takes a fresh snapshot over the outer one.
        rowsAtStart = new ArrayList<>(rows);
        valuesAtStart = new IdentityHashMap<>();
        for (RealmObject row : rows) {
            valuesAtStart.put(row, row.values());
        }
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (rowsAtStart != null) {
                cancelTransaction();
            }
            throw e;
        }
        if (rowsAtStart != null) {
            rowsAtStart = null;
            valuesAtStart = null;
            save();
        }
    }

    /**
     * Puts the rows and their field values back as they were when the transaction began.
     */
    public void cancelTransaction() {
        // Realm throws IllegalStateException when no transaction is open; here that case ends in a
        // NullPointerException on the missing snapshot.
        rows = rowsAtStart;
        for (Map.Entry<RealmObject, Map<String, Object>> entry : valuesAtStart.entrySet()) {
            for (Map.Entry<String, Object> value : entry.getValue().entrySet()) {
                entry.getKey().set(value.getKey(), value.getValue());
            }
        }
        rowsAtStart = null;
        valuesAtStart = null;
    }

    /**
     * Realm throws outside a write transaction; this stub adds the row anyway, and the row reaches
     * the file only at a later commit.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
        E object = newObject(clazz);
        object.set(primaryKeyField(clazz).getName(), primaryKey);
        add(object);
        return object;
    }

    /**
     * Reads a JSON array of objects whose keys are the model's field names.
     */
    public <E extends RealmObject> void createAllFromJson(Class<E> clazz, InputStream inputStream)
            throws IOException {
        try {
            JSONArray array = new JSONArray(read(inputStream));
            for (int i = 0; i < array.length(); i++) {
                E object = newObject(clazz);
                object.setAll(array.getJSONObject(i));
                add(object);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void add(RealmObject object) {
        Field key = primaryKeyField(object.getClass());
        if (key != null) {
            Object value = object.get(key.getName());
            for (RealmObject row : rows) {
                if (row.getClass() == object.getClass() && value.equals(row.get(key.getName()))) {
                    throw new IllegalArgumentException("Primary key value already exists: " + value);
                }
            }
        }
        object.realm = this;
        rows.add(object);
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : RealmObject.fields(clazz)) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static <E extends RealmObject> E newObject(Class<E> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private File file() {
        return new File(context.getFilesDir(), configuration.name);
    }

    private void save() {
        try {
            JSONObject tables = new JSONObject();
            for (RealmObject row : rows) {
                String name = row.getClass().getName();
                if (!tables.has(name)) {
                    tables.put(name, new JSONArray());
                }
                tables.getJSONArray(name).put(row.toJson());
            }
            JSONObject store = new JSONObject();
            store.put("version", configuration.schemaVersion);
            store.put("tables", tables);
            FileOutputStream out = new FileOutputStream(file());
            try {
                out.write(store.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("Cannot write " + file(), e);
        }
    }

    private void load() {
        if (!file().exists()) {
            return;
        }
        try {
            JSONObject store = new JSONObject(read(new FileInputStream(file())));
            JSONObject tables = store.getJSONObject("tables");
            long version = store.getLong("version");
            // Realm refuses a file whose version is above the configuration's; this stub loads
            // such a file as it is.
            if (version < configuration.schemaVersion) {
                configuration.migration.migrate(new DynamicRealm(tables), version,
                        configuration.schemaVersion);
            }
            Iterator<String> names = tables.keys();
            while (names.hasNext()) {
                String name = names.next();
                Class<? extends RealmObject> clazz = Class.forName(name).asSubclass(RealmObject.class);
                JSONArray array = tables.getJSONArray(name);
                for (int i = 0; i < array.length(); i++) {
                    RealmObject object = newObject(clazz);
                    object.setAll(array.getJSONObject(i));
                    add(object);
                }
            }
            if (version < configuration.schemaVersion) {
                save();
            }
        } catch (JSONException | IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file(), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
