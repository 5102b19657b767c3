/*
 * One saved address as SidraDB stores and returns it: the row id, the map point as latitude and
 * longitude text, and the postal address.
 */
package com.calmelin.sidra.models;

public class Address {

    /**
     * SQLite assigns this row id on insert, and DeleteOneAddress takes it to remove the row.
     */
    private int id;
    private String lat;
    private String lng;
    private String postAddress;
    /**
     * Not a table column; getAddresses leaves it false, so it only marks a choice made in memory.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getPostAddress() {
        return postAddress;
    }

    public void setPostAddress(String postAddress) {
        this.postAddress = postAddress;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
