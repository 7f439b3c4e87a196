/*
 * Constants for querying the Android contacts provider: for each kind of data, a column
 * projection, a selection clause and a query id, plus int constants giving each column's position
 * in its projection so cursor reads can fetch columns by index. Contacts targets the contacts
 * table, while the other interfaces select data rows by mimetype and share the four-column layout
 * that columnName indexes. Nothing here runs a query; callers pass these values to a resolver or
 * loader.
 */
package com.elvizo.vnstudio.helpers;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvizo.vnstudio.utils.Utility;

public class ContactQuery {
    /**
     * Positions within the four-column projections below: _id, then data1, data2 and data3, which
     * in the contacts data table hold the value, its type code and its custom label.
     */
    public interface columnName {
        int ID = 0;
        int DATA = 1;
        int TYPE = 2;
        int LABEL = 3;
    }

    public interface Contacts {

        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

        Uri FILTER_URI = ContactsContract.Contacts.CONTENT_FILTER_URI;

        int QUERY_ID = 1;

        /**
         * Indices 0 to 4 follow the order of PROJECTION; reordering either side makes cursor reads
         * return the wrong column.
         */
        int ID = 0;

        int LOOKUP_KEY = 1;

        int DISPLAY_NAME = 2;

        int PHOTO_THUMBNAIL_DATA = 3;

        int RAW_KEY = 4;

        String[] PROJECTION = buildProjection();

        // Column order matches the index constants above
        @SuppressLint("InlinedApi")
        static String[] buildProjection() {
            // When Utility.hasHoneycomb() is false, slots 3 and 4 repeat _id and display_name, so
            // the array keeps five entries and the indices above stay valid.
            return new String[] {
                    "_id", "lookup",
                    "display_name",
                    Utility.hasHoneycomb() ? "photo_uri" : "_id",
                    Utility.hasHoneycomb() ? "name_raw_contact_id" : "display_name"
            };
        }

        /**
         * Uses the same check as the projection: sort_key when true, display_name otherwise.
         */
        String SORT_ORDER = Utility.hasHoneycomb() ? "sort_key"
                : "display_name";

        String SELECTION = buildSelection();

        /**
         * Yields display_name<>'' AND in_visible_group=1, which leaves out contacts with an empty
         * name and those not in any visible group.
         */
        static String buildSelection() {
            final StringBuilder selection = new StringBuilder();
            selection.append("display_name");
            selection.append("<>''");
            selection.append(" AND " +
                    "in_visible_group" + "=1");
            return selection.toString();
        }
    }

    public interface Phone extends columnName {
        int QUERY_ID = 3;
        String[] PROJECTION = {
                "_id",
                "data1",
                "data2",
                "data3",
        };

        /**
         * The ? must be bound to a contact id in selectionArgs, so each query returns the phone
         * rows of one contact only.
         */
        String SELECTION = "contact_id=? AND mimetype='vnd.android.cursor.item/phone_v2'";
    }

    public interface Address extends columnName {
        int QUERY_ID = 1;
        String[] PROJECTION = {
                "_id",
                "data1",
                "data2",
                "data3"
        };

        /**
         * Unlike Phone, this has no contact filter, so on its own it matches the addresses of
         * every contact in the queried table.
         */
        String SELECTION = "mimetype='vnd.android.cursor.item/postal-address_v2'";
    }

    public interface Email extends columnName {
        int QUERY_ID = 2;
        String[] PROJECTION = {
                "_id", "data1",
                "data2",
                "data3"
        };

        String SELECTION = "mimetype='vnd.android.cursor.item/email_v2'";

        /**
         * Column name for callers that add a per-contact filter to SELECTION themselves.
         */
        String CONTACT_ID = "contact_id";

        Uri CONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    }

    /**
     * Relation and the interfaces after it have no public modifier, so only code in this package
     * can use them.
     */
    interface Relation extends columnName {
        int QUERY_ID = 4;

        String[] PROJECTION = {
                "_id",
                "data1",
                "data2",
                "data3"
        };

        String SELECTION = "mimetype='vnd.android.cursor.item/relation'";
    }

    interface Event extends columnName {
        int QUERY_ID = 5;

        String[] PROJECTION = {
                "_id",
                "data1",
                "data2",
                "data3"
        };

        String SELECTION = "mimetype='vnd.android.cursor.item/contact_event'";
    }

    interface Website extends columnName {
        int QUERY_ID = 6;

        String[] PROJECTION = {
                "_id",
                "data1",
                "data2",
                "data3"
        };

        String SELECTION = "mimetype='vnd.android.cursor.item/website'";
    }

    interface Im extends columnName {
        int QUERY_ID = 7;

        String[] PROJECTION = {
                "_id",
                "data1",
                "data2",
                "data3"
        };

        String SELECTION = "mimetype='vnd.android.cursor.item/im'";
    }
}
