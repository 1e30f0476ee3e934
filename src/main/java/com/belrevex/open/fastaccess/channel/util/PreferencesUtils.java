/*
 * Reads strings from the private fastaccess shared preferences; a key never written gives null.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;

public class PreferencesUtils {
    private static final String PREFERENCE_NAME = "fastaccess";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
