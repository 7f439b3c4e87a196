/*
 * Backs up the device's SMS, contacts, call logs and user dictionary words into a zipped JSON file
 * on external storage, then optionally deletes the backed-up content from the phone. After
 * permissions are checked and a file name is chosen, startBackupProcess walks the checked
 * categories in a fixed order, advancing the shared backupProcess state each time a stage
 * finishes. SMS and dictionary are queried directly, contacts and call logs arrive through loader
 * callbacks, and each stage fills the shared Backup object on a background task. Background work
 * reports text and percentages to a main-looper Handler that drives one shared ProgressDialog.
 * When the chain ends, finalizeBackupProcess serializes Backup with Gson, writes and zips it, and
 * offers deletion, which may first make this app the default SMS app and later hand that role
 * back.
 */
package com.elvizo.vnstudio.views.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.provider.UserDictionary;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.elvizo.vnstudio.R;
import com.elvizo.vnstudio.constants.AppConstants;
import com.elvizo.vnstudio.helpers.ContactQuery;
import com.elvizo.vnstudio.listeners.OnInterstitialAdLoadedListener;
import com.elvizo.vnstudio.managers.SharedPreferencesManager;
import com.elvizo.vnstudio.managers.ZipManager;
import com.elvizo.vnstudio.models.Backup;
import com.elvizo.vnstudio.models.Contact;
import com.elvizo.vnstudio.models.ContactModel;
import com.elvizo.vnstudio.models.Sms;
import com.elvizo.vnstudio.utils.PhoneBookUtils;
import com.elvizo.vnstudio.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Hosted by an activity that must implement OnInterstitialAdLoadedListener. The fragment is its
 * own callbacks object for the framework LoaderManager, which delivers the contacts and call-log
 * cursors to onLoadFinished.
 */
public class CreateBackupFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<Cursor> {
    private TextView usedSpace, freeSpace;
    private RoundCornerProgressBar storageProgress;
    private AdView banner;
    private TextView noMessages,noContacts,noCallLogs,noDictionary;
    private AppCompatCheckBox backupMessages,backupContacts,backupCallLogs,backupDictionary;
    private OnInterstitialAdLoadedListener adListener;

    /**
     * Shared by all backup stages and, once replaced in deleteAllContentFromPhone, by deletion;
     * the Handler updates whichever instance this field holds when a message arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Stage most recently started; startBackupProcess reads it to choose the next checked stage
     * and sets it back to Start once the chain is finished.
     */
    private BackupProcess backupProcess = BackupProcess.Start;
    /**
     * Collects each stage's list; replaced with a fresh instance at the start of every run, then
     * read both for serialization and to decide which categories may be deleted.
     */
    private Backup backup;
    /**
     * Name typed in the file-name dialog, without extension; used for the .json inside the work
     * folder and the .zip beside it, and set to null after finalizeBackupProcess has run.
     */
    private String backupFileName;
    private final String TAG=CreateBackupFragment.class.getSimpleName();

