/*
 * Restores a backup archive into the device's SMS, contacts, call log and user dictionary stores.
 * The user picks a zip file; it is unzipped into an "Unzipped" folder under the external storage
 * root, and the first extracted file is parsed as JSON into the shared backup field. Cards are
 * then shown for each non-empty category, and after a confirmation dialog an AsyncTask writes the
 * checked categories on a worker thread. Those loops post their text and percent to a main-looper
 * Handler, which updates the ProgressDialog. Restoring SMS first makes this app the default SMS
 * app, saving the previous default so that onPostExecute can hand it back.
 */
package com.elvizo.vnstudio.views.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Telephony;
import android.provider.UserDictionary;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.elvizo.vnstudio.R;
import com.elvizo.vnstudio.constants.AppConstants;
import com.elvizo.vnstudio.listeners.OnInterstitialAdLoadedListener;
import com.elvizo.vnstudio.managers.SharedPreferencesManager;
import com.elvizo.vnstudio.managers.ZipManager;
import com.elvizo.vnstudio.models.Backup;
import com.elvizo.vnstudio.utils.PhoneBookUtils;
import com.elvizo.vnstudio.utils.Utility;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * A Fragment that also serves as the click listener for its restoreFromFile button. The backup
 * field, the four checkboxes and the handler tie together its import, confirmation and background
 * restore steps.
 */
public class RestoreBackupFragment extends Fragment implements View.OnClickListener {

    private final String TAG = RestoreBackupFragment.class.getSimpleName();

    /**
     * These are hidden in onCreateView. importBackup shows only the cards whose category in the
     * parsed backup has at least one entry.
     */
    private CardView cardSms, cardContacts, cardCallLogs, cardDictionary;
    private TextView usedSpace, freeSpace;

    /**
     * These are read twice: on the main thread to decide which path to take, and once more when
     * Proceed is tapped, where their states are copied into final locals for the background task.
     * onActivityResult unchecks restoreMessages when the user refuses the default SMS switch.
     */
    private AppCompatCheckBox restoreMessages, restoreContacts, restoreCallLogs, restoreDictionary;

    /**
     * The percentage of used storage, as computed by setStorageStats from the used and free
     * strings.
     */
    private RoundCornerProgressBar storageProgress;
    /**
     * This stays visible so the picker can be reopened, and it is hidden once a parsed backup has
     * at least one entry in any category.
     */
    private Button restoreFromFile;

    /**
     * This stays null until a picked file parses as JSON. initRestoreProcess treats null as "no
     * file chosen yet", and every restore loop reads its lists from here.
     */
    private Backup backup;

    private AdView banner;
    /**
     * This is the host activity cast in onAttach. restoreBackup calls it once when Proceed is
     * tapped and again when the task finishes.
     */
    private OnInterstitialAdLoadedListener adListener;

    /**
     * It is created in onPreExecute, and the handler then writes to it. It must exist before any
     * handler message is processed.
     */
    private ProgressDialog progressDialog;

    /**
     * It is bound to the main looper so that the restore loops, which run in doInBackground, can
     * change the dialog without touching views off the UI thread.
     */
    private Handler handler;

