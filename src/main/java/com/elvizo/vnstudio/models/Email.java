/*
 * Holds one email address and its type as plain strings; both stay null until their setters are
 * called.
 */
package com.elvizo.vnstudio.models;

public class Email {

    private String email;
    private String type;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
