/*
 * A titled group of text lines. items has no default, so it stays null until setItems is called.
 */
package com.calmelin.sidra.models;

import java.util.List;

public class OrderDetail {

    private String title;
    private List<String> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