    /**
     * Stages in the order startBackupProcess visits them; Start means no stage is running.
     */
    private enum BackupProcess{
        Start,SMS,CONTACTS,CALL_LOGS,USER_DICTIONARY
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            adListener = (OnInterstitialAdLoadedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("" + activity.toString() + " must implement OnInterstitialAdLoaded");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is needed so onCreateOptionsMenu can hide the host's items and add the
        // forward action; the up arrow enabled next is disabled again in onDestroyView.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout=inflater.inflate(R.layout.fragment_backup,container,false);
        // Setting even a null click listener makes the root view clickable, so taps on empty space
        // are consumed by this layout instead of reaching views underneath it.
        layout.findViewById(R.id.parentLayout).setOnClickListener(null);
        usedSpace = layout.findViewById(R.id.usedSpace);
        freeSpace = layout.findViewById(R.id.freeSpace);
        storageProgress = layout.findViewById(R.id.storageBar);
        banner = layout.findViewById(R.id.adView);

        noMessages=layout.findViewById(R.id.tv_noSms);
        noContacts=layout.findViewById(R.id.tv_noContacts);
        noCallLogs=layout.findViewById(R.id.tv_noCallLogs);
        noDictionary=layout.findViewById(R.id.tv_noDictionary);

        backupMessages=layout.findViewById(R.id.messages);
        backupContacts=layout.findViewById(R.id.contacts);
        backupCallLogs=layout.findViewById(R.id.callLogs);
        backupDictionary=layout.findViewById(R.id.dictionary);

        backupMessages.setOnCheckedChangeListener(this);
        backupContacts.setOnCheckedChangeListener(this);
        backupCallLogs.setOnCheckedChangeListener(this);
        backupDictionary.setOnCheckedChangeListener(this);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setStorageStats();
        AdRequest adRequest = new AdRequest.Builder().build();
        banner.loadAd(adRequest);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner keeps the visibility the layout gives it until an ad loads; only a
                // successful load changes it, while a failure goes to the default handler.
                banner.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both loaders were started on the activity's LoaderManager with this fragment as
        // callbacks; destroying them here stops their results from reaching onLoadFinished after
        // this view is gone.
        getActivity().getLoaderManager().destroyLoader(AppConstants.ALL_CONTACT_QUERY_ID);
        getActivity().getLoaderManager().destroyLoader(AppConstants.ALL_CALL_LOGS_QUERY_ID);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // These items belong to the host's menu, which must already contain them because findItem
        // is used without a null check; they are hidden while this screen shows, then the forward
        // action is added.
        menu.findItem(R.id.rateUs).setVisible(false);
        menu.findItem(R.id.moreApps).setVisible(false);
        menu.findItem(R.id.privacyPolicy).setVisible(false);
        inflater.inflate(R.menu.menu_create_backup, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Up navigation simply removes this fragment; nothing of a run in progress is saved.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                break;
            case R.id.forward:
                // From Android M on, contacts, SMS, call-log write and external-storage write must
                // all be granted at runtime before a backup starts; if any is missing all four are
                // requested and the answer arrives in onRequestPermissionsResult. Earlier versions
                // grant them at install, so the backup starts directly.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if ((ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.READ_CONTACTS)==PackageManager.PERMISSION_GRANTED)&&
                            (ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.READ_SMS)==PackageManager.PERMISSION_GRANTED)
                            &&(ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_CALL_LOG)==PackageManager.PERMISSION_GRANTED)&&
                            (ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)){
                        initBackupProcess();
                    }else requestPermissions(new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                            Manifest.permission.WRITE_CALL_LOG,Manifest.permission.WRITE_EXTERNAL_STORAGE},AppConstants.REQUEST_RUNTIME_PERMISSIONS);
                }else {
                    initBackupProcess();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case AppConstants.REQUEST_RUNTIME_PERMISSIONS:
                Log.e("onRequestPermissions",""+String.valueOf(grantResults.length));
                // An empty result array means the request was interrupted, so nothing is started.
                // Otherwise a single denial among the four is enough to block the backup.
                if (grantResults.length>0){
                    boolean permissionGranted=true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i]==PackageManager.PERMISSION_DENIED){
                            permissionGranted=false;
                        }
                    }
                    if (!permissionGranted){
                        Toast.makeText(getContext(), "Please grant all permissions to create backup", Toast.LENGTH_SHORT).show();
                    }else {
                        initBackupProcess();
                    }
                }else {
                    Toast.makeText(getContext(), "Please grant permissions to create backup", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Result of the request to become the default SMS app, launched from
            // changeDefaultSmsApp. Deletion proceeds either way; on refusal the messages box is
            // unchecked first, because deleteAllContentFromPhone reads the boxes and will then
            // skip SMS, which only the default SMS app may delete.
            case AppConstants.REQUEST_PERMISSION_DEFAULT_SMS_APP:
                if (resultCode==Activity.RESULT_OK){
                    deleteAllContentFromPhone();
                }else {
                    backupMessages.setChecked(false);
                    deleteAllContentFromPhone();
                }
                break;
        }
    }

    /**
     * Prepares one run: keeps the screen on (cleared in finalizeBackupProcess's failure paths, its
     * Cancel button and at the end of deletion), builds the progress dialog without showing it,
     * since the first stage's text message shows it, then resets the stage and Backup before
     * starting the chain.
     */
    private void initializePreRequisiteAndStartBackupProcess() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setTitle("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        backupProcess=BackupProcess.Start;
        backup=new Backup();
        startBackupProcess();
    }
    /**
     * Returns false only when all five queries returned a cursor and every one of them is empty. A
     * null sent-SMS cursor returns true without checking the others, and a null cursor among the
     * other four also keeps the result true. The finally block closes each non-null cursor
     * whichever branch returns.
     */
    private boolean checkIfThereIsContentInDevice() {
        ContentResolver contentResolver=getActivity().getContentResolver();
        final String[] projection = new String[]{
                UserDictionary.Words.WORD,
                UserDictionary.Words.SHORTCUT,
                UserDictionary.Words.FREQUENCY,

        };

        // The sent and inbox folders are queried as raw URIs, so drafts and other SMS folders are
        // not counted here or anywhere in the backup.
        Cursor sentSMSCursor=contentResolver.query(Uri.parse("content://sms/sent"), null,null,null,null);
        Cursor inboxSMSCursor=contentResolver.query(Uri.parse("content://sms/inbox"), null,null,null,null);
        Cursor contactCursor=contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,null,null,null);
        Cursor callLogCursor=contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        Cursor userDictionaryCursor=contentResolver.query(UserDictionary.Words.CONTENT_URI,projection,null,null,null);

        try {
            if (sentSMSCursor != null) {
                if (sentSMSCursor.getCount()==0&& inboxSMSCursor!=null&& inboxSMSCursor.getCount()==0 && contactCursor!=null && contactCursor.getCount()==0
                        && callLogCursor!=null && callLogCursor.getCount()==0
                        && userDictionaryCursor!=null && userDictionaryCursor.getCount()==0){
                    return false;
                }
                else return true;

            }
            return  true;
        } finally {
            for (Cursor cursor : new Cursor[]{sentSMSCursor, inboxSMSCursor, contactCursor, callLogCursor, userDictionaryCursor})
                if (cursor != null) cursor.close();
        }
    }

    /**
     * Runs once permissions are in place. Each category whose source is empty is unchecked,
     * disabled and marked with its no-content label, so it cannot reach the backup chain; a null
     * cursor leaves its box as it was. Then, if the device has any content at all, at least one
     * box must still be checked before the file-name dialog opens.
     */
    private void initBackupProcess() {
        ContentResolver contentResolver=getActivity().getContentResolver();
        final String[] projection = new String[]{
                UserDictionary.Words.WORD,
                UserDictionary.Words.SHORTCUT,
                UserDictionary.Words.FREQUENCY,
        };

        Cursor sentSMSCursor=contentResolver.query(Uri.parse("content://sms/sent"), null,null,null,null);
        Cursor inboxSMSCursor=contentResolver.query(Uri.parse("content://sms/inbox"), null,null,null,null);
        Cursor contactsCursor=contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,null,null,null);
        Cursor callLogsCursor=contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        Cursor userDictionaryCursor=contentResolver.query(UserDictionary.Words.CONTENT_URI,projection,null,null,null);

        // Messages count as empty only when both folders are empty; for example 0 sent and 3 inbox
        // rows keep the box enabled.
        if (sentSMSCursor!=null && sentSMSCursor.getCount()==0 && inboxSMSCursor!=null && inboxSMSCursor.getCount()==0){
            backupMessages.setChecked(false);
            backupMessages.setEnabled(false);
            noMessages.setVisibility(View.VISIBLE);
        }if (contactsCursor!=null && contactsCursor.getCount()==0){
            backupContacts.setChecked(false);
            backupContacts.setEnabled(false);
            noContacts.setVisibility(View.VISIBLE);
        }if (callLogsCursor!=null && callLogsCursor.getCount()==0){
            backupCallLogs.setChecked(false);
            backupCallLogs.setEnabled(false);
            noCallLogs.setVisibility(View.VISIBLE);
        }if (userDictionaryCursor!=null && userDictionaryCursor.getCount()==0){
            backupDictionary.setChecked(false);
            backupDictionary.setEnabled(false);
            noDictionary.setVisibility(View.VISIBLE);
        }
        // A failure while closing is only logged, so the content check below still runs.
        try {
            if (sentSMSCursor!=null && !sentSMSCursor.isClosed())
                sentSMSCursor.close();
            if (inboxSMSCursor!=null && !inboxSMSCursor.isClosed())
                inboxSMSCursor.close();
            if (contactsCursor!=null && !contactsCursor.isClosed())
                contactsCursor.close();
            if (callLogsCursor!=null && !callLogsCursor.isClosed())
                callLogsCursor.close();
            if (userDictionaryCursor!=null && !userDictionaryCursor.isClosed())
                userDictionaryCursor.close();
        }catch (Exception exp){
            Log.e(TAG, "initBackupProcess closing cursors "+exp.getLocalizedMessage());
        }

        // checkIfThereIsContentInDevice repeats the same five queries; the no-content dialog
        // appears only when it finds all of them empty.
        if (checkIfThereIsContentInDevice()) {
            if (backupMessages.isChecked() || backupContacts.isChecked() || backupCallLogs.isChecked() || backupDictionary.isChecked()) {
                inputBackupFileName();
            } else
                Toast.makeText(getContext(), "Select contents to create backup", Toast.LENGTH_SHORT).show();
        }else{
            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.please_confirm);
            builder.setMessage("\nThere is no content found on your device to backup.");
            builder.setPositiveButton("Ok",null);
            builder.show();
        }
    }

    /**
     * Asks for the backup name, prefilled with the current date-time from Utility. A blank name
     * shows a toast and closes the dialog without retry. A name whose .zip already exists in the
     * app folder shows an alert whose Ok reopens this dialog, so the user loops until a free name
     * is entered or a dialog is cancelled. Only a free, non-blank name starts the backup.
     */
    private void inputBackupFileName() {
        View view= LayoutInflater.from(getContext()).inflate(R.layout.dialog_backup_file_name,null,false);
        final EditText fileName=view.findViewById(R.id.fileName);
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setTitle("Please confirm");
        fileName.setText(Utility.getCurrentDateTime());
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backupFileName=fileName.getText().toString();
                // Trimming is used only for the emptiness test; the untrimmed text is the stored
                // name, so " notes " passes and is checked and saved as " notes .zip".
                if (backupFileName.trim().length()>0) {

                    String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // The app folder is the external storage root plus the app name;
                    // finalizeBackupProcess writes the zip into this same folder, which is why the
                    // duplicate check looks here.
                    File folder=new File(externalStorageDir+"/"+getString(R.string.app_name));
                    if (!folder.exists()){
                        folder.mkdir();
                    }
                    File[] files=folder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".zip");
                        }
                    });
                    if (files.length>=0){
                        for (File eachFile:files) {
                            // The comparison is exact and case-sensitive: with backup.zip present,
                            // "backup" is rejected but "Backup" passes this check.
                            if (eachFile.getName().equals(backupFileName+".zip")){
                                AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                                builder.setTitle("Alert");
                                builder.setMessage("\nA file with the same name already exists, change the name of the Backup file.");
                                builder.setNegativeButton("Cancel",null);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        inputBackupFileName();
                                    }
                                });
                                builder.show();
                                return;
                            }
                        }
                    }

                    // Reached only when no existing zip matched, because a match returns from the
                    // listener above.
                    initializePreRequisiteAndStartBackupProcess();
                }
                else
                    Toast.makeText(getContext(), "Enter a valid backup file name", Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton("Cancel",null);
        builder.show();
    }

    /**
     * Shows used and free storage text and fills the bar with the used share. Each value is read
     * as the number before its first space, scaled by its unit text: GB is multiplied by 1000, KB
     * divided by 1000, anything else kept as is. Used "20 GB" and free "12000 MB" give 20000 and
     * 12000, so 20000 / 32000 * 100 = 62.5 percent. If either number fails to parse, the bar is
     * left unchanged.
     */
    private void setStorageStats() {
        String usedSpaceValue=Utility.totalUsedSpace(getContext());
        String freeSpaceValue=Utility.totalFreeSpace(getContext());
        if (AppConstants.DEBUG_MODE) {
            Log.e("Total used space", "" + usedSpaceValue);
            Log.e("Total free space", "" + freeSpaceValue);
        }
        this.usedSpace.setText("Used : "+usedSpaceValue);
        this.freeSpace.setText("Free : "+freeSpaceValue);

        float usedSpace=0, freeSpace=0;
        boolean flag=true;
        try {
            // split(" ")[0] takes the text before the first space; a value with no space is parsed
            // whole, and a non-numeric token lands in the catch below.
            usedSpace = Float.parseFloat(usedSpaceValue.split(" ")[0]);
            if (usedSpaceValue.contains("GB")){
                usedSpace*=1000;
            }else if (usedSpaceValue.contains("KB")){
                usedSpace=usedSpace/1000;
            }
        }catch (NumberFormatException exp){
            flag=false;
            Log.e(TAG, "setStorageStats totalUsedSpace: "+exp.getLocalizedMessage());
        }
        try {
            freeSpace = Float.parseFloat(freeSpaceValue.split(" ")[0]);
            if (freeSpaceValue.contains("GB")){
                freeSpace*=1000;
            }else if (freeSpaceValue.contains("KB")){
                freeSpace=freeSpace/1000;
            }
        }catch (NumberFormatException exp){
            flag=false;
            Log.e(TAG, "setStorageStats totalFreeSpace: "+exp.getLocalizedMessage());
        }
        if (flag) {
            float percent=(usedSpace/(usedSpace+freeSpace)*100);
            Log.e(TAG, "setStorageStats: "+percent+"   "+usedSpace+"  "+freeSpace);
            storageProgress.setProgress(percent);
        }
    }


    /**
     * Starts the next checked stage after the one in backupProcess, visiting SMS, contacts, call
     * logs and dictionary in that order. Each stage calls back here when it ends, synchronously
     * when its source is empty or from onPostExecute otherwise, so the calls form one chain per
     * run. Contacts and call logs begin by restarting a loader whose onLoadFinished does the work.
     * With no later box checked, state returns to Start and finalizeBackupProcess runs; for
     * example, contacts plus dictionary gives Start, CONTACTS, USER_DICTIONARY, then finalize.
     */
    private void startBackupProcess(){
        if (backupProcess==BackupProcess.Start){
            if (backupMessages.isChecked()){
                backupProcess=BackupProcess.SMS;
                backupMessages();
            }else if (backupContacts.isChecked()){
                backupProcess=BackupProcess.CONTACTS;
                // restartLoader starts a fresh query every time instead of handing back a result
                // an earlier run received and closed.
                getActivity().getLoaderManager().restartLoader(AppConstants.ALL_CONTACT_QUERY_ID, null, this);
            }else if (backupCallLogs.isChecked()){
                backupProcess=BackupProcess.CALL_LOGS;
                getActivity().getLoaderManager().restartLoader(AppConstants.ALL_CALL_LOGS_QUERY_ID, null, this);
            }else if (backupDictionary.isChecked()){
                backupProcess=BackupProcess.USER_DICTIONARY;
                backupDictionary();
            }else {
                backupProcess=BackupProcess.Start;
                finalizeBackupProcess();
            }
        }else if (backupProcess==BackupProcess.SMS){
            if (backupContacts.isChecked()){
                backupProcess=BackupProcess.CONTACTS;
                getActivity().getLoaderManager().restartLoader(AppConstants.ALL_CONTACT_QUERY_ID, null, this);
            }else if (backupCallLogs.isChecked()){
                backupProcess=BackupProcess.CALL_LOGS;
                getActivity().getLoaderManager().restartLoader(AppConstants.ALL_CALL_LOGS_QUERY_ID, null, this);
            }else if (backupDictionary.isChecked()){
                backupProcess=BackupProcess.USER_DICTIONARY;
                backupDictionary();
            }else {
                backupProcess=BackupProcess.Start;
                finalizeBackupProcess();
            }
        }else if (backupProcess==BackupProcess.CONTACTS){
            if (backupCallLogs.isChecked()){
                backupProcess=BackupProcess.CALL_LOGS;
                getActivity().getLoaderManager().restartLoader(AppConstants.ALL_CALL_LOGS_QUERY_ID, null, this);
            }else if (backupDictionary.isChecked()){
                backupProcess=BackupProcess.USER_DICTIONARY;
                backupDictionary();
            }else {
                backupProcess=BackupProcess.Start;
                finalizeBackupProcess();
            }
        }else if (backupProcess==BackupProcess.CALL_LOGS){
            if (backupDictionary.isChecked()) {
                backupProcess = BackupProcess.USER_DICTIONARY;
                backupDictionary();
            }else {
                backupProcess=BackupProcess.Start;
                finalizeBackupProcess();
            }
        }else if (backupProcess==BackupProcess.USER_DICTIONARY){
            // The dictionary is the last stage, so finishing it always leads to finalizing.
            backupProcess=BackupProcess.Start;
            finalizeBackupProcess();
        }
    }

    /*Backup Processes*/
    private void backupMessages(){
        // Both folders are queried on the calling thread before any background work, so the empty
        // case can continue the chain immediately.
        final Cursor sentSMSCursor=getActivity().getContentResolver().query(Uri.parse("content://sms/sent"), null,null,null,null);
        final Cursor inboxSMSCursor=getActivity().getContentResolver().query(Uri.parse("content://sms/inbox"), null,null,null,null);

        // Empty case: an empty list is stored so later reads of getMessages().size() see zero,
        // both cursors are closed and the chain moves on at once.
        if (sentSMSCursor.getCount()==0&&inboxSMSCursor.getCount()==0){
            sentSMSCursor.close();
            inboxSMSCursor.close();
            backup.setMessages(new ArrayList<Sms>());
            if (AppConstants.DEBUG_MODE)
                Log.e("backupMessages()","No messages found to create SMS Backup");
            startBackupProcess();
        }else {
            // Otherwise the rows are copied on a background thread; the task closes each cursor
            // once it has been read.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // This text message also shows the progress dialog, since the Handler calls
                    // show() for every text update.
                    handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Creating SMS backup. It may take several minutes. To create the backup properly don't press home button or close the application.").sendToTarget();
                    ArrayList<Sms> smsList = new ArrayList<Sms>();
        /**************************************************Inbox***************************************************/
                    String[] inboxArray = new String[]{"address", "date", "date_sent", "type", "body", "read", "service_center"};
                    if (inboxSMSCursor.moveToFirst()) {
                        do {
                            Sms sms = new Sms();

                            // Columns are looked up by name from the array above for each row, and
                            // every value is read as a string whatever its stored type.
                            String address = inboxSMSCursor.getString(inboxSMSCursor.getColumnIndex(inboxArray[0]));
                            String date = inboxSMSCursor.getString(inboxSMSCursor.getColumnIndex(inboxArray[1]));
                            String dateSend = inboxSMSCursor.getString(inboxSMSCursor.getColumnIndex(inboxArray[2]));
                            String type = inboxSMSCursor.getString(inboxSMSCursor.getColumnIndex(inboxArray[3]));
                            String body = inboxSMSCursor.getString(inboxSMSCursor.getColumnIndex(inboxArray[4]));
                            String read = inboxSMSCursor.getString(inboxSMSCursor.getColumnIndex(inboxArray[5]));
                            String serviceCenter = inboxSMSCursor.getString(inboxSMSCursor.getColumnIndex(inboxArray[6]));

                            sms.setAddress(address);
                            sms.setDate(date);
                            sms.setDateSend(dateSend);
                            sms.setType(type);
                            sms.setBody(body);
                            sms.setRead(read);
                            sms.setService_center(serviceCenter);
                            smsList.add(sms);

                            // Inbox fills the first half of the bar as position / count * 50,
                            // truncated: with 200 inbox rows, row 100 reports 25 and the last row,
                            // position 199, reports 49.
                            int progressPercent = (int) (((double) inboxSMSCursor.getPosition()/ (double) inboxSMSCursor.getCount()) * 50);
                            handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, progressPercent).sendToTarget();
                            if (AppConstants.DEBUG_MODE) {
                                Log.e("Inbox Address", "" + sms.getAddress());
                                Log.e("Inbox Date", "" + sms.getDate());
                                Log.e("Inbox Type", "" + sms.getType());
                                Log.e("Inbox Body", "" + sms.getBody());
                                Log.e("Inbox Read", "" + sms.getRead());
                                Log.e("Inbox Service Center", "" + sms.getService_center());
                            }
                        } while (inboxSMSCursor.moveToNext());
                    }
                    inboxSMSCursor.close();

         /**************************************************Sent***************************************************/
                    String[] sentArray = new String[]{"address", "date", "date_sent", "type", "body", "read", "service_center"};
                    if (sentSMSCursor.moveToFirst()) {
                        do {
                            Sms sms = new Sms();

                            String address = sentSMSCursor.getString(sentSMSCursor.getColumnIndex(sentArray[0]));
                            String date = sentSMSCursor.getString(sentSMSCursor.getColumnIndex(sentArray[1]));
                            String dateSend = sentSMSCursor.getString(sentSMSCursor.getColumnIndex(sentArray[2]));
                            String type = sentSMSCursor.getString(sentSMSCursor.getColumnIndex(sentArray[3]));
                            String body = sentSMSCursor.getString(sentSMSCursor.getColumnIndex(sentArray[4]));
                            String read = sentSMSCursor.getString(sentSMSCursor.getColumnIndex(sentArray[5]));
                            String serviceCenter = sentSMSCursor.getString(sentSMSCursor.getColumnIndex(sentArray[6]));

                            sms.setAddress(address);
                            sms.setDate(date);
                            sms.setDateSend(dateSend);
                            sms.setType(type);
                            sms.setBody(body);
                            sms.setRead(read);
                            sms.setService_center(serviceCenter);
                            smsList.add(sms);

                            int progressPercent = (int) (((double) sentSMSCursor.getPosition() / (double) sentSMSCursor.getCount()) * 50);
                            // Sent rows fill the second half by adding 50: with 40 sent rows,
                            // position 20 reports 75 and the last row, position 39, reports 98.
                            handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, progressPercent + 50).sendToTarget();

                            if (AppConstants.DEBUG_MODE) {
                                Log.e("Sent Address", "" + sms.getAddress());
                                Log.e("Sent Date", "" + sms.getDate());
                                Log.e("Sent Type", "" + sms.getType());
                                Log.e("Sent Body", "" + sms.getBody());
                                Log.e("Sent Read", "" + sms.getRead());
                                Log.e("Sent Service Center", "" + sms.getService_center());
                            }
                        } while (sentSMSCursor.moveToNext());
                    }
                    sentSMSCursor.close();
                    // The list holds inbox messages first, then sent ones, each in its cursor's
                    // order.
                    backup.setMessages(smsList);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Dismissing hides the dialog between stages; the next stage's first text
                    // message shows it again.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    startBackupProcess();
                }
            }.execute();
        }
    }
    /**
     * Copies contact rows from the loader's cursor on a background thread, reading columns by
     * position (0 id, 1 lookup key, 2 display name, 3 photo, 4 raw contact id), so ContactQuery's
     * projection must keep that order. Phone numbers and the remaining details come from
     * PhoneBookUtils per contact, and the cursor is closed once iteration ends.
     */
    private void backupContacts(final Cursor cursor){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Creating Contacts backup. It may take several minutes. To create the backup properly don't press home button or close the application.").sendToTarget();
                Log.e("doInBackground: ", "contacts backup "+String.valueOf(cursor.getPosition())+"   "+String.valueOf(cursor.getCount()));
                ArrayList<Contact> contactsList=new ArrayList<Contact>();
                // moveToNext walks on from the cursor's current position; the isClosed test stops
                // the loop at once if the cursor is already closed, leaving an empty list.
                while (!cursor.isClosed()&&cursor.moveToNext()){
                    ContactModel contactModel=new ContactModel();
                    contactModel.setId(cursor.getInt(0));
                    contactModel.setDisplayName(cursor.getString(2));
                    contactModel.setLookup(cursor.getString(1));
                    contactModel.setDisplayPhoto(cursor.getString(3));
                    contactModel.setRawContactId(cursor.getInt(4));
                    contactModel.setPhoneNumberList(PhoneBookUtils.getPhoneNumbersList(contactModel.getId()));
                    contactModel.setInternationalised(false);
                    // The stored entry is the Contact built by getCompleteContactDetails, with the
                    // ContactModel read from this row attached to it.
                    Contact contact=PhoneBookUtils.getCompleteContactDetails(contactModel.getId(),AppConstants.context);
                    contact.setContactModel(contactModel);
                    contactsList.add(contact);

                        // Position is read after the row is copied, so n contacts report 0 up to
                        // (n-1)/n*100; with 8 contacts the last row reports 87.
                        int progressPercent = (int) (((double) cursor.getPosition() / (double) cursor.getCount()) * 100);
                        handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, progressPercent).sendToTarget();

                }
                cursor.close();
                backup.setContacts(contactsList);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                startBackupProcess();
            }
        }.execute();
    }
    /**
     * Copies each call-log row into the app's own CallLog model on a background thread, keeping
     * number, type, duration and date as strings.
     */
    private void backupCallLogs(final Cursor callLogCursor){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Creating Call Logs backup. It may take several minutes. To create the backup properly don't press home button or close the application.").sendToTarget();
                // Column indexes are resolved once per cursor instead of per row; the loader's
                // query asks for every column, so these names are present in its result.
                int INDEX_TYPE = callLogCursor.getColumnIndex(CallLog.Calls.TYPE);
                int INDEX_DATE = callLogCursor.getColumnIndex(CallLog.Calls.DATE);
                int INDEX_NUMBER = callLogCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int INDEX_DURATION=callLogCursor.getColumnIndex(CallLog.Calls.DURATION);
                ArrayList<com.elvizo.vnstudio.models.CallLog> callLogsList=new ArrayList<com.elvizo.vnstudio.models.CallLog>();
                if(callLogCursor.moveToFirst()){
                    do{
                        com.elvizo.vnstudio.models.CallLog callLog=new com.elvizo.vnstudio.models.CallLog();
                        callLog.setNumber(callLogCursor.getString(INDEX_NUMBER));
                        callLog.setCallType(callLogCursor.getString(INDEX_TYPE));
                        callLog.setDuration(callLogCursor.getString(INDEX_DURATION));
                        callLog.setDate(callLogCursor.getString(INDEX_DATE));
                        callLogsList.add(callLog);

                        int progressPercent = (int) (((double) callLogCursor.getPosition() / (double) callLogCursor.getCount()) * 100);
                        handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, progressPercent).sendToTarget();

                    }while(callLogCursor.moveToNext());
                }
                callLogCursor.close();
                backup.setCallLogs(callLogsList);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                startBackupProcess();
            }
        }.execute();
    }
    /**
     * Reads the user dictionary with a three-column projection, so positions 0, 1 and 2 below are
     * word, shortcut and frequency. Unlike the SMS stage, only a null cursor takes the shortcut:
     * an empty cursor still runs the background task, whose loop is skipped and which stores an
     * empty list.
     */
    private void backupDictionary(){
        final String[] projection = new String[]{
                UserDictionary.Words.WORD,
                UserDictionary.Words.SHORTCUT,
                UserDictionary.Words.FREQUENCY,

        };
        final Cursor cursor=getActivity().getContentResolver().query(UserDictionary.Words.CONTENT_URI,projection,null,null,null);
        if(cursor==null){
            backup.setDictionary(new ArrayList<com.elvizo.vnstudio.models.UserDictionary>());
            if (AppConstants.DEBUG_MODE)
                Log.e("backupDictionary()","No words found in dictionary to create User Dictionary Backup");
            startBackupProcess();
        }else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Creating Dictionary backup. It may take several minutes. To create the backup properly don't press home button or close the application.").sendToTarget();
                    ArrayList<com.elvizo.vnstudio.models.UserDictionary> userDictionariesList = new ArrayList<com.elvizo.vnstudio.models.UserDictionary>();
                    if (cursor.moveToFirst()) {
                        do {
                            com.elvizo.vnstudio.models.UserDictionary userDictionary = new com.elvizo.vnstudio.models.UserDictionary();
                            String word = cursor.getString(0);
                            String shortcut = cursor.getString(1);
                            String frequency = cursor.getString(2);

                            userDictionary.setWord(word);
                            userDictionary.setShortcut(shortcut);
                            userDictionary.setFrequency(frequency);
                            userDictionariesList.add(userDictionary);

                            // Same truncated position / count * 100 scale as the other stages; a
                            // single word reports 0.
                            int progressPercent = (int) (((double) cursor.getPosition()  / (double) cursor.getCount() ) * 100);
                            handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, progressPercent).sendToTarget();

                            if (AppConstants.DEBUG_MODE) {
                                Log.e("Word", "" + userDictionary.getWord());
                                Log.e("Shortcut", "" + userDictionary.getShortcut());
                                Log.e("Frequency", "" + userDictionary.getFrequency());
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                    backup.setDictionary(userDictionariesList);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    startBackupProcess();
                }
            }.execute();
        }
    }

    /**
     * Writes Backup as pretty-printed JSON to Backup/<name>.json under the app folder, zips that
     * Backup folder into <name>.zip in the app folder through ZipManager, then deletes the
     * folder's files and the folder itself, leaving only the zip. A false return from zip becomes
     * an IOException so it shares the failure path: screen flag cleared, error logged and a toast.
     * On success the user is asked whether to delete the backed-up content.
     */
    private void finalizeBackupProcess() {
        Gson gson= new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(backup);
        String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder=new File(externalStorageDir+"/"+getString(R.string.app_name));
        if (!folder.exists()){
            folder.mkdir();
        }

        File backupFolder=new File(folder.getAbsolutePath()+"/Backup/");
        if (!backupFolder.exists()){
            backupFolder.mkdir();
        }

        File backupFile=new File(backupFolder,backupFileName+".json");
        if(backupFile!=null){
            try {
                FileOutputStream fOut = new FileOutputStream(backupFile);
                try {
                    // String.getBytes() here uses the platform default charset for the JSON text.
                    fOut.write(json.getBytes());
                } finally {
                    fOut.close();
                }

                if (ZipManager.getInstance().zip(backupFolder.getAbsolutePath(),folder.getAbsolutePath()+"/",backupFileName+".zip",false)) {
                    if (AppConstants.DEBUG_MODE)
                        Toast.makeText(getContext(),"Backup exported successfully", Toast.LENGTH_SHORT).show();
                    // Cleanup runs only after a successful zip, so after a failure the JSON file
                    // stays in the Backup folder.
                    File[] deleteFiles=backupFolder.listFiles();
                    for (int i=0;i<deleteFiles.length;i++){
                        deleteFiles[i].delete();
                    }
                    backupFolder.delete();
                } else throw new IOException("The backup zip was not written");

                // Ad display is left to the host activity through the listener; it is called again
                // from both buttons of the prompt below.
                adListener.showInterstitialIfLoaded();
                AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                builder.setTitle("Please confirm");
                builder.setMessage("Backup is successfully created at the specified location. Do you want to remove all the content from your phone which has been backed up?");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        getActivity().getSupportFragmentManager().beginTransaction().remove(CreateBackupFragment.this).commit();
                        adListener.showInterstitialIfLoaded();
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adListener.showInterstitialIfLoaded();
                        // SMS deletion needs the default-SMS role, so that detour is taken only
                        // when messages were backed up and their box is still checked; otherwise
                        // deletion starts directly.
                        if (backup.getMessages().size() > 0 && backupMessages.isChecked()) {
                            changeDefaultSmsApp();
                        } else {
                            deleteAllContentFromPhone();
                        }
                    }
                });
                builder.show();
            }catch (FileNotFoundException ex){
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e("createBackup()", "File not found: " + ex.getMessage());
                Toast.makeText(getContext(), "Backup could not be created", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e("createBackup()", "Error accessing file: "+e.getMessage());
                Toast.makeText(getContext(), "Backup could not be created", Toast.LENGTH_LONG).show();
            }
            // Cleared after both success and failure, so each run takes its name from the dialog
            // again.
            backupFileName=null;

        }
    }

    /* Call Logs and Contacts */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Two loader ids are known: contacts use ContactQuery's URI, projection, selection and
        // sort order, while call logs query every column of CallLog.Calls with no filter or order.
        // Any other id gets null.
        if (id == AppConstants.ALL_CONTACT_QUERY_ID) {
            // Returns a new CursorLoader for queries on the Contacts table.
            return new CursorLoader(
                    getContext(),

                    ContactQuery.Contacts.CONTENT_URI,

                    // Specifies the columns to return
                    ContactQuery.Contacts.PROJECTION,
                    // Defines the selection clause
                    ContactQuery.Contacts.SELECTION,
                    // No selection arguments
                    null,
                    // Sort order
                    ContactQuery.Contacts.SORT_ORDER
            );
        }else if (id == AppConstants.ALL_CALL_LOGS_QUERY_ID) {
            // Returns a new CursorLoader for queries on the Call Logs table, which
            // retrieves call logs.
            return new CursorLoader(getContext(), CallLog.Calls.CONTENT_URI, null, null,null, null);
        }
        return null;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // For each loader an empty open cursor is closed, an empty list is stored and the chain
        // moves on at once; any other non-null cursor is handed to the matching background copy,
        // which closes it.
        if (loader.getId() == AppConstants.ALL_CONTACT_QUERY_ID) {
            if (data != null) {
                if(!data.isClosed() && data.getCount()==0){
                    backup.setContacts(new ArrayList<Contact>());
                    if (AppConstants.DEBUG_MODE)
                        Log.e("onLoadFinished","Contacts not found to create Contacts Backup");
                    data.close();
                    startBackupProcess();
                }else{
                    backupContacts(data);
                }
            }
        }
        else if(loader.getId() == AppConstants.ALL_CALL_LOGS_QUERY_ID){
            if (data != null){
                if (!data.isClosed() && data.getCount()==0){
                    backup.setCallLogs(new ArrayList<com.elvizo.vnstudio.models.CallLog>());
                    if (AppConstants.DEBUG_MODE)
                        Log.e("onLoadFinished","Call Logs not found to create Call Logs Backup");
                    data.close();
                    startBackupProcess();
                }else{
                    backupCallLogs(data);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /* Delete Content From Device */

    private void changeDefaultSmsApp() {
        // Before KitKat any app may delete SMS, so deletion starts at once. From KitKat the app
        // must hold the default SMS role; if it does not, the user is asked, and on Yes the system
        // change-default screen opens and its answer comes back to onActivityResult. Choosing No
        // only closes the prompt, so nothing is deleted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            deleteAllContentFromPhone();
        }
        else{
            String defaultSmsApp=Telephony.Sms.getDefaultSmsPackage(getContext());
            if(!defaultSmsApp.equals(getActivity().getPackageName())){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder
                        .setMessage("To delete your SMS make " + getString(R.string.app_name) + " the default SMS app. "
                                + "Do you want to set it as default?")
                        .setCancelable(false)
                        .setTitle("Please confirm")
                        .setNegativeButton("No",null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.KITKAT)
                            public void onClick(DialogInterface dialog, int id) {
                                // this continues the delete SMS process
                                Intent intent =
                                        new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                                        getActivity().getPackageName());
                                startActivityForResult(intent, AppConstants.REQUEST_PERMISSION_DEFAULT_SMS_APP);
                                // Read right after the request is launched, before the user has
                                // answered it, so it stores the package that was default before
                                // the switch; deleteAllContentFromPhone hands the role back to
                                // that package.
                                SharedPreferencesManager.getInstance().setString(AppConstants.DEFAULT_SMS_APP,Telephony.Sms.getDefaultSmsPackage(getContext()));
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }else{
                // When the app already holds the role, messages are unchecked before deleting, so
                // deleteAllContentFromPhone skips the SMS step.
                backupMessages.setChecked(false);
                deleteAllContentFromPhone();
            }
        }
    }
    /**
     * Checkbox states are copied on the UI thread before the task starts, because doInBackground
     * must not touch views. A category is deleted only if its box was checked and its list in the
     * backup has entries. A fresh progress dialog is built in onPreExecute since the backup one
     * was dismissed. Afterwards, if this app is the default SMS app, the role is offered back to
     * the package saved in changeDefaultSmsApp, and the final Ok removes this fragment.
     */
    private void deleteAllContentFromPhone(){
        final boolean isBackupContactsChecked=backupContacts.isChecked(),
                isBackupMessagesChecked=backupMessages.isChecked(),
                isBackupCallLogsChecked=backupCallLogs.isChecked(),
                isBackupDictionaryChecked=backupDictionary.isChecked();
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog=new ProgressDialog(getContext());
                progressDialog.setCancelable(false);
                progressDialog.setMax(100);
                progressDialog.setMessage("");
                progressDialog.setTitle("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
            }
            @Override
            protected Void doInBackground(Void... params) {
                // Deletion order is SMS, contacts, call logs, dictionary; each helper posts its
                // own text and progress to the Handler.
                if (backup.getMessages().size()>0&&isBackupMessagesChecked)
                    deleteAllMessages();
                if (backup.getContacts().size()>0&&isBackupContactsChecked)
                    deleteAllContacts();
                if (backup.getCallLogs().size()>0&&isBackupCallLogsChecked)
                    deleteAllCallLogs();
                if (backup.getDictionary().size()>0&&isBackupDictionaryChecked)
                    deleteAllDictionary();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // getDefaultSmsPackage exists only from KitKat on, hence the version check before
                // handing the role back.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    if (Telephony.Sms.getDefaultSmsPackage(getContext()).equals(getActivity().getPackageName())) {
                        Intent intent =
                                new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                                SharedPreferencesManager.getInstance().getString(AppConstants.DEFAULT_SMS_APP));
                        startActivity(intent);
                    }
                }

                adListener.showInterstitialIfLoaded();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                builder.setTitle("Please confirm");
                builder.setCancelable(false);
                builder.setMessage("Content has been deleted from your phone.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(CreateBackupFragment.this).commit();
                    }
                });
                builder.show();
            }
        }.execute();
    }
    private void deleteAllMessages(){
        handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Deleting SMS. It may take several minutes. To delete the content properly don't press home button or close the application.").sendToTarget();
        Uri uri=Uri.parse("content://sms/sent");
        Uri uriInbox=Uri.parse("content://sms/inbox");
        Cursor c = getActivity().getContentResolver().query(uri, null, null ,null, null);
        Cursor cInbox=getActivity().getContentResolver().query(uriInbox, null, null ,null, null);

        /**************************************************Inbox***************************************************/
        if (cInbox!=null&&cInbox.getCount()>0) {
            while (cInbox.moveToNext()) {
                try {
                    int progressPercent = (int) (((double) cInbox.getPosition() / (double) cInbox.getCount()) * 50);
                    handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, progressPercent).sendToTarget();
                    String pid = cInbox.getString(0);
                    String uriSMSURI = "content://sms/"+pid;
                    getActivity().getContentResolver().delete(Uri.parse(uriSMSURI), null, null);
                }catch (Exception ex) {
                }
            }
        }
        /**************************************************Sent***************************************************/
        if (c!=null&&c.getCount()>0) {
            while (c.moveToNext()) {
                try {
                    int progressPercent = (int) (((double) c.getPosition() / (double) c.getCount()) * 50);
                    handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, progressPercent).sendToTarget();
                    String pid = c.getString( 0 );
                    String smsUri = "content://sms/"+pid;
                    getActivity().getContentResolver().delete(Uri.parse(smsUri), null, null);
                } catch (Exception ex) {
                }
            }
        }
        if (c!=null) c.close();
        if (cInbox!=null) cInbox.close();
    }
    /**
     * Deletes every contact currently in ContactsContract through its lookup URI. Progress divides
     * the cursor position by the size of the backup's contact list, not the cursor's count: with
     * 80 backed-up contacts, position 40 reports 50.
     */
    private void deleteAllContacts(){
        handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Deleting contacts. It may take several minutes. To delete the content properly don't press home button or close the application.").sendToTarget();
        ContentResolver contentResolver=getActivity().getContentResolver();
        Cursor cursor=contentResolver.query(ContactsContract.Contacts.CONTENT_URI,null,null,null,null);
        while(cursor.moveToNext()){
            String lookUp=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            Uri uri=Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookUp);
            int progressPercent = (int) (((double) cursor.getPosition() / (double) backup.getContacts().size()) * 100);
            handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, progressPercent).sendToTarget();
            contentResolver.delete(uri, null, null);
        }
        cursor.close();
    }
    /**
     * Deletes call-log rows by number, once per backed-up entry; a number shared by several
     * entries loses all its rows on the first pass and matches nothing afterwards. The loop stops
     * as soon as WRITE_CALL_LOG is no longer granted. Progress is position / size * 100, so
     * position 2 of 12 reports 16.
     */
    private void deleteAllCallLogs(){
        FragmentActivity activity=getActivity();
        handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Deleting call logs. It may take several minutes. To delete the content properly don't press home button or close the application.").sendToTarget();
        for(int position=0;position<backup.getCallLogs().size();position++){
            int progressPercent = (int) (((double) position / (double) backup.getCallLogs().size()) * 100);
            handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, progressPercent).sendToTarget();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                break;
            }
            activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{backup.getCallLogs().get(position).getNumber()});
        }
    }
    /**
     * Deletes dictionary rows by word for each backed-up entry, so every row with that word goes,
     * whatever its shortcut or frequency.
     */
    private void deleteAllDictionary(){
        FragmentActivity activity=getActivity();
        handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Deleting user dictionary. It may take several minutes. To delete the content properly don't press home button or close the application.").sendToTarget();
        for (int position=0;position<backup.getDictionary().size();position++){
            int progressPercent = (int) (((double) position / (double) backup.getDictionary().size()) * 100);
            handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, progressPercent).sendToTarget();
            activity.getContentResolver().delete(UserDictionary.Words.CONTENT_URI,"word=?",new String[] {backup.getDictionary().get(position).getWord()});
        }
    }

    /*Progress Handler*/
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper so background tasks can update the dialog: text messages set
            // the message and show the dialog, numeric messages set the progress value on the
            // current progressDialog.
            switch (msg.what){
                case AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG:
                    progressDialog.setMessage(msg.obj.toString());
                    // Calling show() on every text update is what brings the dialog back for each
                    // stage after the previous stage dismissed it.
                    progressDialog.show();
                    break;
                case AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG:
                    // The cast unboxes an Integer; the int percentages posted by the tasks are
                    // autoboxed to Integer when passed to obtainMessage.
                    int progress=(int)msg.obj;
                    progressDialog.setProgress(progress);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

}
