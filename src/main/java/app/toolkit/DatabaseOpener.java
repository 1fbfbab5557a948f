package app.toolkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one database and one helper for the whole process; the first instance opens them and later
 * instances reuse them.
 */
public abstract class DatabaseOpener {
    private final Context context;
    private static SQLiteDatabase database;
    private static SchemaOpenHelper helper;
    private static String dbName;
    private static int dbVersion;

    public DatabaseOpener(Context context, String dbName) {
        this(context,dbName,1);
    }

    public DatabaseOpener(Context context, String dbName, int dbVersion) {
        // Stored in static fields before the helper is built, because the static nested helper
        // reads them in its super call.
        DatabaseOpener.dbVersion = dbVersion;
        DatabaseOpener.dbName = dbName;
        this.context = context;
        this.openDatabase();
    }

    private DatabaseOpener openDatabase() {
        // Only the first construction opens the database; a later name or version passed in has no
        // effect once the helper exists.
        if (helper==null) {
            helper = new SchemaOpenHelper(context);
            database = helper.getWritableDatabase();
        }
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    private static class SchemaOpenHelper extends SQLiteOpenHelper {

        SchemaOpenHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        /**
         * Runs only when the file does not exist yet, creating the key/value table that
         * SettingsStore reads and writes.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SettingsStore.getCreateTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
