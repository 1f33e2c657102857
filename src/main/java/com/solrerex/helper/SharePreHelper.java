package com.solrerex.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text settings of the app, all in one SharedPreferences file.
 */
public class SharePreHelper {
    private static final String FILE = "solrerex";
    private final SharedPreferences sp;

    public SharePreHelper(Context context) {
        sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The stored text, "" when there is none.
     */
    public String getData(String key) {
        return sp.getString(key, "");
    }

    public void addData(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void removeData(String key) {
        sp.edit().remove(key).apply();
    }
}
