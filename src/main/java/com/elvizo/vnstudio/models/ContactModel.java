/*
 * The identifying part of a contact: numeric ids, lookup key, display name, photo uri and its
 * phone numbers. lookup and internationalised have setters but no getters, so nothing shown reads
 * them back, though Gson still carries them as fields.
 */
package com.elvizo.vnstudio.models;

import java.util.ArrayList;

/**
 * The header of a contact: its ids, lookup key, name, photo uri and phone numbers.
 */
public class ContactModel {

    private int id;
    private int rawContactId;
    private String lookup;
    private String displayName;
    private String displayPhoto;
    /**
     * Stays null until set. BackupJobsTest expects a number stored as 00 44 20-7946 to appear here
     * as +44207946 with the type Mobile.
     */
    private ArrayList<PhoneNumberModel> phoneNumberList;
    private boolean internationalised;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRawContactId() {
        return rawContactId;
    }

    public void setRawContactId(int rawContactId) {
        this.rawContactId = rawContactId;
    }

    public void setLookup(String lookup) {
        this.lookup = lookup;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayPhoto() {
        return displayPhoto;
    }

    public void setDisplayPhoto(String displayPhoto) {
        this.displayPhoto = displayPhoto;
    }

    public ArrayList<PhoneNumberModel> getPhoneNumberList() {
        return phoneNumberList;
    }

    public void setPhoneNumberList(ArrayList<PhoneNumberModel> phoneNumberList) {
        this.phoneNumberList = phoneNumberList;
    }

    public void setInternationalised(boolean internationalised) {
        this.internationalised = internationalised;
    }
}