    public RestoreBackupFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            adListener = (OnInterstitialAdLoadedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnInterstitialAdLoaded");
        }
    }

    /**
     * The home-up arrow enabled here is turned off again in onDestroyView. Pressing it is handled
     * in onOptionsItemSelected by removing this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is needed for onCreateOptionsMenu to be called, where the rate and more-apps items
        // are hidden and the forward item that starts the restore is added.
        setHasOptionsMenu(true);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager adds it to the
        // container.
        View view = inflater.inflate(R.layout.fragment_backup, container, false);

        // Setting even a null listener makes the root clickable. Touches on empty areas are
        // therefore consumed by this fragment instead of reaching views behind it.
        view.findViewById(R.id.parentLayout).setOnClickListener(null);

        usedSpace = view.findViewById(R.id.usedSpace);
        freeSpace = view.findViewById(R.id.freeSpace);

        restoreFromFile = view.findViewById(R.id.restoreFromFile);

        storageProgress = view.findViewById(R.id.storageBar);

        banner = view.findViewById(R.id.adView);

        cardSms = view.findViewById(R.id.cardSms);
        cardContacts = view.findViewById(R.id.cardContacts);
        cardCallLogs = view.findViewById(R.id.cardCallLogs);
        cardDictionary = view.findViewById(R.id.cardDictionary);

        restoreMessages = view.findViewById(R.id.messages);
        restoreContacts = view.findViewById(R.id.contacts);
        restoreCallLogs = view.findViewById(R.id.callLogs);
        restoreDictionary = view.findViewById(R.id.dictionary);

        // No category is known until a backup is parsed, so every card starts hidden.
        cardSms.setVisibility(View.GONE);
        cardContacts.setVisibility(View.GONE);
        cardCallLogs.setVisibility(View.GONE);
        cardDictionary.setVisibility(View.GONE);

        // The button is shown so the user can reopen the picker after dismissing it or after
        // picking an invalid file.
        restoreFromFile.setVisibility(View.VISIBLE);
        restoreFromFile.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The picker opens as soon as the activity exists. The button path in onClick is the one
        // that checks runtime permissions before reopening it.
        importBackup();

        //Initialize GUI data
        setStorageStats();

        // Banner ads
        AdRequest adRequest = new AdRequest.Builder().build();
        banner.loadAd(adRequest);
        // The banner stays in its layout visibility until an ad actually loads. A failed load only
        // calls through to the superclass.
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                banner.setVisibility(View.VISIBLE);
            }
        });

        // Updates the progress dialog from the restore task: its message or its percent
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // obj is a String for message updates and an Integer for progress updates, because
                // obtainMessage autoboxes the int percent sent by the restore loops.
                switch (msg.what) {
                    case AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG:
                        progressDialog.setMessage(msg.obj.toString());
                        break;
                    case AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG:
                        // The cast unboxes the Integer posted by the loops, whose values run from
                        // 0 up to less than 100.
                        int percent = (int) msg.obj;
                        progressDialog.setProgress(percent);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restoreFromFile:
                // The request code is matched in onRequestPermissionsResult, which opens the file
                // picker only once all four permissions are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // All four permissions must already be held to skip the request. If any one is
                    // missing, all four are requested together under a single request code.
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS)
                            == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALL_LOG)
                            == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        importBackup();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,
                                        Manifest.permission.READ_SMS, Manifest.permission.WRITE_CALL_LOG,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                AppConstants.REQUEST_RUNTIME_PERMISSIONS);
                    }
                } else {
                    // Before API 23, permissions are granted at install time, so the picker opens
                    // directly.
                    importBackup();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // This undoes the home-up arrow enabled in onCreate, so the activity's bar is back to
        // normal once this view is gone.
        super.onDestroyView();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // These items come from the activity's own menu. They are hidden rather than removed, and
        // menu_create_backup adds the forward item that starts the restore.
        menu.findItem(R.id.rateUs).setVisible(false);
        menu.findItem(R.id.moreApps).setVisible(false);
        inflater.inflate(R.menu.menu_create_backup, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored. Only home and forward report the event as consumed;
        // every other item returns false so the activity can handle it.
        super.onOptionsItemSelected(item);

        boolean consumed = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow closes the restore screen by removing this fragment instead of
                // going back through the activity.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                consumed = true;
                break;
            case R.id.forward:
                initRestoreProcess();
                consumed = true;
                break;
            default:
                break;
        }
        return consumed;
    }

    /**
     * Starts a restore from the forward menu item. With no backup loaded, or no box checked, it
     * only shows a toast. For example, if the backup holds 3 messages and the messages box is
     * checked, the default SMS switch is asked for first. If only contacts is checked, the
     * confirmation in restoreBackup comes up directly.
     */
    private void initRestoreProcess() {
        if (backup != null) {
            if (restoreMessages.isChecked() || restoreContacts.isChecked() || restoreCallLogs.isChecked()
                    || restoreDictionary.isChecked()) {
                // Both branches below are reached only when the backup's messages list is
                // non-null.
                if (backup.getMessages() != null) {
                    if (backup.getMessages().size() > 0 && restoreMessages.isChecked()) {
                        changeDefaultSmsApp();
                    } else {
                        restoreBackup();
                    }
                }
            } else
                Toast.makeText(getContext(), "Select contents to restore backup", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getContext(), "Please select a file to restore backup", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AppConstants.REQUEST_PERMISSION_DEFAULT_SMS_APP:
                // RESULT_OK means the system accepted this app as default SMS app, so messages can
                // be written along with the rest.
                if (resultCode == Activity.RESULT_OK)
                    restoreBackup();
                else {
                    // Unchecking the box before restoreBackup matters: Proceed reads the checkbox
                    // states, so the background task skips SMS but still restores the other
                    // checked categories.
                    restoreMessages.setChecked(false);

                    restoreBackup();
                    Toast.makeText(getContext(), "Messages cannot be restored because you didn't make " +
                            getString(R.string.app_name) + " the default SMS app", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case AppConstants.REQUEST_RUNTIME_PERMISSIONS:
                // An empty result array is possible when the request is interrupted; it gets its
                // own toast below.
                Log.e("onRequestPermissions", String.valueOf(grantResults.length));
                if (grantResults.length > 0) {

                    // A single denial among the four results blocks the picker. For example,
                    // granting contacts, SMS and call log but denying storage leads to the "grant
                    // all permissions" toast.
                    boolean allGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allGranted = false;
                        }
                    }
                    if (allGranted)
                        importBackup();
                    else
                        Toast.makeText(getContext(), "Please grant all permissions to restore backup", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Please grant permissions to restore backup", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Turns the used and free strings from Utility into a bar percentage. Each string is read as a
     * number before the first space. GB values are multiplied by 1000 and KB values divided by
     * 1000, which puts both on the same scale as a bare MB value. For example, "12.5 GB" used and
     * "500 MB" free give 12500 and 500, so the progress is 12500 / 13000 × 100 ≈ 96.2.
     */
    private void setStorageStats() {
        //Fill stat views with useful information
        String totalUsedSpace = Utility.totalUsedSpace(getContext());
        String totalFreeSpace = Utility.totalFreeSpace(getContext());

        if (AppConstants.DEBUG_MODE) {
            Log.e("Total used space", totalUsedSpace + "");
            Log.e("Total free space", totalFreeSpace + "");
        }

        usedSpace.setText("Used : " + totalUsedSpace);
        freeSpace.setText("Free : " + totalFreeSpace);

        // If either number fails to parse, valid turns false and the bar keeps its layout value;
        // the text views are already filled in.
        boolean valid = true;
        float totalUsed = 0f;
        float totalFree = 0f;

        try {
            totalUsed = Float.parseFloat(totalUsedSpace.split(" ")[0]);
            if (totalUsedSpace.contains("GB")) {
                totalUsed = totalUsed * 1000;
            } else if (totalUsedSpace.contains("KB")) {
                totalUsed = totalUsed / 1000;
            }
        } catch (NumberFormatException e) {
            valid = false;
            Log.e(TAG, "setStorageStats totalUsedSpace: " + e.getLocalizedMessage());
        }

        try {
            totalFree = Float.parseFloat(totalFreeSpace.split(" ")[0]);
            if (totalFreeSpace.contains("GB")) {
                totalFree = totalFree * 1000;
            } else if (totalFreeSpace.contains("KB")) {
                totalFree = totalFree / 1000;
            }
        } catch (NumberFormatException e) {
            valid = false;
            Log.e(TAG, "setStorageStats totalFreeSpace: " + e.getLocalizedMessage());
        }

        if (valid) {
            // The result is a 0 to 100 percentage of used space out of the total.
            float progress = (totalUsed / (totalUsed + totalFree)) * 100;
            Log.e(TAG, "setStorageStats: " + progress + "   " + totalUsed + "  " + totalFree);
            storageProgress.setProgress(progress);
        }
    }

    /**
     * Gets the app made default SMS app before messages are written. Below KitKat there is no
     * default SMS app, and if this app already holds the role nothing needs to change; both cases
     * restore at once. Otherwise the user is asked; "No" simply closes the dialog and no restore
     * starts.
     */
    private void changeDefaultSmsApp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            restoreBackup();
        } else {
            if (getActivity().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getContext()))) {
                restoreBackup();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("To restore your SMS make " + getString(R.string.app_name) +
                        " the default SMS app. Do you want to set it as default?")
                        .setCancelable(false)
                        .setTitle("Please confirm")
                        .setNegativeButton("No", null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.KITKAT)
                            public void onClick(final DialogInterface dialog, final int id) {
                                // This system intent asks the user to make the named package, here
                                // this app, the default SMS app.
                                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getActivity().getPackageName());
                                // The chooser result comes back later in onActivityResult under
                                // REQUEST_PERMISSION_DEFAULT_SMS_APP, so when the next statement runs
                                // the previous default SMS app is still in place. That package is what
                                // onPostExecute later hands back to the system.
                                startActivityForResult(intent, AppConstants.REQUEST_PERMISSION_DEFAULT_SMS_APP);

                                //Save default SMS app
                                SharedPreferencesManager.getInstance().setString(AppConstants.DEFAULT_SMS_APP, Telephony.Sms.getDefaultSmsPackage(getContext()));
                            }
                        });
                builder.show();
            }
        }
    }

    /**
     * Opens a single-selection file picker rooted at external storage that lists only .zip files.
     * Everything after a pick happens in the selection callback: unzipping, reading one JSON file
     * into backup, showing the matching cards, and then either prompting to restore or asking the
     * user to tick categories.
     */
    private void importBackup() {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = Environment.getExternalStorageDirectory();
        properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
        properties.offset = new File(DialogConfigs.DEFAULT_DIR);
        properties.extensions = new String[]{"zip"};
        FilePickerDialog dialog = new FilePickerDialog(getContext(), properties);
        dialog.setTitle("Select backup file");
        dialog.show();
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // The path is external root / app_name / Unzipped. restoreBackup's onPostExecute
                // rebuilds exactly this path to delete it, so the two must stay in step.
                String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File myDir = new File(storagePath + "/" + getString(R.string.app_name));

                // mkdir creates only one level, which is why the app folder is made before its
                // Unzipped child.
                if (!myDir.exists())
                    myDir.mkdir();

                File completeDirectory = new File(myDir.getAbsolutePath() + "/" + "Unzipped/");
                if (!completeDirectory.exists())
                    completeDirectory.mkdir();

                // Only files[0] is used because the picker runs in SINGLE_MODE. If unzip returns
                // false, nothing further happens and backup keeps its previous value.
                if (ZipManager.getInstance().unzip(files[0], completeDirectory.getAbsolutePath())) {
                    if (AppConstants.DEBUG_MODE)
                        Toast.makeText(getContext(), "Backup imported successfully, now you can restore your data", Toast.LENGTH_LONG).show();

                    // Only one extracted file is read. Which file counts as first depends on
                    // File.listFiles, whose order is unspecified, so an archive is read correctly
                    // only when it holds one JSON file.
                    File[] unzippedFiles = completeDirectory.listFiles();
                    File readFile = unzippedFiles.length > 0 ? unzippedFiles[0] : null;

                    // An archive that extracts to nothing leaves no data to parse, so the folder
                    // is simply removed.
                    if (null == readFile) {
                        Utility.deleteFolder(completeDirectory);
                    } else {
                        try {
                            //Convert bytes to String
                            FileInputStream is = new FileInputStream(readFile);
                            // The buffer is sized from available() and filled with one read call,
                            // and the bytes are then decoded as UTF-8.
                            int size = is.available();
                            byte[] buffer = new byte[size];
                            is.read(buffer);
                            is.close();
                            String text = new String(buffer, "UTF-8");

                            //Parsing json object to backup object
                            Gson gson = new GsonBuilder().setPrettyPrinting().create();
                            try {
                                // An exception anywhere from here to the end of this try block
                                // goes to the catch below. That covers a JSON syntax error as well
                                // as the size checks that follow. In that case the extracted
                                // folder is deleted and an invalid-file dialog is shown.
                                backup = gson.fromJson(text, new TypeToken<Backup>() {
                                }.getType());

                                if (null != backup) {
                                    // The pick button is hidden only when the backup has at least
                                    // one entry. An all-empty backup keeps it visible so another
                                    // file can be chosen.
                                    if (backup.getMessages().size() > 0 || backup.getContacts().size() > 0
                                            || backup.getCallLogs().size() > 0 || backup.getDictionary().size() > 0) {
                                        restoreFromFile.setVisibility(View.GONE);
                                    }

                                    if (backup.getMessages().size() > 0) {
                                        cardSms.setVisibility(View.VISIBLE);
                                    }

                                    if (backup.getContacts().size() > 0) {
                                        cardContacts.setVisibility(View.VISIBLE);
                                    }

                                    if (backup.getCallLogs().size() > 0) {
                                        cardCallLogs.setVisibility(View.VISIBLE);
                                    }

                                    if (backup.getDictionary().size() > 0) {
                                        cardDictionary.setVisibility(View.VISIBLE);
                                    }

                                    // This repeats initRestoreProcess's choice right after
                                    // loading. If any box is already checked, the restore prompt
                                    // appears at once. Otherwise the toast asks the user to tick
                                    // categories and press forward.
                                    if (restoreMessages.isChecked() || restoreContacts.isChecked() || restoreCallLogs.isChecked()
                                            || restoreDictionary.isChecked()) {
                                        if (backup.getMessages().size() > 0 && restoreMessages.isChecked()) {
                                            changeDefaultSmsApp();
                                        } else {
                                            restoreBackup();
                                        }
                                    } else
                                        Toast.makeText(getContext(), "Select contents to restore backup", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.e(RestoreBackupFragment.class.getName(), e.getMessage());

                                // The extracted files are removed, so a later pick starts from an
                                // empty Unzipped folder.
                                Utility.deleteFolder(completeDirectory);

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(R.string.please_confirm);
                                builder.setMessage("\nInvalid file selected! Please select a valid backup file to restore.");
                                // "Select file" reopens the picker for another try, while cancel
                                // closes the restore screen by removing this fragment.
                                builder.setPositiveButton(R.string.select_file, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        importBackup();
                                    }
                                });

                                builder.setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        getActivity().getSupportFragmentManager().beginTransaction().remove(RestoreBackupFragment.this).commit();
                                    }
                                }).show();
                            }
                        } catch (FileNotFoundException e) {
                            // Read errors are only logged. No dialog is shown, and backup keeps
                            // whatever it held before.
                            Log.e("Contacts Restore", "File not found: " + e.getMessage());
                        } catch (IOException e) {
                            Log.e("Contacts Restore", "Error accessing file: " + e.getMessage());
                        }
                    }
                }
            }
        });

    }

    /**
     * Asks for final confirmation and then runs the restore in an AsyncTask. The screen is kept on
     * from here until the task finishes or the user cancels, since the background inserts can run
     * for minutes. The checkbox states are copied on the main thread when Proceed is tapped, and
     * doInBackground reads those copies instead of the views.
     */
    private void restoreBackup() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.please_confirm);
        builder.setMessage(getString(R.string.app_name) + " has processed the selected backup file. " +
                "Please confirm to proceed the restore process.");

        builder.setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Cancelling undoes the keep-screen-on flag set above before closing the screen.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getActivity().getSupportFragmentManager().beginTransaction().remove(RestoreBackupFragment.this).commit();
            }
        });

        builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The interstitial is offered here when the restore starts, and again in
                // onPostExecute when it ends.
                adListener.showInterstitialIfLoaded();
                final boolean isRestoreMessagesChecked = restoreMessages.isChecked();
                final boolean isRestoreContactsChecked = restoreContacts.isChecked();
                final boolean isRestoreCallLogsChecked = restoreCallLogs.isChecked();
                final boolean isRestoreDictionaryChecked = restoreDictionary.isChecked();

                // onPreExecute and onPostExecute run on the main thread and doInBackground on a
                // worker thread. All dialog updates in between therefore go through handler.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // execute() runs onPreExecute synchronously on the main thread. The dialog
                        // therefore exists before the handler processes any message posted from
                        // doInBackground.
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setCancelable(false);
                        // The maximum of 100 matches the percent scale that every restore loop
                        // posts.
                        progressDialog.setMax(100);
                        progressDialog.setMessage("");
                        progressDialog.setTitle("Restoring Backup");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Categories run one after another in this order: messages, contacts, call
                        // logs, dictionary. Each loop resets the bar to 0 and replaces the dialog
                        // message. A category runs only if it was checked and is non-empty.
                        if (backup.getMessages().size() > 0 && isRestoreMessagesChecked) {
                            restoreMessages();
                        }
                        if (backup.getContacts().size() > 0 && isRestoreContactsChecked) {
                            restoreContacts();
                        }

                        if (backup.getCallLogs().size() > 0 && isRestoreCallLogsChecked) {
                            restoreCallLogs();
                        }

                        if (backup.getDictionary().size() > 0 && isRestoreDictionaryChecked) {
                            restoreDictionary();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        // This rebuilds the same Unzipped path used in importBackup and deletes
                        // it, so the extracted JSON does not remain on external storage after a
                        // restore.
                        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File myDir = new File(storagePath + "/" + getString(R.string.app_name));

                        if (!myDir.exists())
                            myDir.mkdir();

                        File completeDirectory = new File(myDir.getAbsolutePath() + "/" + "Unzipped/");
                        if (!completeDirectory.exists())
                            completeDirectory.mkdir();

                        Utility.deleteFolder(completeDirectory);

                        // This clears the keep-screen-on flag set at the start of restoreBackup.
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        adListener.showInterstitialIfLoaded();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // The dialog cannot be cancelled, so "Ok" is the only way out, and it
                        // removes this fragment.
                        builder.setCancelable(false);
                        builder.setTitle("Successfully Restored");
                        builder.setMessage(getString(R.string.app_name) + " has successfully restored your backup. " +
                                "Please verify your content that has been restored.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                getActivity().getSupportFragmentManager().beginTransaction().remove(RestoreBackupFragment.this).commit();
                            }
                        });
                        builder.show();

                        //Reset default sms app
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (getActivity().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getContext()))) {
                                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, SharedPreferencesManager.getInstance().getString(AppConstants.DEFAULT_SMS_APP));
                                startActivity(intent);
                            }
                        }
                    }
                }.execute();
            }
        }).show();
    }

    /**
     * Inserts each backed-up message into the SMS provider with its address, dates, type, body,
     * read flag and service center. A type of "1" goes to the inbox URI and every other type goes
     * to the sent URI. The loop runs on the AsyncTask's worker thread, so it reports only through
     * handler.
     */
    private void restoreMessages() {
        // The activity is fetched once and reused for every insert below.
        final Activity activity = getActivity();

        handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Restoring SMS. It may take several minutes. To restore the backup properly don't press home button or close the application.").sendToTarget();

        String[] projection = new String[]{
                "address",
                "date",
                "date_sent",
                "type",
                "body",
                "read",
                "service_center"
        };

        for (int i = 0; i < backup.getMessages().size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(projection[0], backup.getMessages().get(i).getAddress());
            contentValues.put(projection[1], backup.getMessages().get(i).getDate());
            contentValues.put(projection[2], backup.getMessages().get(i).getDateSend());
            contentValues.put(projection[3], backup.getMessages().get(i).getType());
            contentValues.put(projection[4], backup.getMessages().get(i).getBody());
            contentValues.put(projection[5], backup.getMessages().get(i).getRead());
            contentValues.put(projection[6], backup.getMessages().get(i).getService_center());

            // The percent is taken before row i is inserted. The first row reports 0 and the last
            // reports (n − 1) / n, so 4 messages post 0, 25, 50 and 75, and the bar never reaches
            // 100 before the dialog is dismissed.
            int percent = (int) (((double) i / (double) backup.getMessages().size()) * 100.0);

            handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, percent).sendToTarget();

            // getType() is compared as a string, so the stored type must be text such as "1". A
            // null type would throw here.
            if (backup.getMessages().get(i).getType().equals("1")) {
                activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), contentValues);

            } else {
                activity.getContentResolver().insert(Uri.parse("content://sms/sent"), contentValues);
            }
        }
    }

    /**
     * Hands each contact to PhoneBookUtils.insertMergedContact, which performs the actual provider
     * writes. It posts the same per-row percent as the other loops, where row i of n reports i ×
     * 100 / n.
     */
    private void restoreContacts() {
        handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Restoring Contacts. It may take several minutes. To restore the backup properly don't press home button or close the application.").sendToTarget();

        for (int i = 0; i < backup.getContacts().size(); i++) {

            int percent = (int) (((double) i / (double) backup.getContacts().size()) * 100.0);

            handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, percent).sendToTarget();

            PhoneBookUtils.insertMergedContact(backup.getContacts().get(i), getContext());
        }
    }

    /**
     * Writes call log rows only when WRITE_CALL_LOG is currently granted. Without it, the status
     * message is still shown, but no rows are inserted and the bar does not move.
     */
    private void restoreCallLogs() {

        handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Restoring Call Logs. It may take several minutes. To restore the backup properly don't press home button or close the application.").sendToTarget();

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            ContentValues values;
            for (int i = 0; i < backup.getCallLogs().size(); i++) {

                int percent = (int) (((double) i / (double) backup.getCallLogs().size()) * 100.0);
                handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, percent).sendToTarget();

                values = new ContentValues();

                values.put(CallLog.Calls.TYPE, backup.getCallLogs().get(i).getCallType());
                // The stored date is text and is parsed to a long for the provider's DATE column,
                // which holds milliseconds since the epoch. A non-numeric value throws
                // NumberFormatException.
                values.put(CallLog.Calls.DATE, Long.parseLong(backup.getCallLogs().get(i).getDate()));
                values.put(CallLog.Calls.DURATION, backup.getCallLogs().get(i).getDuration());
                values.put(CallLog.Calls.NUMBER, backup.getCallLogs().get(i).getNumber());

                getActivity().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
            }
        }
    }

    /**
     * Adds each backed-up word to the user dictionary, with the frequency parsed from its stored
     * text by Integer.parseInt. On API 16 and above, the word's shortcut and the default locale
     * are included. Older versions use the overload without a shortcut and tag the word with the
     * current locale type.
     */
    private void restoreDictionary() {
        handler.obtainMessage(AppConstants.UPDATE_MESSAGE_OF_PROGRESS_DIALOG, "Restoring Dictionary. It may take several minutes. To restore the backup properly don't press home button or close the application.").sendToTarget();

        int percent;

        for (int i = 0; i < backup.getDictionary().size(); i++) {
            percent = (int) (((double) i / (double) backup.getDictionary().size()) * 100.0);
            handler.obtainMessage(AppConstants.UPDATE_PROGRESS_OF_PROGRESS_DIALOG, percent).sendToTarget();

            // The overload with a shortcut and an explicit Locale exists only from API 16. Below
            // that, the four-argument form is the only one available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                UserDictionary.Words.addWord(getContext(),
                        backup.getDictionary().get(i).getWord(),
                        Integer.parseInt(backup.getDictionary().get(i).getFrequency()),
                        backup.getDictionary().get(i).getShortcut(),
                        Locale.getDefault());
            } else {
                UserDictionary.Words.addWord(getContext(),
                        backup.getDictionary().get(i).getWord(),
                        Integer.parseInt(backup.getDictionary().get(i).getFrequency()),
                        UserDictionary.Words.LOCALE_TYPE_CURRENT);
            }
        }
    }
}
