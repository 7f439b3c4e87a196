/*
 * Builds Contact objects from a cursor off the main thread and hands the list back through a
 * listener. The cursor goes to an AsyncTask, PhoneBookUtils.mapCursorToLocalClass converts it in
 * the background, and onPostExecute delivers the result.
 */
package com.elvizo.vnstudio.helpers;

import android.database.Cursor;
import android.os.AsyncTask;

import com.elvizo.vnstudio.listeners.OnContactsLoadedListener;
import com.elvizo.vnstudio.models.Contact;
import com.elvizo.vnstudio.utils.PhoneBookUtils;

import java.util.ArrayList;

public class Mapper {
    /**
     * Must be called from the main thread, as AsyncTask.execute requires; the method returns at
     * once, before the list exists.
     */
    public static void mapCursorToContactList(final OnContactsLoadedListener listener,Cursor cursor) {
        new AsyncTask<Cursor,Cursor,ArrayList<Contact>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ArrayList<Contact> doInBackground(Cursor... cursors) {
                Cursor cursor = cursors[0];
                return PhoneBookUtils.mapCursorToLocalClass(cursor);
            }

            @Override
            protected void onPostExecute(ArrayList<Contact> contactsList) {
                super.onPostExecute(contactsList);
                // onPostExecute runs on the main thread, so the listener may update views
                // directly.
                listener.onContactsLoaded(contactsList);
            }
        }.execute(cursor);

    }

}
