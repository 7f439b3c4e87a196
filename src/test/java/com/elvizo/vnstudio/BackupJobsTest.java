/*
 * Robolectric tests that drive MainActivity the way a user would, through clicks, menu items,
 * permission answers and dialogs, then check the phone's content providers and the files on
 * external storage. fillPhone puts two messages, a call, a dictionary word and one fully detailed
 * contact in place; createBackup walks the create screen and reads the resulting zip back into a
 * Backup with Gson. Every click is followed by idle(), which, with AsyncTasks run inline by setUp,
 * lets loaders, background work and the next dialog settle before anything is asserted. The
 * helpers act on the latest dialog, so steps must come in the order the screens show them.
 */
package com.elvizo.vnstudio;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.Telephony;
import android.provider.UserDictionary;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvizo.vnstudio.managers.ZipManager;
import com.elvizo.vnstudio.models.Backup;
import com.elvizo.vnstudio.models.Contact;
import com.elvizo.vnstudio.utils.PhoneBookUtils;
import com.elvizo.vnstudio.views.activities.MainActivity;
import com.github.angads25.filepicker.model.FileListItem;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.StandInPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    /**
     * Inbox and sent are counted apart, so restore is seen to put each message back in its own
     * folder.
     */
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private static final Uri SENT = Uri.parse("content://sms/sent");

    private Application context;
    private ContentResolver resolver;
    private MainActivity activity;
    /**
     * Folder named after the app on external storage, where backup zips are expected to appear.
     */
    private File appFolder;

    @Before
    public void setUp() {
        // Runs before the activity is built, so whatever it sets up is already there when onCreate
        // runs.
        StandInPhone.install();
        // AsyncTask work now runs on the calling thread, so it has finished by the time idle()
        // returns; otherwise assertions could run before it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        appFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // have their listeners.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void createBackupWritesEveryCategoryIntoZipOfJson() throws Exception {
        fillPhone();
        Backup backup = createBackup("mine");

        // Two messages, inbox first; type 2 marks the one from the sent folder.
        assertEquals(2, backup.getMessages().size());
        assertEquals("Hello", backup.getMessages().get(0).getBody());
        assertEquals("2", backup.getMessages().get(1).getType());
        Contact contact = backup.getContacts().get(0);
        assertEquals("Ada Lovelace", contact.getContactModel().getDisplayName());
        // The stored 00 44 20-7946 is expected back as +44207946, and phone type 2 as the label
        // Mobile.
        assertEquals("+44207946", contact.getContactModel().getPhoneNumberList().get(0).getPhoneNumber());
        assertEquals("Mobile", contact.getContactModel().getPhoneNumberList().get(0).getPhoneType());
        assertEquals("ada@example.com", contact.getEmails().get(0).getEmail());
        assertEquals("Skype", contact.getIms().get(0).getType());
        assertEquals("https://ada.example", contact.getWebsites().get(0));
        assertEquals("Birthday", contact.getEvents().get(0).getType());
        assertEquals("Byron", contact.getRelationships().get(0).getName());
        assertEquals("London", contact.getAddresses().get(0).getCity());
        assertEquals("Analytical Engines", contact.getOrganization().getOrganization());
        assertEquals("First programmer", contact.getNote());
        assertEquals("Enchantress", contact.getNickname());
        assertEquals("Ey-da", contact.getPhoneticName());
        // Only the title is checked, since the key is the group row's id.
        assertEquals("Friends", contact.getGroups().values().iterator().next());
        assertEquals("+333", backup.getCallLogs().get(0).getNumber());
        assertEquals("brb", backup.getDictionary().get(0).getWord());
        assertFalse(new File(appFolder, "Backup").exists());
        // A finished backup is followed by a prompt offering to delete the backed-up content; No
        // keeps it.
        assertTrue(dialogText().contains("Do you want to remove all the content"));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(activity.getLoaderManager().getLoader(1));
        assertNull(activity.getLoaderManager().getLoader(2));
    }

    @Test
    public void createBackupMarksEmptyCategoriesAndRefusesBadChoices() {
        // Only the dictionary gets content, so the other three categories should show their empty
        // markers.
        UserDictionary.Words.addWord(context, "brb", 250, "b", Locale.US);
        openCreateBackup();
        shadowOf(activity).clickMenuItem(R.id.forward);
        // Refusing permissions gives a toast and no backup; the next forward asks for them again.
        StandInPhone.answerPermissions(activity, false);
        assertEquals("Please grant all permissions to create backup", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.forward);
        StandInPhone.answerPermissions(activity, true);
        idle();

        View screen = activity.findViewById(R.id.parentLayout);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_noSms).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_noContacts).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_noCallLogs).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_noDictionary).getVisibility());
        // Given formatSize's steps of 1000, a GB ending means at least 1,000,000,000 bytes are
        // reported in use.
        assertTrue(((TextView) screen.findViewById(R.id.usedSpace)).getText().toString().endsWith("GB"));

        // A blank name is refused with a toast and writes no file; the name dialog then has to be
        // reopened through forward.
        answerFileName("  ");
        assertEquals("Enter a valid backup file name", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(appFolder, "  .zip").exists());
        shadowOf(activity).clickMenuItem(R.id.forward);
        idle();
        // The test expects a name with a slash to end in the failure toast.
        answerFileName("12/16");
        assertEquals("Backup could not be created", ShadowToast.getTextOfLatestToast());

        // Writes an empty taken.zip into appFolder first, so the next name collides and the
        // overwrite prompt appears.
        ZipManager.saveToFile(appFolder.getPath() + "/", "", "taken.zip");
        shadowOf(activity).clickMenuItem(R.id.forward);
        idle();
        answerFileName("taken");
        assertTrue(dialogText().contains("A file with the same name already exists"));

        ((CompoundButton) screen.findViewById(R.id.dictionary)).setChecked(false);
        // With the other categories empty, unticking the dictionary leaves nothing selected, and
        // forward only shows a toast.
        shadowOf(activity).clickMenuItem(R.id.forward);
        assertEquals("Select contents to create backup", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yesDeletesWhatWasBackedUpAndHandsBackTheDefaultSmsApp() throws Exception {
        fillPhone();
        createBackup("mine");

        // Yes starts removal, which first asks about the default SMS app; on Android only that app
        // may delete messages.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("the default SMS app"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting the role lets the deletion run on all five providers.
        StandInPhone.answerDefaultSmsRequest(activity, true);
        idle();

        assertEquals(0, count(INBOX) + count(SENT) + count(ContactsContract.Contacts.CONTENT_URI)
                + count(CallLog.Calls.CONTENT_URI) + count(UserDictionary.Words.CONTENT_URI));
        // Afterwards the app asks to give the SMS role back to OTHER_SMS_APP, named in the
        // intent's package extra.
        Intent handBack = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, handBack.getAction());
        assertEquals(StandInPhone.OTHER_SMS_APP, handBack.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        assertEquals("Content has been deleted from your phone.", dialogText());
    }

    @Test
    public void restoreWritesBackupIntoEmptyPhone() throws Exception {
        fillPhone();
        Backup backup = createBackup("mine");
        // Same removal path as the previous test, ending with the final dialog closed, so restore
        // starts from an empty phone.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        StandInPhone.answerDefaultSmsRequest(activity, true);
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Takes the SMS role away again, so restore has to request it.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(StandInPhone.OTHER_SMS_APP);
        assertEquals(0, count(ContactsContract.Contacts.CONTENT_URI));

        openRestoreBackup();
        pickFile(appFolder, "mine.zip");
        // Picking the zip shows the SMS card; the dialog accepted next leads to the role request.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardSms).getVisibility());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        StandInPhone.answerDefaultSmsRequest(activity, true);
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, count(INBOX));
        assertEquals(1, count(SENT));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI));
        assertEquals(1, count(UserDictionary.Words.CONTENT_URI));
        Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        contacts.moveToFirst();
        // The contact is rebuilt from the provider and compared with the backed-up one as Gson
        // JSON, which requires every field, list order and null to match.
        Contact restored = PhoneBookUtils.getCompleteContactDetails(contacts.getInt(0), context);
        Contact original = backup.getContacts().get(0);
        // The header is left out of the comparison; its phone number is checked separately below.
        original.setContactModel(null);
        assertEquals(new Gson().toJson(original), new Gson().toJson(restored));
        assertEquals("+44207946", PhoneBookUtils.getPhoneNumbersList(contacts.getInt(0)).get(0).getPhoneNumber());
        // The folder unpacked for restore must be removed once restoring is done.
        assertFalse(new File(appFolder, "Unzipped").exists());
        assertTrue(dialogText().contains("has successfully restored your backup"));
    }

    @Test
    public void refusingDefaultSmsAppRestoresTheRestWithoutSms() throws Exception {
        fillPhone();
        createBackup("mine");
        // No keeps the phone's content; then only the call log is cleared, so calls are the one
        // thing missing.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);

        openRestoreBackup();
        pickFile(appFolder, "mine.zip");
        // Kept to prove that forward, after the SMS prompt is refused, opens a new dialog instead
        // of leaving the old one.
        Dialog smsPrompt = ShadowDialog.getLatestDialog();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(activity).clickMenuItem(R.id.forward);
        assertNotSame(smsPrompt, ShadowDialog.getLatestDialog());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Refusing the role again means messages are skipped while the rest is restored.
        StandInPhone.answerDefaultSmsRequest(activity, false);
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Still only the two original messages, so nothing was written to SMS; the call comes back
        // once.
        assertEquals(2, count(INBOX) + count(SENT));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Messages cannot be restored"));
    }

    @Test
    public void restoreOfFileThatIsNotABackupOffersAnotherFile() throws Exception {
        // A zip holding only readme.txt, built in the cache and written to the root of external
        // storage, serves as a file that is not a backup.
        File notBackup = new File(context.getCacheDir(), "notes/readme.txt");
        notBackup.getParentFile().mkdirs();
        ZipManager.saveToFile(notBackup.getParent() + "/", "just some notes", "readme.txt");
        ZipManager.getInstance().zip(notBackup.getParent(), Environment.getExternalStorageDirectory().getPath(), "notes.zip", true);

        openRestoreBackup();
        // Below Android 6 the button opens the picker without asking for permissions.
        Dialog firstPicker = ShadowDialog.getLatestDialog();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only for this click and restored in finally, so a failing click
        // cannot leave the changed level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            activity.findViewById(R.id.restoreFromFile).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNotSame(firstPicker, ShadowDialog.getLatestDialog());
        pickFile(Environment.getExternalStorageDirectory(), "notes.zip");

        // The message begins with a newline, so the expected text includes it.
        assertEquals("\nInvalid file selected! Please select a valid backup file to restore.", dialogText());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive offers another file; negative, clicked next, must close the restore screen and
        // leave the container empty.
        assertEquals(context.getString(R.string.select_file), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The unpacked folder is removed even when the file is rejected.
        assertFalse(new File(appFolder, "Unzipped").exists());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /* The phone's content */

    private void fillPhone() {
        // This app holds the SMS role only for the two inserts; the role then passes to
        // OTHER_SMS_APP, so the screens under test have to ask for it.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        resolver.insert(INBOX, sms("+111", "Hello"));
        resolver.insert(SENT, sms("+222", "Hi back"));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(StandInPhone.OTHER_SMS_APP);
        resolver.insert(CallLog.Calls.CONTENT_URI, call("+333"));
        UserDictionary.Words.addWord(context, "brb", 250, "b", Locale.US);

        // The group goes in first so its id can be stored as text in the membership row added
        // last.
        long group = ContentUris.parseId(resolver.insert(ContactsContract.Groups.CONTENT_URI, PhoneContent.values("title", "Friends")));
        long raw = PhoneContent.rawContact(resolver);
        // data1, data2 and so on are the generic ContactsContract data columns, each kind reading
        // them its own way; here data7 carries the phonetic name Ey-da expected back.
        PhoneContent.data(resolver, raw, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", "Ada Lovelace", "data7", "Ey-da");
        PhoneContent.data(resolver, raw, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "00 44 20-7946", "data2", "2");
        PhoneContent.data(resolver, raw, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1", "ada@example.com", "data2", "2");
        PhoneContent.data(resolver, raw, CommonDataKinds.Im.CONTENT_ITEM_TYPE, "data1", "ada", "data5", "3");
        PhoneContent.data(resolver, raw, CommonDataKinds.Website.CONTENT_ITEM_TYPE, "data1", "https://ada.example");
        PhoneContent.data(resolver, raw, CommonDataKinds.Event.CONTENT_ITEM_TYPE, "data1", "1815-12-10", "data2", "3");
        PhoneContent.data(resolver, raw, CommonDataKinds.Relation.CONTENT_ITEM_TYPE, "data1", "Byron", "data2", "5");
        PhoneContent.data(resolver, raw, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "data4", "St James's Square", "data7", "London", "data2", "1");
        PhoneContent.data(resolver, raw, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "data1", "Analytical Engines", "data4", "Mathematician");
        PhoneContent.data(resolver, raw, CommonDataKinds.Note.CONTENT_ITEM_TYPE, "data1", "First programmer");
        PhoneContent.data(resolver, raw, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, "data1", "Enchantress");
        PhoneContent.data(resolver, raw, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, "data1", String.valueOf(group));
    }

    private static ContentValues sms(String address, String body) {
        // Dates and flags go in as strings; both messages share the same time value.
        return PhoneContent.values("address", address, "body", body, "date", "1700000000000", "date_sent", "1700000000000", "read", "1");
    }

    private static ContentValues call(String number) {
        return PhoneContent.values("number", number, "date", "1700000000000", "duration", "42", "type", "1");
    }

    private int count(Uri uri) {
        // Counts every row at the uri and closes the cursor before returning.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /* The user's side of the screens */

    private Backup createBackup(String name) throws Exception {
        // Open the screen, press forward, grant the permissions, let loaders finish, then name the
        // file; the zip exists only after the last step.
        openCreateBackup();
        shadowOf(activity).clickMenuItem(R.id.forward);
        StandInPhone.answerPermissions(activity, true);
        idle();
        answerFileName(name);

        File zip = new File(appFolder, name + ".zip");
        // Reads only the first entry, whose name is the JSON file's name with a leading slash, and
        // parses the rest of that entry as UTF-8 JSON; an empty zip would give a null entry and
        // fail.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("/" + name + ".json", entry.getName());
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Backup.class);
        }
    }

    private void openCreateBackup() {
        activity.findViewById(R.id.createBackup).performClick();
        idle();
    }

    private void openRestoreBackup() {
        // Granting storage read and call-log write up front keeps restore from stopping to request
        // them; the SMS role is still asked for through dialogs.
        shadowOf(context).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_CALL_LOG);
        activity.findViewById(R.id.restoreBackup).performClick();
        idle();
    }

    private void answerFileName(String name) {
        // Assumes the latest dialog is the file-name dialog; anything else fails the cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fileName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pickFile(File folder, String name) {
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        // This helper treats the picker as opened at the root of external storage, so a folder one
        // level below is entered with a click first; deeper folders are not handled.
        if (!folder.equals(Environment.getExternalStorageDirectory())) {
            clickItem(list, folder.getName());
        }
        clickItem(list, name);
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        idle();
    }

    private static void clickItem(ListView list, String name) {
        Adapter adapter = list.getAdapter();
        // Linear search by file name; the first match is clicked, and a missing name fails with
        // that name in the message.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((FileListItem) adapter.getItem(i)).getFilename().equals(name)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static String dialogText() {
        // Reads the standard message view; a dialog without one fails the assertion.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    private static void idle() {
        // Runs everything queued on the main looper, including posted results and newly shown
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
