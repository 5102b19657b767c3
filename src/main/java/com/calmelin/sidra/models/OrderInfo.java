/*
 * The details of a new order: who orders it, which category, where and when, which worker and how
 * they were chosen, a description, the payment type and a discount code. It offers setters only,
 * so nothing reads its values back through this class. OrderRequest carries it next to the
 * answered questions.
 */
package com.calmelin.sidra.models;

public class OrderInfo {

    private String mikhay;
    private String user_id;
    private String cat_id;
    /**
     * Latitude and longitude are text, in the same form as Address and AddressDialog use for a
     * point.
     */
    private String latitude;
    private String longitude;
    private String address;
    private String date_item;
    private String time_item;
    private String master_id;
    private String master_select_type;
    private String description;
    private String pay_type;
    /**
     * Like every field here, it stays null unless its setter is called.
     */
    private String discount_code;

    public void setMikhay(String mikhay) {
        this.mikhay = mikhay;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDate_item(String date_item) {
        this.date_item = date_item;
    }

    public void setTime_item(String time_item) {
        this.time_item = time_item;
    }

    public void setMaster_id(String master_id) {
        this.master_id = master_id;
    }

    public void setMaster_select_type(String master_select_type) {
        this.master_select_type = master_select_type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setDiscount_code(String discount_code) {
        this.discount_code = discount_code;
    }
}
