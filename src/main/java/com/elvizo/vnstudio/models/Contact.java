/*
 * Gathers everything backed up for one contact: a ContactModel header plus account, name extras,
 * organization and lists of details. Unlike the lists in Backup, these fields start null, so a
 * reader must check before iterating. After a restore, BackupJobsTest turns the rebuilt contact
 * and the backed-up one into JSON with Gson and requires the two strings to match, so every field
 * here except contactModel must come back with the same values, order and nullness.
 */
package com.elvizo.vnstudio.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One phone-book contact with all its details; groups maps a group id to its title.
 */
public class Contact {

    /**
     * Kept apart from the detail fields; the restore test sets it to null before comparing and
     * checks the restored phone number on its own.
     */
    private ContactModel contactModel;
    private String accountName;
    private String accountType;
    private String note;
    private String nickname;
    private String phoneticName;
    /**
     * A single organization, not a list; its own field of the same name holds the company text.
     */
    private Organization organization;
    private ArrayList<Email> emails;
    private ArrayList<IM> ims;
    /**
     * Plain URL strings, unlike the other lists, which hold small objects with a type label.
     */
    private ArrayList<String> websites;
    private ArrayList<Event> events;
    private ArrayList<Relationship> relationships;
    private ArrayList<Address> addresses;
    /**
     * Keyed by group id as text; the test reads the first value and expects the title Friends.
     */
    private HashMap<String, String> groups;

    public ContactModel getContactModel() {
        return contactModel;
    }

    public void setContactModel(ContactModel contactModel) {
        this.contactModel = contactModel;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoneticName() {
        return phoneticName;
    }

    public void setPhoneticName(String phoneticName) {
        this.phoneticName = phoneticName;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public ArrayList<Email> getEmails() {
        return emails;
    }

    public void setEmails(ArrayList<Email> emails) {
        this.emails = emails;
    }

    public ArrayList<IM> getIms() {
        return ims;
    }

    public void setIms(ArrayList<IM> ims) {
        this.ims = ims;
    }

    public ArrayList<String> getWebsites() {
        return websites;
    }

    public void setWebsites(ArrayList<String> websites) {
        this.websites = websites;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }

    public ArrayList<Relationship> getRelationships() {
        return relationships;
    }

    public void setRelationships(ArrayList<Relationship> relationships) {
        this.relationships = relationships;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public HashMap<String, String> getGroups() {
        return groups;
    }

    public void setGroups(HashMap<String, String> groups) {
        this.groups = groups;
    }
}
