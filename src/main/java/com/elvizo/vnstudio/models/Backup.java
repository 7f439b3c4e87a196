package com.elvizo.vnstudio.models;

import java.util.ArrayList;

/**
 * The four categories of one backup file. Each list starts empty, so a backup that holds only some
 * categories still answers size() for the others.
 */
public class Backup {

    private ArrayList<Sms> messages = new ArrayList<>();
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ArrayList<CallLog> callLogs = new ArrayList<>();
    private ArrayList<UserDictionary> dictionary = new ArrayList<>();

    public ArrayList<Sms> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Sms> messages) {
        this.messages = messages;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    public ArrayList<CallLog> getCallLogs() {
        return callLogs;
    }

    public void setCallLogs(ArrayList<CallLog> callLogs) {
        this.callLogs = callLogs;
    }

    public ArrayList<UserDictionary> getDictionary() {
        return dictionary;
    }

    public void setDictionary(ArrayList<UserDictionary> dictionary) {
        this.dictionary = dictionary;
    }
}
