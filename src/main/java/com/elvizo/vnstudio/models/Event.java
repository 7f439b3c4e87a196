/*
 * A dated contact event kept as two strings; the test expects its event row to return with type
 * Birthday.
 */
package com.elvizo.vnstudio.models;

public class Event {

    private String date;
    private String type;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
