/*
 * Wraps SharedPreferences and caches one instance per file name, so repeated getInstance calls
 * with the same name share one object. Each put takes a commit flag. true writes with commit,
 * which blocks until the value is stored. false uses apply, which returns at once and writes in
 * the background. Getters return the given default when a key is absent, and the single-argument
 * getString uses "".
 */
package cn.com.pelribex.cy7call.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.SimpleArrayMap;

public class SpUtils {

    private static SimpleArrayMap<String, SpUtils> instanceCache = new SimpleArrayMap<>();
    private SharedPreferences preferences;

    private SpUtils() {
        // Blocks construction without a context and file name.
        throw new RuntimeException("u cannot init me...");
    }

    private SpUtils(Context context, String fileName) {
        // Only the context from the first getInstance call for a file name is used, because later
        // calls return the cached instance.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context, String fileName) {
        if (isBlankName(fileName)) {
            // Null or all-whitespace names share the fallback file, so "" and "  " map to the same
            // preferences.
            fileName = "spUtils";
        }
        SpUtils spUtils = instanceCache.get(fileName);
        if (spUtils == null) {
            spUtils = new SpUtils(context, fileName);
            instanceCache.put(fileName, spUtils);
        }
        return spUtils;
    }

    public void putString(String key, String value) {
        putString(key, value, false);
    }

    public void putString(String key, String value, boolean commit) {
        if (commit) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
    public void putInt(String key, int value, boolean commit) {
        if (commit) {
            preferences.edit().putInt(key, value).commit();
        } else {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Example: "  " is blank because every character is whitespace, while " a " is not, because
     * 'a' stops the loop.
     */
    private static boolean isBlankName(String str) {
        if (str == null) return true;
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
