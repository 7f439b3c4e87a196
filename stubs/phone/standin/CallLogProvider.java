// Stand-in for a phone's call log provider (content://call_log/calls).
package standin;

import android.net.Uri;

public class CallLogProvider extends SqliteProvider {

    @Override
    protected String[] schema() {
        return new String[]{"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " date INTEGER, duration INTEGER, type INTEGER, name TEXT)"};
    }

    @Override
    protected Target target(Uri uri) {
        // Every uri, calls/<id> included, targets the whole table, unlike Android's call log
        // provider, which narrows calls/<id> to that row.
        return new Target("calls", null);
    }
}
