/*
 * Stand-in for Realm 3.x's RealmResults: a live list. size, get, first, contains and indexOf see
 * every change made since the query, inside a transaction too; a for-each walks a snapshot. Sorting
 * keeps the stored order of ties.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Unlike Realm, which throws IllegalStateException when results are read from a thread other than
 * their Realm's, this stub checks no thread: get, size, indexOf and iterator each rescan every
 * stored row of the realm, whatever thread calls them.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<RealmQuery.Condition> conditions;
    private final String distinctField;
    private final String sortField;
    private final Sort sort;

    RealmResults(Realm realm, Class<E> clazz, List<RealmQuery.Condition> conditions,
                 String distinctField, String sortField, Sort sort) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = new ArrayList<>(conditions);
        this.distinctField = distinctField;
        this.sortField = sortField;
        this.sort = sort;
    }

    List<E> snapshot() {
        List<E> result = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        rows:
        for (RealmObject row : realm.rows) {
            if (row.getClass() != clazz) {
                continue;
            }
            for (RealmQuery.Condition condition : conditions) {
                if (!condition.matches(row)) {
                    continue rows;
                }
            }
            if (distinctField == null || seen.add(row.get(distinctField))) {
                result.add(clazz.cast(row));
            }
        }
        if (sortField != null) {
            Comparator<E> comparator = new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) a.get(sortField);
                    Object y = b.get(sortField);
                    if (x == null || y == null) {
                        return x == null ? (y == null ? 0 : -1) : 1;
                    }
                    return x.compareTo(y);
                }
            };
            Collections.sort(result, sort == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        }
        return result;
    }

    @Override
    public E get(int index) {
        return snapshot().get(index);
    }

    @Override
    public int size() {
        return snapshot().size();
    }

    @Override
    public Iterator<E> iterator() {
        return snapshot().iterator();
    }

    @Override
    public int indexOf(Object o) {
        return snapshot().indexOf(o);
    }

    public E first() {
        return get(0);
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort sort) {
        return new RealmResults<>(realm, clazz, conditions, distinctField, field, sort);
    }
}
