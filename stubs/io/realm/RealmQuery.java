/*
 * Stand-in for Realm 3.x's RealmQuery: conditions on field values, joined by and.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Realm, which throws IllegalArgumentException when a query names a field its schema lacks,
 * this stub checks no field name when a condition is added, and findFirst and distinct build their
 * answers from a fresh snapshot.
 */
public class RealmQuery<E extends RealmObject> {

    interface Condition {
        boolean matches(RealmObject row);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(final String field, final String value) {
        return equal(field, value, true);
    }

    public RealmQuery<E> equalTo(final String field, final Boolean value) {
        return equal(field, value, true);
    }

    public RealmQuery<E> notEqualTo(final String field, final String value) {
        return equal(field, value, false);
    }

    public RealmQuery<E> isNotNull(final String field) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(RealmObject row) {
                return row.get(field) != null;
            }
        });
        return this;
    }

    private RealmQuery<E> equal(final String field, final Object value, final boolean equal) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(RealmObject row) {
                Object stored = row.get(field);
                return (stored == null ? value == null : stored.equals(value)) == equal;
            }
        });
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, conditions, null, null, null);
    }

    /**
     * The first stored row that matches, or null.
     */
    public E findFirst() {
        List<E> rows = findAll().snapshot();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAllSorted(String field) {
        return findAllSorted(field, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        return findAll().sort(field, sort);
    }

    /**
     * The first stored row of each value of the field.
     */
    public RealmResults<E> distinct(String field) {
        return new RealmResults<>(realm, clazz, conditions, field, null, null);
    }
}
