// Stand-in for a phone's SMS provider (content://sms). As on a phone, only the default SMS app
// may write to it: other writes are ignored.
package standin;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Telephony;

public class SmsProvider extends SqliteProvider {

    @Override
    protected String[] schema() {
        return new String[]{"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, date INTEGER, date_sent INTEGER, type INTEGER, body TEXT, read INTEGER DEFAULT 0,"
                + " service_center TEXT)"};
    }

    @Override
    protected Target target(Uri uri) {
        String box = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        switch (box) {
            case "":
                return new Target("sms", null);
            case "inbox":
                return new Target("sms", "type=?", String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX));
            case "sent":
                return new Target("sms", "type=?", String.valueOf(Telephony.Sms.MESSAGE_TYPE_SENT));
            // Any first path segment other than inbox or sent, such as draft or outbox, is taken
            // here as a row id, unlike the phone's provider, which serves those boxes.
            default:
                return new Target("sms", "_id=?", box);
        }
    }

    private boolean callerIsDefaultSmsApp() {
        return getContext().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getContext()));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!callerIsDefaultSmsApp()) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        String box = uri.getLastPathSegment();
        if ("inbox".equals(box)) {
            row.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        } else if ("sent".equals(box)) {
            row.put("type", Telephony.Sms.MESSAGE_TYPE_SENT);
        }
        return super.insert(uri, row);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return callerIsDefaultSmsApp() ? super.delete(uri, selection, selectionArgs) : 0;
    }
}
