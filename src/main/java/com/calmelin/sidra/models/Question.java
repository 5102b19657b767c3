/*
 * One question in an order form: its text, its type and the Field options it offers.
 */
package com.calmelin.sidra.models;

import java.util.List;

public class Question {

    private String question;
    private String type;
    /**
     * No default, so getFields returns null until setFields runs; code that iterates it must
     * check.
     */
    private List<Field> fields;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}
