// Stand-in for a phone's user dictionary provider (content://user_dictionary/words).
package standin;

import android.net.Uri;

public class UserDictionaryProvider extends SqliteProvider {

    @Override
    protected String[] schema() {
        return new String[]{"CREATE TABLE words (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT,"
                + " frequency INTEGER, locale TEXT, appid INTEGER, shortcut TEXT)"};
    }

    @Override
    protected Target target(Uri uri) {
        // Any uri, words/<id> included, selects every word.
        return new Target("words", null);
    }
}
