/*
 * Saves and reads single values in one private Android preferences file. Each call reopens that
 * file by name from the given Context and stores it in the static field, so the field holds
 * whichever instance was opened last. Writes go through commit, which stores the value
 * synchronously before returning.
 */
package elink.mobile.im.file;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs extends FileBase {

    private static SharedPreferences prefs = null;

    public static void saveInt(Context context, String key, int value) {
        prefs = context.getSharedPreferences("hxyl_share_xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    public static void saveString(Context context, String key, String value){
    	prefs = context.getSharedPreferences("hxyl_share_xml", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(key, value);
    	editor.commit();
    }
    
    public static String getString(Context context, String key){
        prefs = context.getSharedPreferences("hxyl_share_xml", Context.MODE_PRIVATE);
        // Returns null for a key that was never saved, because null is the default passed here.
        return prefs.getString(key, null);
    }
}
