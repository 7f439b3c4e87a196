/*
 * Reads contacts from the Android contacts provider into the app's Contact and ContactModel
 * objects, and writes a merged Contact back as one new raw contact. Reading starts from a caller's
 * cursor of contacts, or from a single contact id. For each contact, getCompleteContactDetails
 * runs one query per kind of data row (note, nickname, organization, emails, addresses, groups and
 * so on) and gathers the results into a Contact. insertMergedContact builds one batch of provider
 * inserts in which every data row points back to the raw contact inserted first, then reads the
 * new ids back into the ContactModel. Several methods use the shared static AppConstants.context
 * instead of a Context argument, so it must be set before any of them runs.
 */
package com.elvizo.vnstudio.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.elvizo.vnstudio.constants.AppConstants;
import com.elvizo.vnstudio.helpers.ContactQuery;
import com.elvizo.vnstudio.models.Address;
import com.elvizo.vnstudio.models.Contact;
import com.elvizo.vnstudio.models.ContactModel;
import com.elvizo.vnstudio.models.Email;
import com.elvizo.vnstudio.models.Event;
import com.elvizo.vnstudio.models.IM;
import com.elvizo.vnstudio.models.Organization;
import com.elvizo.vnstudio.models.PhoneNumberModel;
import com.elvizo.vnstudio.models.Relationship;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stateless holder of static helpers. Each query opens its own cursor, and each method catches its
 * own exceptions and logs them, so a failed lookup gives a null, empty or partly filled result
 * instead of an exception.
 */
public class PhoneBookUtils {
    /**
     * The fully qualified class name, used as the log tag for every caught exception in this
     * class.
     */
    private static final String TAG = PhoneBookUtils.class.getName();

