/*
 * Company and job title of a contact. The company sits in a field also named organization, hence
 * contact.getOrganization().getOrganization().
 */
package com.elvizo.vnstudio.models;

public class Organization {

    private String organization;
    private String title;

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
