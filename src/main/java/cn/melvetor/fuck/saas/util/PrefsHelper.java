/*
 * Reads and writes one private SharedPreferences file chosen by name. Reads go straight to the
 * preferences, with defaults of "", -1 or false. Writes need beginEdit first, then chained put
 * calls, then apply or commit to save.
 */
package cn.melvetor.fuck.saas.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public PrefsHelper beginEdit() {
        // The editor is created once and kept, so a put, apply or commit before beginEdit throws
        // NullPointerException, and later edits reuse the same editor.
        if (editor == null) {
            editor = prefs.edit();
        }
        return this;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public PrefsHelper putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public PrefsHelper putString(String key, String string) {
        editor.putString(key, string);
        return this;
    }

    public PrefsHelper putBoolean(String key, boolean bool) {
        editor.putBoolean(key, bool);
        return this;
    }

    /**
     * apply saves in the background; commit below writes synchronously, and its boolean result is
     * dropped.
     */
    public void apply() {
        editor.apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public void commit() {
        editor.commit();
    }
}
