/*
 * Stores and reads string values in one private SharedPreferences file named "Cache", and the
 * public constants are key names for those entries. Each method fetches the file from the Context
 * it is given, so any Context reaches the same data and no setup call is needed first.
 */
package app.masterpos.parking.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedHelper {

    public static String KEY_USER = "profile";
    public static String AUTH_EMAIL = "auth_email";
    public static String AUTH_PASSWORD = "auth_password";
    public static String PRINTER_USB = "printer_usb";
    public static String PRINTER_BLUETOOTH = "printer_bluetooth";
    public static String PRINTERS = "printers";
    public static String BOX = "box";

    /**
     * These hold whichever preferences and editor the most recent call bound, and each method
     * reassigns them before use.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    /**
     * Every call rebinds the shared static fields to the "Cache" file (private mode), and
     * commit writes synchronously before returning.
     */
    public static void putKey(Context context, String key, String value) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getKey(Context context, String key) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        // A missing key reads as an empty string, so an absent entry can't be told apart from one
        // stored as empty.
        return sharedPreferences.getString(key, "");
    }

    public static void clearSharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
        // This removes every key in the file, whatever code stored it, and commits synchronously.
        sharedPreferences.edit().clear().commit();
    }

}
