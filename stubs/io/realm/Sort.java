/*
 * Stand-in for Realm 3.x's Sort.
 */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
