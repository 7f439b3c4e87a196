// Stand-in for a phone's contacts provider (content://com.android.contacts): contacts, raw
// contacts, their data rows, groups and contact photos. Each raw contact gets a contact of its own.
package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ContactsProvider extends SqliteProvider {

    private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
            + " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT,"
            + " data13 TEXT, data14 TEXT, data15 BLOB";

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, name_raw_contact_id INTEGER,"
                        + " display_name TEXT, sort_key TEXT, photo_uri TEXT, in_visible_group INTEGER DEFAULT 1)",
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " version INTEGER DEFAULT 1, account_name TEXT, account_type TEXT)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                        + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, " + DATA_COLUMNS + ")",
                "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT, account_type TEXT)",
                "CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id, contacts.lookup AS lookup,"
                        + " contacts.display_name AS display_name, (SELECT name.data7 FROM data name"
                        + " WHERE name.raw_contact_id = data.raw_contact_id AND name.mimetype = '"
                        + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' AND name.data7 IS NOT NULL) AS phonetic_name"
                        + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id"
                        + " JOIN contacts ON contacts._id = raw_contacts.contact_id"
        };
    }

    @Override
    protected Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0);
        if (table.equals("data")) {
            if (path.size() > 1 && path.get(1).equals("phones")) {
                return new Target("data_view", "mimetype=?", CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            } else if (path.size() > 1 && path.get(1).equals("emails")) {
                return new Target("data_view", "mimetype=?", CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            }
            // Any other data path, data/<id> included, targets every data row, whereas Android's
            // contacts provider narrows data/<id> to that one row.
            return new Target("data_view", null);
        } else if (path.size() > 2 && path.get(1).equals("lookup")) {
            return new Target(table, "lookup=?", path.get(2));
        } else if (path.size() > 1) {
            return new Target(table, "_id=?", path.get(1));
        }
        return new Target(table, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("raw_contacts")) {
            long contactId = db.insert("contacts", "lookup", new ContentValues());
            ContentValues raw = new ContentValues(values);
            raw.put("contact_id", contactId);
            long rawContactId = db.insert("raw_contacts", null, raw);
            db.execSQL("UPDATE contacts SET lookup = ?, name_raw_contact_id = ? WHERE _id = ?",
                    new Object[]{"lookup" + contactId, rawContactId, contactId});
            return Uri.withAppendedPath(uri, String.valueOf(rawContactId));
        } else if (table.equals("data")) {
            long id = db.insert("data", null, values);
            String rawContactId = values.getAsString("raw_contact_id");
            String contactId = "(SELECT contact_id FROM raw_contacts WHERE _id = ?)";
            db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?", new Object[]{rawContactId});
            String mimetype = values.getAsString("mimetype");
            // Only data1 names the contact here: a name given only in parts such as data2 and
            // data3 leaves display_name unset, whereas Android composes the display name from
            // those parts.
            if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) && values.getAsString("data1") != null) {
                db.execSQL("UPDATE contacts SET display_name = ?, sort_key = ? WHERE _id = " + contactId,
                        new Object[]{values.getAsString("data1"), values.getAsString("data1"), rawContactId});
            } else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimetype) && values.getAsByteArray("data15") != null) {
                db.execSQL("UPDATE contacts SET photo_uri = ? || _id || '/photo' WHERE _id = " + contactId,
                        new Object[]{ContactsContract.Contacts.CONTENT_URI + "/", rawContactId});
            }
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }
        return super.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        String rawContacts;
        if (target.table.equals("contacts")) {
            rawContacts = "SELECT _id FROM raw_contacts WHERE contact_id IN (SELECT _id FROM contacts WHERE "
                    + where(target, selection) + ")";
        } else if (target.table.equals("raw_contacts")) {
            rawContacts = "SELECT _id FROM raw_contacts WHERE " + where(target, selection);
        } else {
            return super.delete(uri, selection, selectionArgs);
        }
        String[] args = args(target, selectionArgs);
        db.delete("data", "raw_contact_id IN (" + rawContacts + ")", args);
        int deleted = db.delete("raw_contacts", "_id IN (" + rawContacts + ")", args);
        db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
        return deleted;
    }

    /** Opens contacts/<id>/photo: the photo row of that contact. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = db.query("data_view", new String[]{"data15"}, "contact_id=? AND mimetype=?",
                new String[]{uri.getPathSegments().get(1), CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null, null, null);
        try {
            if (!cursor.moveToFirst() || cursor.getBlob(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            File photo = File.createTempFile("photo", null, getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(cursor.getBlob(0));
            }
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            cursor.close();
        }
    }
}
