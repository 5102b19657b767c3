/*
 * A banner entry: an image URL plus a category's cat_id and under_cat_num, the same pair
 * HomeCategorySearchAdapter sends to OrderMainActivity.
 */
package com.calmelin.sidra.models;

public class SliderItem {

    private String imageUrl;
    /**
     * It has a setter but no getter here.
     */
    private String description;
    private String cat_id;
    private String under_cat_num;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getUnder_cat_num() {
        return under_cat_num;
    }

    public void setUnder_cat_num(String under_cat_num) {
        this.under_cat_num = under_cat_num;
    }
}
