/*
 * Realm model for one station record, keyed by id, holding display data, location fields and the
 * flags and positions that StatLabRealm queries and reorders. On a managed instance the setters
 * must be called inside a Realm write transaction.
 */
package com.renlavia.mrp.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class StatRealm extends RealmObject {
    @PrimaryKey
    private String id;

    /**
     * setOwn is the only writer and can only set true, so a record stays own until it is deleted.
     */
    private boolean isOwn;
    private boolean isLastListened;
    /**
     * Position in the last-listened list, where a higher value means more recently listened;
     * StatLabRealm reads it only for records with isLastListened set.
     */
    private int sortLastId;
    /**
     * Order among own stations: addStation gives each new one a value one below the current
     * lowest, so ascending order lists the newest first.
     */
    private int sortId;
    private String region;
    private String district;
    private String city;
    private String name;
    private String url;

    private int imageId;
    private int sImageId;
    private String drawable;
    private boolean isFavorite;


    public StatRealm() {
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getSImageId() {
        return sImageId;
    }

    public void setSImageId(int sImageId) {
        this.sImageId = sImageId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public void setOwn() {
        this.isOwn = true;
    }

    /**
     * The accessor names differ from the field: getDrawablejs and setDrawablejs read and write the
     * drawable column.
     */
    public String getDrawablejs() {
        return drawable;
    }

    public void setDrawablejs(String drawablejs) {
        this.drawable = drawablejs;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public boolean isLastListened() {
        return isLastListened;
    }

    public void setLastListened(boolean lastListened) {
        isLastListened = lastListened;
    }

    public int getSortLastId() {
        return sortLastId;
    }

    public void setSortLastId(int sortLastId) {
        this.sortLastId = sortLastId;
    }
}
