// Stand-in for a phone's own content providers: the common part of the SQLite-backed stand-ins
// that StandInPhone registers under Robolectric. What is written is what is read back.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SqliteProvider extends ContentProvider {

    /** The table or view a uri names, with the condition that the uri itself adds. */
    protected static class Target {
        final String table;
        final String where;
        final String[] args;

        Target(String table, String where, String... args) {
            this.table = table;
            this.where = where;
            this.args = args;
        }
    }

    protected SQLiteDatabase db;

    /** The statements that create this provider's tables and views. */
    protected abstract String[] schema();

    protected abstract Target target(Uri uri);

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so rows last only as long as this provider
        // instance, unlike a phone, which keeps them on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                for (String statement : schema()) {
                    database.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = target(uri);
        return db.query(target.table, projection, where(target, selection), args(target, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(target(uri).table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        return db.delete(target.table, where(target, selection), args(target, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri);
        return db.update(target.table, values, where(target, selection), args(target, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // This gives no MIME type for any uri, unlike a phone's providers.
        return null;
    }

    protected static String where(Target target, String selection) {
        if (TextUtils.isEmpty(target.where)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? target.where : "(" + target.where + ") AND (" + selection + ")";
    }

    protected static String[] args(Target target, String[] selectionArgs) {
        List<String> all = new ArrayList<>(Arrays.asList(target.args));
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        return all.isEmpty() ? null : all.toArray(new String[0]);
    }
}
