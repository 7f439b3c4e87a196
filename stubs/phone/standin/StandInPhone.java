// Stand-in for the phone itself under Robolectric: its SMS, call log, user dictionary and contacts
// providers, its storage, its default SMS app (another package until the user accepts this app's
// request), its speech engine, and the user's answers to the system's permission and default SMS
// app dialogs.
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.provider.UserDictionary;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

public class StandInPhone {

    public static final String OTHER_SMS_APP = "com.android.messaging";

    /** Registers the phone's providers and sets its storage, default SMS app and speech engine. */
    public static void install() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(UserDictionaryProvider.class, UserDictionary.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // 8 GB of storage in blocks of 4 KB, 3 GB of them free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1953125, 732422, 732422);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
    }

    /** The speech engine has bound and reports that it is ready. */
    public static void startSpeechEngine() {
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** The user answers the last permission request of the activity. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Application application = RuntimeEnvironment.getApplication();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(application).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The system's answer comes through the activity's result dispatch, which closes the request.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** The user answers the system's question whether an app is to become the default SMS app. */
    public static void answerDefaultSmsRequest(Activity activity, boolean accept) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = request.intent;
        if (accept) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        }
        shadowOf(activity).receiveResult(intent, accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }
}
