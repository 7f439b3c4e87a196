/*
 * A plain holder for one postal address of a contact, every part kept as text and left null until
 * a setter fills it. Gson, which BackupJobsTest uses to read backups back, matches JSON keys to
 * these field names, so renaming a field changes which key it reads. The test expects a postal row
 * with the city London to come back through getCity.
 */
package com.elvizo.vnstudio.models;

public class Address {

    private String street;
    private String poBox;
    private String neighborhood;
    private String city;
    private String state;
    private String zipCode;
    private String type;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPoBox() {
        return poBox;
    }

    public void setPoBox(String poBox) {
        this.poBox = poBox;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
