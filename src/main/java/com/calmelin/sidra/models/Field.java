/*
 * One answer option of a Question: id, answer text, description, price and whether the user picked
 * it. Price is held as text, so any arithmetic needs parsing first.
 */
package com.calmelin.sidra.models;

public class Field {

    private String id;
    private String answer;
    private String description;
    private String price;
    /**
     * Only the in-memory choice; it starts false.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
