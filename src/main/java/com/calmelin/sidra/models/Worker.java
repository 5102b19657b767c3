/*
 * A worker with id, star rating, description, name, photo and an in-memory selected mark. The
 * names full_name, star, description and p_photo are the same JSON keys MasterInfo reads for one
 * worker.
 */
package com.calmelin.sidra.models;

public class Worker {

    private String id;
    /**
     * star is text; MasterInfo converts the same value with Float.parseFloat before giving it to a
     * RatingBar.
     */
    private String star;
    private String description;
    private String full_name;
    private String p_photo;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    /**
     * description has a setter only.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getP_photo() {
        return p_photo;
    }

    public void setP_photo(String p_photo) {
        this.p_photo = p_photo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
