/*
 * Carries one sale point: an id, a category text, a name, a description, a position, a sort order
 * and an update date as text. Only the category, name, description and position have getters; the
 * id, sort order and update date can only be set.
 */
package com.pelladex.estram.variables;

/**
 * A point where cards are bought ("bilet") or loaded ("dolum").
 */
public class SalePointVariable {

    private Integer center_id;
    /**
     * The category as plain text; nothing here checks it against known values, so any string is
     * kept.
     */
    private String type;
    private String center_name;
    private String center_description;
    /**
     * Boxed, so getLatitude and getLongtitude return null until they are set, and unboxing that
     * null into a double throws a NullPointerException.
     */
    private Double latitude;
    private Double longtitude;
    private Integer sort_order;
    private String update_date;

    public void setCenter_id(Integer center_id) {
        this.center_id = center_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCenter_name() {
        return center_name;
    }

    public void setCenter_name(String center_name) {
        this.center_name = center_name;
    }

    public String getCenter_description() {
        return center_description;
    }

    public void setCenter_description(String center_description) {
        this.center_description = center_description;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(Double longtitude) {
        this.longtitude = longtitude;
    }

    public void setSort_order(Integer sort_order) {
        this.sort_order = sort_order;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }
}
