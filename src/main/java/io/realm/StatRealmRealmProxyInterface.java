/*
 * Declares a realmGet$ and realmSet$ accessor pair for each of fourteen properties: seven strings,
 * four ints and three booleans, with each setter taking the same type its getter returns.
 */
package io.realm;

public interface StatRealmRealmProxyInterface {
    /**
     * The String accessors use a reference type, and the interface itself places no rule on null.
     */
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$district();
    public void realmSet$district(String value);
    public String realmGet$region();
    public void realmSet$region(String value);
    public String realmGet$drawable();
    public void realmSet$drawable(String value);
    /**
     * The int and boolean accessors use primitive types, so these properties cannot hold null.
     */
    public int realmGet$imageId();
    public void realmSet$imageId(int value);
    public int realmGet$sImageId();
    public void realmSet$sImageId(int value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public boolean realmGet$isOwn();
    public void realmSet$isOwn(boolean value);
    public int realmGet$sortId();
    public void realmSet$sortId(int value);
    public boolean realmGet$isFavorite();
    public void realmSet$isFavorite(boolean value);
    public boolean realmGet$isLastListened();
    public void realmSet$isLastListened(boolean value);
    public int realmGet$sortLastId();
    public void realmSet$sortLastId(int value);
}
