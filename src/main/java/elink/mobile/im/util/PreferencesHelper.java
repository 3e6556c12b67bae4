/*
 * Instance wrapper over a private SharedPreferences file named after the app's package, separate
 * from PreferenceUtils's file. The file is opened once in the constructor and every put commits
 * synchronously.
 */
package elink.mobile.im.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    String tag = "SharedPreferencesUtils";

    private Context context;
    private String packageName;
    private SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        this.context = context;
        packageName = context.getPackageName();
        preferences = context.getSharedPreferences(packageName,
                Context.MODE_PRIVATE);
    }

    /** int */
    public void putInt3(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Unset ints read as 0.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /** boolean */
    public void putBoolean2(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /** putInt3 and putBoolean2 under the names the settings screens call */
    public void putInt(String key, int value) {
        putInt3(key, value);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    /**
     * Unset booleans read as true, so a flag counts as on until it is explicitly set false.
     */
    public Boolean getBoolean(String key) {
        return preferences.getBoolean(key, true);
    }

}