    /**
     * Turns each row of a contacts cursor into a Contact whose ContactModel holds the row's basic
     * columns. Every row starts further queries: one for phone numbers and fourteen inside
     * getCompleteContactDetails (two of them for groups), so a cursor of 100 rows leads to 1,500
     * provider queries. A null or already closed cursor gives an empty list.
     */
    public static ArrayList<Contact> mapCursorToLocalClass(Cursor cursor) {
        ArrayList<Contact> contactsList = new ArrayList<>();
        if (cursor != null) {

            try {
                // A closed cursor skips the whole body, so the result stays empty and the cursor
                // is left as it is.
                if (!cursor.isClosed()) {

                final int startPos = cursor.getPosition();
                // Moving to -1 makes the first moveToNext land on row 0, whatever position the
                // caller left the cursor at.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    ContactModel contactModel = new ContactModel();

                    // columns: 0 = id, 1 = lookup, 2 = display name, 3 = photo uri, 4 = raw contact id
                    contactModel.setId(cursor.getInt(0));
                    contactModel.setDisplayName(cursor.getString(2));
                    contactModel.setLookup(cursor.getString(1));
                    contactModel.setDisplayPhoto(cursor.getString(3));
                    contactModel.setRawContactId(cursor.getInt(4));
                    // The phone list comes from its own query on the Phone table, keyed by the
                    // contact id just read from column 0.
                    contactModel.setPhoneNumberList(getPhoneNumbersList(contactModel.getId()));
                    // Every model built here starts marked as not internationalised.
                    contactModel.setInternationalised(false);

                    // This lookup goes through AppConstants.context, not a caller's context, so
                    // that static field must already hold a valid Context.
                    Contact contact = getCompleteContactDetails(contactModel.getId(), AppConstants.context);
                    contact.setContactModel(contactModel);

                    contactsList.add(contact);
                }
                // The caller's position is put back, but the next line closes the cursor. The
                // cursor passed in is finished once this method returns.
                cursor.moveToPosition(startPos);
                    cursor.close();
                }
            }catch (Exception exp){
                // Any exception ends the loop for all remaining rows. The contacts built before it
                // are still returned, and the close above is skipped.
                Log.e(TAG, "mapCursorToLocalClass exception: " + exp.getMessage());
            }
        }
        return contactsList;
    }

    /**
     * Collects the phone rows of one contact. Numbers are normalised and duplicates dropped, so
     * two rows that differ only in spacing, dashes or a 00 prefix become one entry. The first row
     * kept wins, along with its type and label. Uses AppConstants.context for both the query and
     * the type labels.
     */
    public static ArrayList<PhoneNumberModel> getPhoneNumbersList(int id) {
        ArrayList<PhoneNumberModel> phoneNumbersList = new ArrayList<>();
        try {
            // The id is passed as a bound argument. The mimetype is spliced into the selection
            // text from a platform constant.
            Cursor people = AppConstants.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactQuery.Phone.PROJECTION,
                    "contact_id=? AND mimetype='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                    new String[]{String.valueOf(id)}, null);
            if(people!=null && !people.isClosed()){
                final int startPos = people.getPosition();

                // moveToFirst returning false (no phone rows) skips the do-block, so the list
                // stays empty. Otherwise the loop runs once per row.
                if (people.moveToFirst()) do {
                    PhoneNumberModel contactsPhone = new PhoneNumberModel();

                    // columns: 0 = id, 1 = number, 2 = type, 3 = label
                    contactsPhone.setId(people.getInt(0));
                    String number = people.getString(1);

                    // Normalisation runs in a fixed order. Trace for "0044 20-7946": removing
                    // spaces gives "004420-7946", the 00 prefix becomes + giving "+4420-7946", and
                    // removing dashes gives "+44207946".
                    if (number.contains(" ")) {
                        number = number.replace(" ", "");
                    }
                    // Spaces are stripped first so that a number stored as " 0044..." still starts
                    // with 00 here. replaceFirst takes a regex, but "00" has no special characters
                    // and the startsWith check ensures the match is at index 0.
                    if (number.startsWith("00")) {
                        number = number.replaceFirst("00", "+");
                    }
                    if (number.contains("-")) {
                        number = number.replace("-", "");
                    }
                    contactsPhone.setPhoneNumber(number);
                    final int numberType = people.getInt(2);
                    final String customLabel = people.getString(3);
                    // getTypeLabel gives the platform's display text for a built-in type, or the
                    // custom label when the type is the custom one. That text is what
                    // getPhoneLabelType later maps back to a type when the contact is written.
                    final CharSequence phoneType = ContactsContract.CommonDataKinds.Phone.getTypeLabel(AppConstants.context.getResources(),
                            numberType,
                            customLabel);
                    contactsPhone.setPhoneType(phoneType.toString());
                    // The raw label column is stored separately from the resolved type text, so
                    // for built-in types it is usually null while phoneType holds text such as
                    // "Mobile".
                    contactsPhone.setPhoneLabel(people.getString(3));
                    boolean contains = false;
                    // Linear scan over the kept numbers, comparing the already normalised strings
                    // exactly. Cost grows with the square of the row count, which is small per
                    // contact.
                    for(PhoneNumberModel phoneNumber: phoneNumbersList){

                        if(contactsPhone.getPhoneNumber().equals(phoneNumber.getPhoneNumber())){
                            contains = true;
                            break;
                        }
                    }
                    if(!contains)
                    phoneNumbersList.add(contactsPhone);
                } while (people.moveToNext());
                // Only reached when no row throws. An exception in the loop goes straight to the
                // catch below.
                people.moveToPosition(startPos);
                people.close();
            }
        }catch (Exception exp){
            // On failure, the numbers gathered before the failing row are returned.
            Log.e(TAG, "getPhoneNumbersList exception: "+exp.getMessage());
        }
        return phoneNumbersList;
    }

    /**
     * Builds one string from the VERSION column of every raw contact, in provider order, counting
     * only rows whose contact id is non-null. A change to any raw contact's version changes the
     * string, so two results can be compared to detect edits. With no raw contacts the loop never
     * runs and null is returned.
     */
    public static String getVersionOfAllContacts(Context context) {
        int counter = 0;
        String stream = null;
        try {
            Cursor cursor = context.getContentResolver().
                    query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.VERSION}, null, null, null);
            if(cursor!=null && !cursor.isClosed()){
                final int startPos = cursor.getPosition();
                // Resetting to -1 makes the while loop start at the first row.
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {

                    // Columns are looked up by name here, so the order of the two columns in the
                    // projection doesn't matter.
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                    String version = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));

                    // The counter is used only in this debug log line and has no effect on the
                    // result.
                    if (AppConstants.DEBUG_MODE) {
                        Log.e("Contact_ID", contactId + "  Version: " + version + "   Count is:" + counter);
                    }

                    // Example: rows (5, "3"), (null, "1"), (6, "2") add "3" and then "2". The row
                    // without a contact id is skipped but still counted.
                    if (contactId != null)
                        stream += version;

                    counter++;
                }
                cursor.moveToPosition(startPos);
                cursor.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getVersionOfAllContacts exception: "+exp.getMessage());
        }
        // If the query throws, the versions appended before the failure are returned.
        return stream;
    }

    /**
     * Collecting all the details of a contact from the phone book
     *
     * @param contactId id of the contact
     * @param context
     */
    public static Contact getCompleteContactDetails(int contactId, Context context) {
        // Each field below comes from its own provider query. Only missing data leaves a field
        // null or its list empty; the order of the calls has no effect on the result.
        Contact contact = new Contact();
        // Account name and account type are read by two separate queries, each keeping only the
        // first matching raw contact. Because no sort order is given, a contact joined from
        // several accounts can take its name and type from different raw contacts.
        contact.setAccountName(getAccountName(contactId, context));
        contact.setAccountType(getAccountType(contactId, context));
        if (AppConstants.DEBUG_MODE) {
            Log.e("Account Name", "is " + contact.getAccountName());
            Log.e("Account Type", "is " + contact.getAccountType());
        }


        //get contact note
        contact.setNote(getContactNote(contactId, context));

        //get contact nickname
        contact.setNickname(getContactNickName(contactId, context));

        //get contact Phonetic name
        contact.setPhoneticName(getContactPhoneticName(contactId, context));

        //get contact organization
        contact.setOrganization(getContactOrganization(contactId, context));

        // The list getters below always return a list, possibly empty, never null. This lets
        // insertMergedContact iterate them directly.
        contact.setEmails(getContactEmails(contactId, context));

        contact.setIms(getContactIMs(contactId, context));

        contact.setWebsites(getContactWebsites(contactId, context));

        contact.setEvents(getContactEvents(contactId, context));

        contact.setRelationships(getContactRelationships(contactId, context));

        contact.setAddresses(getContactAddresses(contactId, context));

        //get contact groups
        contact.setGroups(getContactGroup(contactId, context));

        return contact;
    }

    /**
     * Loads only the basic ContactModel fields for one contact id, plus its phone list. It does
     * not load the full details gathered by getCompleteContactDetails.
     */
    public static ContactModel getContactModel(int contactId, Context context) {
        ContactModel contactModel = new ContactModel();
        try {
            // A null projection asks for every column of the Contacts table. The fields below are
            // then found by name.
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    null,
                    ContactsContract.Contacts._ID + "=?",
                    new String[]{String.valueOf(contactId)},
                    null);
            if(cursor!=null && !cursor.isClosed()){
                // The result of moveToFirst is not checked. When no contact has this id, the next
                // read throws and the catch returns the model as it was constructed.
                cursor.moveToFirst();

                contactModel.setId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                // NAME_RAW_CONTACT_ID is the raw contact that supplies the display name. It is
                // stored as this model's raw contact id.
                contactModel.setRawContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID)));
                contactModel.setLookup(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
                contactModel.setDisplayName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                contactModel.setDisplayPhoto(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)));
                // The phone list query uses AppConstants.context, not the context passed in.
                contactModel.setPhoneNumberList(getPhoneNumbersList(contactId));
                cursor.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getContactModel exception: "+exp.getMessage());
        }
        return contactModel;
    }

    /**
     * Returns the account name of the first raw contact linked to this contact id, or null if
     * there is none or the query fails.
     */
    private static String getAccountName(int id, Context context) {
        String accountName = null;
        try {
            Cursor accountCur = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.ACCOUNT_NAME},
                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[]{String.valueOf(id)},
                    null);
            if(accountCur!=null && !accountCur.isClosed()){
                // Only the first row is read. Any other raw contacts of the same contact are
                // ignored.
                if (accountCur.moveToFirst()) {
                    accountName = accountCur.getString(accountCur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                }
                accountCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getAccountName exception: "+exp.getMessage());
        }
        return accountName;
    }

    /**
     * Same lookup as getAccountName, but reads ACCOUNT_TYPE. insertMergedContact writes the pair
     * back together when it creates the new raw contact.
     */
    private static String getAccountType(int id, Context context) {
        String accountType = null;
        try {
            Cursor accountCur = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.ACCOUNT_TYPE},
                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[]{String.valueOf(id)},
                    null);
            if(accountCur!=null && !accountCur.isClosed()){
                if (accountCur.moveToFirst()) {
                    accountType = accountCur.getString(accountCur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                }
                accountCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getAccountType exception: "+exp.getMessage());
        }
        return accountType;
    }

    /**
     * Returns the note text of the contact's first Note data row, or null when there is no such
     * row.
     */
    private static String getContactNote(int contactId, Context context) {
        String note = null;
        String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] noteWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
        try {
            Cursor noteCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    noteWhere,
                    noteWhereParams,
                    null);

            if(noteCur!=null && !noteCur.isClosed()){
                if (noteCur.moveToFirst()) {
                    note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    // An empty note is turned into null so that insertMergedContact, which checks
                    // only for null, writes no empty note row.
                    if (note.equals(""))
                        note = null;

                    if (AppConstants.DEBUG_MODE)
                        Log.e("Note is", " " + note);
                }
                noteCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getContactNote exception: "+exp.getMessage());
        }
        return note;
    }

    /**
     * Returns the first nickname row's NAME for the contact, or null. Unlike the note, an empty
     * string is kept as it is.
     */
    private static String getContactNickName(int contactId, Context context) {
        String nickname = null;
        String nicknameWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] nicknameWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE};
        try {
            Cursor nicknameCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    nicknameWhere,
                    nicknameWhereParams,
                    null);
            if(nicknameCur!=null && !nicknameCur.isClosed()){
                if (nicknameCur.moveToFirst()) {
                    // Only the first nickname row is used, even if the contact has several.
                    nickname = nicknameCur.getString(nicknameCur.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
                    if (AppConstants.DEBUG_MODE)
                        Log.e("Nickname is", " " + nickname);
                }
                nicknameCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getContactNickName exception: "+exp.getMessage());
        }
        return nickname;
    }

    /**
     * Reads the column named "phonetic_name" from the contact's first structured-name data row.
     * Null is returned when there is no such row or the column holds nothing.
     */
    private static String getContactPhoneticName(int contactId, Context context) {
        String phoneticName = null;
        String phoneticNameWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] phoneticNameWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        try {
            Cursor phoneticNameCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    phoneticNameWhere,
                    phoneticNameWhereParams,
                    null);
            if(phoneticNameCur!=null && !phoneticNameCur.isClosed()){
                if (phoneticNameCur.moveToFirst()) {
                    // The column is looked up by this literal name. If the row has no column of
                    // that name, getColumnIndex gives -1 and the read throws, which ends up in the
                    // catch below.
                    phoneticName = phoneticNameCur.getString(phoneticNameCur.getColumnIndex("phonetic_name"));
                    if (AppConstants.DEBUG_MODE)
                        Log.e("Phonetic Name is", " " + phoneticName);
                }
                phoneticNameCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getContactPhoneticName exception: "+exp.getMessage());
        }
        return phoneticName;
    }

    /**
     * Always returns an Organization object. When the contact has no organization row, its company
     * and title stay unset, and insertMergedContact then writes no organization row.
     */
    private static Organization getContactOrganization(int contactId, Context context) {
        Organization organization = new Organization();
        String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] orgWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        try{
            Cursor orgCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    orgWhere,
                    orgWhereParams,
                    null);
                if(orgCur!=null && !orgCur.isClosed()){
                    // moveToFirst repositions on its own, so the earlier move to -1 has no effect
                    // on which row is read.
                    orgCur.moveToPosition(-1);
                    if (orgCur.moveToFirst()) {
                        // Only company and title are copied from the first organization row. Other
                        // organization columns are not read.
                        organization.setOrganization(orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
                        organization.setTitle(orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)));
                        if (AppConstants.DEBUG_MODE) {
                            Log.e("Organization name is", " " + organization.getOrganization());
                            Log.e("Title is", " " + organization.getTitle());
                        }
                    }
                    orgCur.close();
                }
        }catch (Exception exp){
            Log.e(TAG, "getContactOrganization exception: "+exp.getMessage());
        }
        return organization;
    }

    /**
     * Gathers every email row of the contact with its display type. The query runs on the Email
     * content URI and also filters by mimetype, so each row is an email row either way.
     */
    private static ArrayList<Email> getContactEmails(int contactId, Context context) {
        ArrayList<Email> emails = new ArrayList<>();
        String emailWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] emailWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        try {
            Cursor emailCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    emailWhere,
                    emailWhereParams,
                    null);
            // The getCount check skips a cursor with no rows, leaving the list empty.
            if (emailCur != null && !emailCur.isClosed() && emailCur.getCount() > 0) {
                final int startPos = emailCur.getPosition();
                emailCur.moveToPosition(-1);
                while (emailCur.moveToNext()) {
                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    int int_type = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    String email_label = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));

                    // Turns the stored type number and custom label into display text. For
                    // example, a home address gives "Home", which getEmailLabelType maps back to
                    // TYPE_HOME when the contact is written.
                    String type = ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), int_type, email_label).toString();
                    Email emailObj = new Email();
                    emailObj.setEmail(email);
                    emailObj.setType(type);

                    if (AppConstants.DEBUG_MODE) {
                        Log.e("Email is", " " + email);
                        Log.e("Email Type is", " " + type);
                    }
                    emails.add(emailObj);
                }
                emailCur.moveToPosition(startPos);
                emailCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getContactEmails exception: "+exp.getMessage());
        }
        return emails;
    }

    /**
     * Gathers every instant-messaging row of the contact: the handle from DATA and a protocol name
     * as its type.
     */
    private static ArrayList<IM> getContactIMs(int contactId, Context context) {
        ArrayList<IM> ims = new ArrayList<>();
        String imWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] imWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
        try {
            Cursor imCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    imWhere,
                    imWhereParams,
                    null);
            if(imCur!=null && !imCur.isClosed()) {
                final int startPos = imCur.getPosition();
                imCur.moveToPosition(-1);
                while (imCur.moveToNext()) {

                    String name = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                    // For IM rows the protocol number, not a type column, decides the label, and
                    // CUSTOM_PROTOCOL holds the free-text name used when the protocol is custom.
                    int int_type = imCur.getInt(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
                    String im_label = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL));

                    // getProtocolLabel gives names such as "Skype" or the custom protocol text.
                    // getIMLabelType matches these names when the contact is written back.
                    String type = ContactsContract.CommonDataKinds.Im.getProtocolLabel(context.getResources(), int_type, im_label).toString();

                    IM im = new IM();

                    im.setName(name);
                    im.setType(type);

                    if (AppConstants.DEBUG_MODE) {
                        Log.e("IM int Type is", " " + int_type);
                        Log.e("IM Name is", " " + im.getName());
                        Log.e("IM Type is", " " + im.getType());
                    }
                    ims.add(im);
                }
                imCur.moveToPosition(startPos);
                imCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getContactIMs exception: "+exp.getMessage());
        }
        return ims;
    }

    /**
     * Gathers the URL of every website row of the contact, in provider order. Type and label are
     * not kept, so a website is written back with no type.
     */
    private static ArrayList<String> getContactWebsites(int contactId, Context context) {
        ArrayList<String> websites = new ArrayList<>();
        String websiteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] websiteWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
        try {
            Cursor websiteCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    websiteWhere,
                    websiteWhereParams,
                    null);

            if(websiteCur!=null && !websiteCur.isClosed()){
                final int startPos = websiteCur.getPosition();
                websiteCur.moveToPosition(-1);
                while (websiteCur.moveToNext()) {
                    String website = websiteCur.getString(websiteCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                    websites.add(website);
                    if (AppConstants.DEBUG_MODE)
                        Log.e("Website is", " " + website);
                }
                websiteCur.moveToPosition(startPos);
                websiteCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getContactWebsites exception: "+exp.getMessage());
        }
        return websites;
    }

    /**
     * Gathers every event row of the contact. The start date is kept as the provider's text, not
     * parsed, and is written back unchanged.
     */
    private static ArrayList<Event> getContactEvents(int contactId, Context context) {
        ArrayList<Event> events = new ArrayList<>();
        String eventWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] eventWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        try {
            Cursor eventCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    eventWhere,
                    eventWhereParams,
                    null);
            if(eventCur!=null && !eventCur.isClosed()){
                final int startPos = eventCur.getPosition();
                eventCur.moveToPosition(-1);
                while (eventCur.moveToNext()) {
                    String date = eventCur.getString(eventCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                    int int_type = eventCur.getInt(eventCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                    String event_label = eventCur.getString(eventCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL));

                    // Built-in event types give text such as "Birthday", which getEventLabelType
                    // maps back to a type; a custom event keeps its label text.
                    String type = ContactsContract.CommonDataKinds.Event.getTypeLabel(context.getResources(), int_type, event_label).toString();
                    Event event = new Event();
                    event.setDate(date);
                    event.setType(type);
                    if (AppConstants.DEBUG_MODE) {
                        Log.e("Event Date is", " " + event.getDate());
                        Log.e("Event Type is", " " + event.getType());
                    }
                    events.add(event);
                }
                eventCur.moveToPosition(startPos);
                eventCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getContactEvents exception: "+exp.getMessage());
        }
        return events;
    }

    /**
     * Gathers every relation row of the contact: the related person's name and the relation type
     * as display text.
     */
    private static ArrayList<Relationship> getContactRelationships(int contactId, Context context) {
        ArrayList<Relationship> relationships = new ArrayList<>();
        String relationshipWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] relationshipWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE};
        try {
            Cursor relationshipCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    relationshipWhere,
                    relationshipWhereParams,
                    null);
            if (relationshipCur != null && !relationshipCur.isClosed()) {
                final int startPos = relationshipCur.getPosition();
                relationshipCur.moveToPosition(-1);
                while (relationshipCur.moveToNext()) {
                    String name = relationshipCur.getString(relationshipCur.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME));
                    int int_type = relationshipCur.getInt(relationshipCur.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE));
                    String relationship_label = relationshipCur.getString(relationshipCur.getColumnIndex(ContactsContract.CommonDataKinds.Relation.LABEL));

                    // Display text such as "Spouse" maps back through getRelationshipLabelType.
                    // Any other text, including a custom label, is written back as a custom
                    // relation with that text as its label.
                    String type = ContactsContract.CommonDataKinds.Relation.getTypeLabel(context.getResources(), int_type, relationship_label).toString();

                    Relationship relationship = new Relationship();
                    relationship.setName(name);
                    relationship.setType(type);

                    if (AppConstants.DEBUG_MODE) {
                        Log.e("Relationship Name is", " " + relationship.getName());
                        Log.e("Relationship Type is", " " + relationship.getType());
                    }
                    relationships.add(relationship);
                }
                relationshipCur.moveToPosition(startPos);
                relationshipCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getContactRelationships exception: "+exp.getMessage());
        }
        return relationships;
    }

    /**
     * Gathers every postal address row of the contact as separate fields. The formatted address,
     * country and other columns are not read, so they are not carried into a merged contact.
     */
    private static ArrayList<Address> getContactAddresses(int contactId, Context context) {
        ArrayList<Address> addresses = new ArrayList<>();
        String addressWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] addressWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
        try {
            Cursor addressCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    addressWhere,
                    addressWhereParams,
                    null);
            if(addressCur!=null && !addressCur.isClosed()){
                final int startPos = addressCur.getPosition();
                addressCur.moveToPosition(-1);
                while (addressCur.moveToNext()) {

                    String street = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    String poBox = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                    String neighborhood = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
                    String city = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    // The provider's REGION column is stored as the address's state.
                    String state = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    String zipCode = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    int int_type = addressCur.getInt(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                    String address_label = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));

                    String type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), int_type, address_label).toString();
                    Address address = new Address();

                    address.setStreet(street);
                    address.setPoBox(poBox);
                    address.setNeighborhood(neighborhood);
                    address.setCity(city);
                    address.setState(state);
                    address.setZipCode(zipCode);
                    address.setType(type);

                    if (AppConstants.DEBUG_MODE) {
                        Log.e("Street is", " " + address.getStreet());
                        Log.e("PO Box is", " " + address.getPoBox());
                        Log.e("Neighborhood is", " " + address.getNeighborhood());
                        Log.e("City is", " " + address.getCity());
                        Log.e("State is", " " + address.getState());
                        Log.e("Zip Code is", " " + address.getZipCode());
                        Log.e("Type is", " " + address.getType());
                    }
                    addresses.add(address);
                }
                addressCur.moveToPosition(startPos);
                addressCur.close();
            }
        }catch (Exception exp){
            Log.e(TAG, "getContactAddresses exception: "+exp.getMessage());
        }
        return addresses;
    }

    /**
     * Returns the contact's groups as a map from group row id to group title. First it reads every
     * group on the device, then it keeps those of the contact's membership rows whose group id is
     * in that set.
     */
    private static HashMap<String, String> getContactGroup(int contactId, Context context) {
        HashMap<String, String> possibleGroups = new HashMap<>();
        // possibleGroups holds every titled group found, keyed by id. groups is the result: only
        // the ids this contact belongs to.
        HashMap<String, String> groups = new HashMap<>();
        try {
            // get all possible groups related with phone contacts

            Cursor groups_cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, null, null, null);
            // The list of all groups is read again on every call, so mapping many contacts repeats
            // this query once per contact.
            if(groups_cursor!=null && !groups_cursor.isClosed()){
                final int startPos = groups_cursor.getPosition();
                groups_cursor.moveToPosition(-1);
                while (groups_cursor.moveToNext()) {

                    String id = groups_cursor.getString(0);
                    String group_title = groups_cursor.getString(1);
                    // Titles are kept once each, the first id wins. For example, with groups (1,
                    // "Friends") and (7, "Friends"), possibleGroups holds only 1, so membership in
                    // group 7 is not reported. Groups without a title are dropped too.
                    if (group_title != null && !possibleGroups.containsValue(group_title))
                        possibleGroups.put(id, group_title);
                }
                groups_cursor.moveToPosition(startPos);
                groups_cursor.close();
            }

            if (AppConstants.DEBUG_MODE) {
                Log.e("Contact ID", "" + String.valueOf(contactId));
                for (String key : possibleGroups.keySet())
                    Log.e("Possible groups are", "Group ID is " + key + ",   Group Title is: " + possibleGroups.get(key));
            }


            // get all groups related with this contactId

            String groupWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            // The second query has its own try, so a failure here still returns an empty groups
            // map instead of failing in the outer catch.
            String[] groupWhereParams = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE};
            try {
                Cursor dataCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                        groupWhere,
                        groupWhereParams,
                        null);
                if(dataCursor!=null && !dataCursor.isClosed()){
                    final int startPos = dataCursor.getPosition();
                    dataCursor.moveToPosition(-1);
                    while (dataCursor.moveToNext()) {

                        // Only membership rows are read. The check below passes over any group id
                        // that is not among the kept group ids.
                        String group_id = dataCursor.getString(0);
                        // if this contact_id has this group_id
                        if (possibleGroups.containsKey(group_id)) {

                            // A contact with two membership rows for the same group gets one map
                            // entry.
                            if (!groups.containsKey(group_id)) {
                                groups.put(group_id, possibleGroups.get(group_id));
                            }
                        }
                    }
                    dataCursor.moveToPosition(startPos);
                    dataCursor.close();
                }
                if (AppConstants.DEBUG_MODE) {
                    for (String key : groups.keySet())
                        Log.e("Contact groups are", "Group ID is " + key + ",   Group Title is: " + groups.get(key));
                }

            }catch (Exception exp){
                Log.e(TAG, "getContactGroup dataCursor exception: "+exp.getMessage());
            }
        }
        catch (Exception exp){
            Log.e(TAG, "getContactGroup exception: "+exp.getMessage());
        }
        return groups;
    }

    /**
     * Creates one new raw contact from a merged Contact and fills in its data rows in one
     * applyBatch call. The raw contact insert must stay at index 0, because every data insert
     * takes its raw_contact_id from that operation's result. After the batch, the new raw contact
     * id, contact id and lookup key are written into the Contact's ContactModel. Contact, its
     * ContactModel, the phone list and the groups map must be non-null.
     */
    public static void insertMergedContact(Contact mergedContact, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Operation 0: the raw contact, created under the account name and type read from the
        // source contact.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, mergedContact.getAccountType())
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, mergedContact.getAccountName()).build());

        // A null display name adds no structured-name row. The raw contact is still created.
        if (mergedContact.getContactModel().getDisplayName() != null) {

            // The back reference to 0 fills RAW_CONTACT_ID with the id produced by operation 0.
            // Phone.RAW_CONTACT_ID and Data.RAW_CONTACT_ID name the same column, so it serves
            // every mimetype here.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, mergedContact.getContactModel().getDisplayName()).build());
        }


        // The size check is the only guard. The phone list itself must not be null.
        if (mergedContact.getContactModel().getPhoneNumberList().size() > 0) {
            for (PhoneNumberModel phoneNumber : mergedContact.getContactModel().getPhoneNumberList()) {

                // The type text from reading (for example "Mobile") is mapped back to a platform
                // type. Text with no match yields 0.
                int type = getPhoneLabelType(phoneNumber.getPhoneType());
                // Non-zero means a built-in type was matched, so only the type number is written
                // and the platform supplies the display text.
                if (type != 0) {

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber.getPhoneNumber())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type).build());
                } else {
                    if (AppConstants.DEBUG_MODE) {
                        Log.e("Number Type is", "" + phoneNumber.getPhoneType());
                    }
                    // Unmatched text, such as a label typed by the user, is written as a custom
                    // type with the text itself as the label, so the same text shows when the
                    // contact is read again.
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber.getPhoneNumber())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                            .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, phoneNumber.getPhoneType()).build());

                }
            }

        }

        // Null means no note. getContactNote has already turned an empty note into null.
        if (mergedContact.getNote() != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, mergedContact.getNote()).build());
        }

        if (mergedContact.getNickname() != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, mergedContact.getNickname()).build());
        }

        // The phonetic name goes into its own structured-name row as the phonetic given name. A
        // contact with both a display name and a phonetic name therefore gets two structured-name
        // rows.
        if (mergedContact.getPhoneticName() != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, mergedContact.getPhoneticName()).build());
        }

        // The organization is always written as TYPE_WORK, whatever type it had on read, because
        // only company and title are carried over. A contact read without one has neither.
        if (mergedContact.getOrganization() != null && (mergedContact.getOrganization().getOrganization() != null
                || mergedContact.getOrganization().getTitle() != null)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, mergedContact.getOrganization().getOrganization())
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, mergedContact.getOrganization().getTitle()).build());
        }

        // Emails follow the same pattern as phones: a matched type is written as a number,
        // anything else as custom with the text as its label.
        if (mergedContact.getEmails() != null && mergedContact.getEmails().size() > 0) {
            for (Email email : mergedContact.getEmails()) {

                // getEmailLabelType knows only Home, Work, Other and Mobile. Any other text takes
                // the custom branch below.
                int type = getEmailLabelType(email.getType());
                if (type != 0) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getEmail())
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type).build());
                } else {
                    if (AppConstants.DEBUG_MODE) {
                        Log.e("Email Type is", "" + email.getType());
                    }
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getEmail())
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM)
                            .withValue(ContactsContract.CommonDataKinds.Email.LABEL, email.getType()).build());
                }
            }
        }

        // IMs differ from the other lists: the protocol, not a type column, carries the kind, and
        // -1 means no match.
        if (mergedContact.getIms() != null && mergedContact.getIms().size() > 0) {
            for (IM im : mergedContact.getIms()) {

                int type = getIMLabelType(im.getType());
                // Checking against -1 instead of 0 means every protocol returned by
                // getIMLabelType, including PROTOCOL_AIM (0 on the platform), takes this branch.
                if (type != -1) {

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getName())
                            .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, type).build());
                } else {
                    if (AppConstants.DEBUG_MODE) {
                        Log.e("IM Type is", "" + im.getType());
                    }
                    // For an unknown protocol name, the custom protocol marker is written along
                    // with the name itself in CUSTOM_PROTOCOL.
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getName())
                            .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM)
                            .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, im.getType()).build());
                }
            }
        }

        // Each URL becomes a website row with no type. Duplicates in the list become duplicate
        // rows.
        if (mergedContact.getWebsites() != null) {
            for (String website : mergedContact.getWebsites()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Website.URL, website).build());
            }
        }

        // Events keep the date text exactly as it was read.
        if (mergedContact.getEvents() != null && mergedContact.getEvents().size() > 0) {
            for (Event event : mergedContact.getEvents()) {

                // Only Anniversary, Other and Birthday map to built-in types. Any other text
                // becomes a custom event labelled with it.
                int type = getEventLabelType(event.getType());
                if (type != 0) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.getDate())
                            .withValue(ContactsContract.CommonDataKinds.Event.TYPE, type).build());
                } else {
                    if (AppConstants.DEBUG_MODE) {
                        Log.e("Event Type is", "" + event.getType());
                    }
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.getDate())
                            .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
                            .withValue(ContactsContract.CommonDataKinds.Event.LABEL, event.getType()).build());
                }
            }
        }

        // Relations map fourteen English names back to types. Anything else is written as a custom
        // relation with its text as the label.
        if (mergedContact.getRelationships() != null && mergedContact.getRelationships().size() > 0) {
            for (Relationship relationship : mergedContact.getRelationships()) {

                int type = getRelationshipLabelType(relationship.getType());
                if (type != 0) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Relation.NAME, relationship.getName())
                            .withValue(ContactsContract.CommonDataKinds.Relation.TYPE, type).build());
                } else {
                    if (AppConstants.DEBUG_MODE) {
                        Log.e("Relationship Type is", "" + relationship.getType());
                    }
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Relation.NAME, relationship.getName())
                            .withValue(ContactsContract.CommonDataKinds.Relation.TYPE, ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM)
                            .withValue(ContactsContract.CommonDataKinds.Relation.LABEL, relationship.getType()).build());
                }
            }
        }

        // Both address branches write the same six fields and differ only in type and label.
        if (mergedContact.getAddresses() != null && mergedContact.getAddresses().size() > 0) {
            for (Address address : mergedContact.getAddresses()) {

                // Home, Work and Other are matched. Any other text is written as a custom address
                // type labelled with it.
                int type = getAddressLabelType(address.getType());
                if (type != 0) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreet())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, address.getPoBox())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, address.getNeighborhood())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getState())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getZipCode())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type).build());
                } else {
                    if (AppConstants.DEBUG_MODE) {
                        Log.e("Address Type is", "" + address.getType());
                    }
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreet())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, address.getPoBox())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, address.getNeighborhood())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getState())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getZipCode())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, address.getType()).build());
                }
            }
        }

        // Each group id key becomes a membership row pointing at that group. The map must not be
        // null: unlike the lists above, there is no null check here.
        for (String key : mergedContact.getGroups().keySet()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, key).build());
        }


        // The photo is loaded from the stored photo URI and written as image bytes. Without a URI,
        // no photo row is added.
        if(mergedContact.getContactModel().getDisplayPhoto()!=null) {

            Bitmap bitmap;
            Uri uri = Uri.parse(mergedContact.getContactModel().getDisplayPhoto());
            try {
                // Loading goes through AppConstants.context, not the context argument. A URI that
                // cannot be opened throws IOException, which skips only the photo.
                bitmap = MediaStore.Images.Media.getBitmap(AppConstants.context.getContentResolver(), uri);
                // IS_SUPER_PRIMARY 1 marks this photo as the primary one for the whole joined
                // contact, not just for this raw contact.
                if (bitmap != null)
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, Utility.getBytesFromBitmap(bitmap)).build());
            } catch (IOException e) {
                // A failed photo load is printed and the batch continues without a photo row.
                e.printStackTrace();
            }
        }

            try {
            // All operations run as one batch. If it throws, the catch below prints the error and
            // the ContactModel ids are left unchanged.
            ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

            // Only the first result is used, the one for the raw contact insert at index 0. The
            // loop exits right after reading it.
            for (int i = 0; i < results.length; i++) {
                if (i == 0) {
                    String uri = results[i].uri.toString();
                    // The inserted row's URI ends with its id. For example, ".../raw_contacts/512"
                    // gives 512.
                    int index = uri.lastIndexOf("/");
                    // Fetching the inserted raw_contact_id
                    int rawContactId = Integer.parseInt(uri.substring(index + 1));

                    // From here on the model refers to the new raw contact instead of the source
                    // contact's.
                    mergedContact.getContactModel().setRawContactId(rawContactId);
                    break;
                }
            }

            // The contact id and lookup key are read from one of the new raw contact's phone rows.
            // A merged contact written with no phone numbers finds no row here.
            Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LOOKUP_KEY},
                    ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                    new String[]{String.valueOf(mergedContact.getContactModel().getRawContactId())},
                    null);

            // With no phone row, id and lookup keep their old values from the source contact.
            if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String lookup = c.getString(c.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                // The provider joins the new raw contact into a contact, and that contact's id and
                // lookup key replace the model's old values.
                mergedContact.getContactModel().setId(Integer.parseInt(id));
                mergedContact.getContactModel().setLookup(lookup);
            }
            c.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Returning the type of Phone
     */
    private static int getPhoneLabelType(String type) {
        // Matches English type names, ignoring case, against the text stored by
        // getPhoneNumbersList. 0 means no match, and insertMergedContact then writes the text as a
        // custom label. Text in another language, for example a label read under a non-English
        // locale, never matches. A null type throws.
        if (type.equalsIgnoreCase("Home")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if (type.equalsIgnoreCase("Mobile")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (type.equalsIgnoreCase("Work")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        } else if (type.equalsIgnoreCase("Work Fax")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        } else if (type.equalsIgnoreCase("Home Fax")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
        } else if (type.equalsIgnoreCase("Pager")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
        } else if (type.equalsIgnoreCase("Other")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        } else if (type.equalsIgnoreCase("Callback")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK;
        } else if (type.equalsIgnoreCase("Main")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;
        } else
            return 0;
    }

    /**
     * Returning the type of Email
     */
    private static int getEmailLabelType(String type) {
        // Four names are recognised. 0 means no match and leads to a custom email row labelled
        // with the type text.
        if (type.equalsIgnoreCase("Home")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_HOME;

        } else if (type.equalsIgnoreCase("Work")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_WORK;

        } else if (type.equalsIgnoreCase("Other")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_OTHER;

        } else if (type.equalsIgnoreCase("Mobile")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;

        } else
            return 0;
    }

    /**
     * Returning the type of IM
     */
    private static int getIMLabelType(String type) {
        // Returns -1 when nothing matches, since 0 is a real result here (the value of
        // PROTOCOL_AIM). "Google Talk" has to match exactly apart from case, including its space.
        if (type.equalsIgnoreCase("AIM")) {
            return ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM;

        } else if (type.equalsIgnoreCase("MSN")) {
            return ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN;

        } else if (type.equalsIgnoreCase("Yahoo")) {
            return ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO;

        } else if (type.equalsIgnoreCase("Skype")) {
            return ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE;

        } else if (type.equalsIgnoreCase("QQ")) {
            return ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ;

        } else if (type.equalsIgnoreCase("Google Talk")) {
            return ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK;

        } else if (type.equalsIgnoreCase("ICQ")) {
            return ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ;

        } else if (type.equalsIgnoreCase("Jabber")) {
            return ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER;

        } else
            return -1;
    }

    /**
     * Returning the type of Event
     */
    private static int getEventLabelType(String type) {
        // Three event names are recognised. 0 means no match and leads to a custom event labelled
        // with the text.
        if (type.equalsIgnoreCase("Anniversary")) {
            return ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;

        } else if (type.equalsIgnoreCase("Other")) {
            return ContactsContract.CommonDataKinds.Event.TYPE_OTHER;

        } else if (type.equalsIgnoreCase("Birthday")) {
            return ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;

        } else
            return 0;
    }

    /**
     * Returning the type of Relationship
     */
    private static int getRelationshipLabelType(String type) {
        // Names are matched ignoring case, so "referred by" and "Referred By" both give
        // TYPE_REFERRED_BY. 0 means no match.
        if (type.equalsIgnoreCase("Assistant")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT;

        } else if (type.equalsIgnoreCase("Brother")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER;

        } else if (type.equalsIgnoreCase("Child")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_CHILD;

        } else if (type.equalsIgnoreCase("Domestic Partner")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER;

        } else if (type.equalsIgnoreCase("Father")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_FATHER;

        } else if (type.equalsIgnoreCase("Friend")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND;

        } else if (type.equalsIgnoreCase("Manager")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER;

        } else if (type.equalsIgnoreCase("Mother")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER;

        } else if (type.equalsIgnoreCase("Parent")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_PARENT;

        } else if (type.equalsIgnoreCase("Partner")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER;

        } else if (type.equalsIgnoreCase("Referred by")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_REFERRED_BY;

        } else if (type.equalsIgnoreCase("Relative")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_RELATIVE;

        } else if (type.equalsIgnoreCase("Sister")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_SISTER;

        } else if (type.equalsIgnoreCase("Spouse")) {
            return ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE;

        } else
            return 0;
    }

    /**
     * Returning the type of Address
     */
    private static int getAddressLabelType(String type) {
        // Only Home, Work and Other are recognised. 0 sends the address to the custom branch with
        // its type text as the label.
        if (type.equalsIgnoreCase("Home")) {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;

        } else if (type.equalsIgnoreCase("Work")) {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;

        } else if (type.equalsIgnoreCase("Other")) {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
        } else
            return 0;
    }

    /**
     * Deletes every raw contact linked to the given contact id in one batch, which removes the
     * joined contact together with all its data rows. Failures are printed and otherwise ignored,
     * so the caller is not told whether anything was removed.
     */
    public static void deleteContactFromPhoneBook(int contactID, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // The selection matches on CONTACT_ID, so raw contacts from every account joined into this
        // contact are deleted, not just one.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(
                ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(contactID)}).build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Returning the value of a cursor column as text, depending on its field type
     */
    public static String getCursorType(Cursor cursor, int colIndex) {
        // Returns the column value as text chosen by the stored field type: a number as its
        // decimal text, a string unchanged, SQL NULL as "0". A null cursor, or a type not listed,
        // gives the empty string.
        String retVal = "";
        if (cursor != null) {
            switch (cursor.getType(colIndex)) {
                case Cursor.FIELD_TYPE_NULL:
                    // NULL is reported as "0", so a null column and a column holding zero give the
                    // same text.
                    retVal = "0";
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    retVal = String.valueOf(cursor.getInt(colIndex));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    retVal = String.valueOf(cursor.getFloat(colIndex));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    retVal = cursor.getString(colIndex);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    // String.valueOf on a byte array gives the array object's default text, not
                    // its contents.
                    retVal = String.valueOf(cursor.getBlob(colIndex));
                    break;
                default:
                    break;
            }
        }
        return retVal;
    }
}
