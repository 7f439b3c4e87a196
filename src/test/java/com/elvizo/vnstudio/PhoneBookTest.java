/*
 * Tests the contact helpers against contacts written through PhoneContent into the application's
 * ContentResolver. contact() creates a raw contact with a name row and one home phone row per
 * number, and visibleContacts() runs ContactQuery's own query, so each test reads back rows
 * another app could have written through the same query the app uses.
 */
package com.elvizo.vnstudio;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;

import com.elvizo.vnstudio.helpers.ContactQuery;
import com.elvizo.vnstudio.helpers.Mapper;
import com.elvizo.vnstudio.models.Contact;
import com.elvizo.vnstudio.models.ContactModel;
import com.elvizo.vnstudio.models.PhoneNumberModel;
import com.elvizo.vnstudio.utils.PhoneBookUtils;
import com.elvizo.vnstudio.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.StandInPhone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    private Application context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        StandInPhone.install();
        // AsyncTask background work now runs inline on the calling thread, so a test only has to
        // idle the main looper to receive posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * Returns the raw contact id; later tests pass contact ids 1 and 2 as literals, relying on the
     * first contact of each test getting id 1.
     */
    private long contact(String name, String... numbers) {
        long raw = PhoneContent.rawContact(resolver);
        PhoneContent.data(resolver, raw, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", name);
        for (String number : numbers) {
            PhoneContent.data(resolver, raw, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", number, "data2", CommonDataKinds.Phone.TYPE_HOME);
        }
        return raw;
    }

    private Cursor visibleContacts() {
        return resolver.query(ContactQuery.Contacts.CONTENT_URI, ContactQuery.Contacts.PROJECTION,
                ContactQuery.Contacts.SELECTION, null, ContactQuery.Contacts.SORT_ORDER);
    }

    @Test
    public void mapperHandsFullContactsToListener() {
        long raw = contact("Grace", "555 01-02");
        PhoneContent.data(resolver, raw, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1", "grace@example.com", "data2", CommonDataKinds.Email.TYPE_HOME);
        final List<Contact> loaded = new ArrayList<>();
        Cursor cursor = visibleContacts();

        // The listener fills loaded only once the main looper is idled on the next line, and the
        // mapper is expected to have closed the cursor by then.
        Mapper.mapCursorToContactList(contactsList -> loaded.addAll(contactsList), cursor);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loaded.size());
        assertEquals("Grace", loaded.get(0).getContactModel().getDisplayName());
        assertEquals("55501" + "02", loaded.get(0).getContactModel().getPhoneNumberList().get(0).getPhoneNumber());
        assertEquals("Home", loaded.get(0).getEmails().get(0).getType());
        assertTrue(cursor.isClosed());
    }

    @Test
    public void contactQueryKeepsOnlyNamedContactsInItsColumnOrder() {
        contact("Zoe");
        // Of the three contacts, the one named with an empty string is expected to be dropped by
        // the selection, and Adam to come first by the sort order.
        contact("");
        contact("Adam");
        // DISPLAY_NAME and PHOTO_THUMBNAIL_DATA are used as column indexes into this projection,
        // so its order is pinned here.
        assertArrayEquals(new String[]{"_id", "lookup", "display_name", "photo_uri", "name_raw_contact_id"},
                ContactQuery.Contacts.PROJECTION);
        Cursor cursor = visibleContacts();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Adam", cursor.getString(ContactQuery.Contacts.DISPLAY_NAME));
    }

    @Test
    public void phoneNumbersAreNormalizedAndDeduplicated() {
        // The first two numbers are expected to clean up to the same "+4930123" and be kept once,
        // and "030 999" to keep its leading zero as "030999".
        contact("Hans", "00 49 30-123", "+4930123", "030 999");
        List<PhoneNumberModel> numbers = PhoneBookUtils.getPhoneNumbersList(1);
        assertEquals(2, numbers.size());
        assertEquals("+4930123", numbers.get(0).getPhoneNumber());
        assertEquals("Home", numbers.get(0).getPhoneType());
        assertEquals("030999", numbers.get(1).getPhoneNumber());

        // A contact without phone rows gives an empty list, and nothing in this test may log with
        // PhoneBookUtils' class name as tag.
        contact("Nobody");
        assertEquals(0, PhoneBookUtils.getPhoneNumbersList(2).size());
        assertEquals(0, ShadowLog.getLogsForTag(PhoneBookUtils.class.getName()).size());
    }

    @Test
    public void contactModelVersionsAndDeletion() {
        long raw = contact("Linus", "123");
        ContactModel model = PhoneBookUtils.getContactModel(1, context);
        assertEquals("Linus", model.getDisplayName());
        assertEquals(raw, model.getRawContactId());

        // Adding any data row raises the raw contact's version, so the string read before the note
        // must differ from the one read after.
        String before = PhoneBookUtils.getVersionOfAllContacts(context);
        PhoneContent.data(resolver, raw, CommonDataKinds.Note.CONTENT_ITEM_TYPE, "data1", "kernel");
        assertNotEquals(before, PhoneBookUtils.getVersionOfAllContacts(context));

        // Both the query's view and the whole data table must end up empty, so the name, phone and
        // note rows all go with the contact.
        PhoneBookUtils.deleteContactFromPhoneBook(1, context);
        assertEquals(0, visibleContacts().getCount());
        assertEquals(0, resolver.query(ContactsContract.Data.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void insertedContactKeepsCustomLabelsAndPhoto() throws Exception {
        long raw = contact("Pic");
        // A 4×4 bitmap stored as the contact's photo gives the query a photo column, whose value
        // becomes the copy's display photo.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        PhoneContent.data(resolver, raw, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "data15", Utility.getBytesFromBitmap(bitmap));
        Cursor photo = visibleContacts();
        photo.moveToFirst();

        Contact contact = new Contact();
        ContactModel model = new ContactModel();
        model.setDisplayName("Copy");
        model.setDisplayPhoto(photo.getString(ContactQuery.Contacts.PHOTO_THUMBNAIL_DATA));
        PhoneNumberModel number = new PhoneNumberModel();
        number.setPhoneNumber("777");
        number.setPhoneType("Boat");
        ArrayList<PhoneNumberModel> numbers = new ArrayList<>();
        numbers.add(number);
        model.setPhoneNumberList(numbers);
        contact.setContactModel(model);
        contact.setGroups(new HashMap<String, String>());
        // The insert is expected to set the new id on the model, 2 after Pic's 1, keep the custom
        // label, and give a photo URI that decodes to a bitmap.
        PhoneBookUtils.insertMergedContact(contact, context);

        assertEquals(2, model.getId());
        assertEquals("Boat", PhoneBookUtils.getPhoneNumbersList(2).get(0).getPhoneType());
        String copiedPhoto = PhoneBookUtils.getContactModel(2, context).getDisplayPhoto();
        assertNotNull(MediaStore.Images.Media.getBitmap(resolver, Uri.parse(copiedPhoto)));
    }

    @Test
    public void cursorTypeGivesEachFieldAsText() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"n", "i", "f", "s"});
        cursor.addRow(new Object[]{null, 7, 1.5f, "x"});
        cursor.moveToFirst();
        // A null field reads as "0", and a null cursor gives an empty string instead of an
        // exception.
        assertEquals("0", PhoneBookUtils.getCursorType(cursor, 0));
        assertEquals("7", PhoneBookUtils.getCursorType(cursor, 1));
        assertEquals("1.5", PhoneBookUtils.getCursorType(cursor, 2));
        assertEquals("x", PhoneBookUtils.getCursorType(cursor, 3));
        assertEquals("", PhoneBookUtils.getCursorType(null, 0));
    }
}
