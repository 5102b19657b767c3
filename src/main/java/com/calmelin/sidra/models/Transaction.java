/*
 * One transaction record: when it happened, a description, its value and its type, all kept as
 * text.
 */
package com.calmelin.sidra.models;

public class Transaction {

    private String date;
    private String time;
    private String description;
    /**
     * value is a string, so sums or sign checks need parsing first.
     */
    private String value;
    private String type;
    /**
     * day can be set but has no getter here.
     */
    private String day;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
