/*
 * A message with its text and its sender, both kept as strings with no defaults, so each is null
 * until set.
 */
package com.calmelin.sidra.models;

public class Ticket {

    private String description;
    private String sender;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
