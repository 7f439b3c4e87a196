/*
 * Callback that receives the list of contacts which Mapper builds from a cursor.
 */
package com.elvizo.vnstudio.listeners;

import com.elvizo.vnstudio.models.Contact;

import java.util.ArrayList;

public interface OnContactsLoadedListener {

    void onContactsLoaded(ArrayList<Contact> contactsList);
}
