/*
 * An order as shown to the user, with its price, status, timing, category, payment, customer and
 * location details. Every field is a String, numeric ones included, so whoever reads price or the
 * location parses the text itself.
 */
package com.calmelin.sidra.models;

public class Order {

    private String id;
    private String price;
    private String status;
    private String address;
    private String date_time;
    private String time_item;
    private String category_title;
    private String pay_type;
    private String pic;
    private String full_name;
    private String phonenumber;
    /**
     * It has a setter but no getter, so it can be written here but not read back through this
     * class.
     */
    private String pay_status;
    /**
     * lat and log hold the location as text; MapDialog takes a point in this same text form and
     * runs Double.parseDouble on each part, so they must be plain decimal numbers there.
     */
    private String lat;
    private String log;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getTime_item() {
        return time_item;
    }

    public void setTime_item(String time_item) {
        this.time_item = time_item;
    }

    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
