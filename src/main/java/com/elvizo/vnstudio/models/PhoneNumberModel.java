/*
 * One phone number of a contact. id and phoneLabel can be set but have no getters; phoneType holds
 * a text label, which BackupJobsTest expects to read Mobile.
 */
package com.elvizo.vnstudio.models;

public class PhoneNumberModel {

    private int id;
    private String phoneNumber;
    private String phoneType;
    private String phoneLabel;

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setPhoneLabel(String phoneLabel) {
        this.phoneLabel = phoneLabel;
    }
}
