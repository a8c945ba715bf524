/*
 * Plain holder for one station: the id is fixed at construction, and every other field keeps
 * Java's default (null, 0 or false) until its setter is called. No setter checks or converts its
 * argument, so a caller can store null strings or any int. Because toString returns the name, a
 * widget that renders items through toString shows the station's name.
 */
package com.renlavia.mrp;

import java.util.UUID;

/**
 * A station as the lists and screens use it, copied from the stored StatRealm row by
 * UtilRegTab.statRealminStat. toString() is the name.
 */
public class Station {
    /**
     * The only final field. equals and hashCode are not overridden, so two objects with the same
     * id are still distinct in collections.
     */
    private final UUID id;
    private String name;
    private String url;
    private String city;
    private String district;
    private String region;
    private int imageId;
    private int sImageId;
    private boolean isOwn;
    private boolean isFavorite;
    private boolean islastListened;
    private int sortId;
    private int sortLastId;

    public Station(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * getsImageId and setsImageId read and write sImageId, an image id kept apart from imageId;
     * neither value is checked against resources.
     */
    public int getsImageId() {
        return sImageId;
    }

    public void setsImageId(int sImageId) {
        this.sImageId = sImageId;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public void setOwn(boolean own) {
        isOwn = own;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean islastListened() {
        return islastListened;
    }

    public void setIslastListened(boolean lastListened) {
        islastListened = lastListened;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public int getSortLastId() {
        return sortLastId;
    }

    public void setSortLastId(int sortLastId) {
        this.sortLastId = sortLastId;
    }

    @Override
    public String toString() {
        // Returns null while no name has been set.
        return name;
    }
}
