/*
 * The id from rawContact feeds data(), which builds the row with values() and only then puts
 * raw_contact_id and mimetype, so those two always override any pair passed for the same columns.
 */
package com.elvizo.vnstudio;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;

/** Writes contacts into the stand-in phone the way another app on the phone would. */
class PhoneContent {

    static long rawContact(ContentResolver resolver) {
        return ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
    }

    static void data(ContentResolver resolver, long rawContactId, String mimetype, Object... columnsAndValues) {
        ContentValues values = values(columnsAndValues);
        values.put("raw_contact_id", rawContactId);
        values.put("mimetype", mimetype);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * Arguments are read as column, value pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException; byte arrays stay blobs and every other value, null included,
     * is stored as String.valueOf text, so null becomes "null".
     */
    static ContentValues values(Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof byte[]) {
                values.put((String) columnsAndValues[i], (byte[]) value);
            } else {
                values.put((String) columnsAndValues[i], String.valueOf(value));
            }
        }
        return values;
    }
}
