/*
 * Checks through Robolectric's PackageManager that the manifest declares the four components
 * Android asks of a default SMS app: an SMS_DELIVER receiver guarded by BROADCAST_SMS, a WAP push
 * receiver for MMS, a respond-via-message service guarded by SEND_RESPOND_VIA_MESSAGE, and a
 * SENDTO activity for smsto: URIs. Each step resolves an intent and compares the matching
 * component's class name.
 */
package com.elvizo.vnstudio;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Telephony;

import com.elvizo.vnstudio.defaultapp.ComposeSmsActivity;
import com.elvizo.vnstudio.defaultapp.HeadlessSmsSendService;
import com.elvizo.vnstudio.defaultapp.MmsReceiver;
import com.elvizo.vnstudio.defaultapp.SmsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DefaultSmsAppTest {

    @Test
    public void systemFindsEachComponentOfADefaultSmsApp() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();

        List<ResolveInfo> sms = packageManager.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION), 0);
        // get(0) takes the first match; if no receiver matched, the empty list throws
        // IndexOutOfBoundsException instead of failing the assertion.
        assertEquals(SmsReceiver.class.getName(), sms.get(0).activityInfo.name);
        assertEquals("android.permission.BROADCAST_SMS", sms.get(0).activityInfo.permission);

        // The MMS MIME type is set because an intent filter that declares a type matches only
        // intents that carry one.
        Intent wapPush = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message");
        assertEquals(MmsReceiver.class.getName(), packageManager.queryBroadcastReceivers(wapPush, 0).get(0).activityInfo.name);

        Intent respond = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:123"));
        ResolveInfo service = packageManager.resolveService(respond, 0);
        assertEquals(HeadlessSmsSendService.class.getName(), service.serviceInfo.name);
        assertEquals("android.permission.SEND_RESPOND_VIA_MESSAGE", service.serviceInfo.permission);

        Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123"));
        assertEquals(ComposeSmsActivity.class.getName(), packageManager.resolveActivity(compose, 0).activityInfo.name);
    }
}
