/*
 * A category node with its child categories, forming a tree, plus an in-memory selected mark.
 * Every value except the flag and the children is kept as text. HomeCategorySearchAdapter forwards
 * id and under_cat_num unchanged as string extras.
 */
package com.calmelin.sidra.models;

import java.util.ArrayList;
import java.util.List;

public class Category {

    private String id;
    private String title;
    private String pic;
    private String under_cat_num;
    /**
     * Starts empty, so a Category built with new and never given children returns an empty list
     * rather than null; setChildren replaces the list outright.
     */
    private List<Category> children = new ArrayList<>();
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUnder_cat_num() {
        return under_cat_num;
    }

    public void setUnder_cat_num(String under_cat_num) {
        this.under_cat_num = under_cat_num;
    }

    public List<Category> getChildren() {
        return children;
    }

    public void setChildren(List<Category> children) {
        this.children = children;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
