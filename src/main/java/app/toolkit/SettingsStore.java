package app.toolkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.util.Log;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import json.JsonParser;

/**
 * Key/value settings held in the "parametres" table, one row per integer code, with every value
 * stored as text.
 */
public abstract class SettingsStore {

    ParamGestionApp cachedParams = null;
    private SQLiteDatabase database;

    public SettingsStore(SQLiteDatabase database) {
        this.database = database;
    }

    public void incrementLaunchCount() {
        updateParam(10002, String.valueOf(getLaunchCount() + 1));
    }

    public void incrementSessionCount() {
        updateParam(10007, String.valueOf(getSessionCount() + 1));
    }

    /**
     * The code column is the primary key, so inserting an existing code fails rather than adding a
     * second row.
     */
    protected void insertParam(int key, String value) {
        ContentValues values = new ContentValues();
        values.put("code", key);
        values.put("value", value);
        this.database.insert("parametres", null, values);
    }

    /**
     * The id is read from the secure settings once and stored, so later calls return the stored
     * value.
     */
    public String getDeviceId(Context c) {
        String deviceId = getParam(10006, "");
        if (deviceId.equals("")) {
            deviceId = android.provider.Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            updateParam(10006, deviceId);
            Log.i("MY_DEBUG", "Creation identifiant = " + deviceId);
        }

        return deviceId;
    }

    /**
     * Throws NumberFormatException if the stored text is not an integer.
     */
    public int getLaunchCount() {
        return Integer.parseInt(getParam(10002, "0"));
    }

    /**
     * Defaults to -1, the same value resetSessionCount writes, so the first increment gives 0.
     */
    public int getSessionCount() {
        return Integer.valueOf(getParam(10007, "-1"));
    }

    /**
     * Reading a missing key inserts an empty row for it, so every read leaves a row behind. An
     * empty result means either a missing or an empty value.
     */
    protected String queryParam(int key) {
        String str = "";
        Cursor c = this.database.query(true, "parametres", new String[]{"value"},
                "code='" + key + "'", null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            str = c.getString(c.getColumnIndex("value"));
        } else {
            insertParam(key, "");
        }
        if (c != null) {
            c.close();
        }
        return str;
    }

    /**
     * Because missing and empty both come back as "", a stored empty string also yields the
     * default.
     */
    protected String getParam(int key, String defaultValueIfNotFound) {
        String str = queryParam(key);
        if (str.equals("")) {
            str = defaultValueIfNotFound;
        }
        return str;
    }

    /**
     * Parsed once and cached; when nothing is stored, the JSON of a fresh ParamGestionApp is
     * parsed, giving default values.
     */
    public ParamGestionApp getGestionApp() {
        if (cachedParams == null)
            cachedParams = new JsonParser().fromJson(getParam(10005, new JsonParser().toJson(new ParamGestionApp())), ParamGestionApp.class);
        return cachedParams;
    }

    public long getStoredTime() {
        return Long.parseLong(getParam(10012, "0"));
    }

    /**
     * Zero means no time was stored; otherwise this is the seconds left until the stored Unix
     * time, never negative.
     */
    public long getRemainingTime() {

        if (getStoredTime() == 0) return 0;
        return Math.max(getStoredTime() - TimeUtils.currentUnixTime(), 0);
    }

    public boolean isConsentGiven() {
        return (getParam(10008, "0").equals("1"));
    }

    public boolean isNotificationsEnabled() {
        return (getParam(10016, "0").equals("1"));
    }

    public boolean isAnalyticsEnabled() {
        return (getParam(10016, "0").equals("1"));
    }

    public boolean isIntroShown() {
        return (getParam(10003, "").equals("1"));
    }

    public void resetSessionCount() {
        updateParam(10007, "-1");
    }

    public void setConsentGiven(boolean consent) {
        if (consent)
            updateParam(10008, "1");
        else updateParam(10008, "0");
    }

    public void disableFlag() {
        updateParam(10001, "FALSE");
    }

    /**
     * update only touches existing rows, so the key must exist first, or the write would be lost.
     */
    protected void updateParam(int key, String value) {
        // creates the row first if it does not exist yet
        queryParam(key);
        ContentValues values = new ContentValues();
        values.put("value", value);
        this.database.update("parametres", values, "code='" + key + "'", null);
    }

    public void setGestionApp(ParamGestionApp paramGestionApp) {
        if (paramGestionApp == null)
            updateParam(10005, "");
        else
            updateParam(10005, new JsonParser().toJson(paramGestionApp));
        // The cache holds the object as passed, so null makes the next getGestionApp reread the
        // stored value.
        cachedParams = paramGestionApp;
    }

    public void setIntroShown() {
        updateParam(10003, "1");
    }

    public static String getCreateTableSql() {
        return "create table parametres ( "
                + "code integer primary key, "
                + "value text not null"
                + ");";
    }
}
