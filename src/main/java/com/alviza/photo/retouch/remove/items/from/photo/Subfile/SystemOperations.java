/*
 * Writes a debug-level message to Logcat under the given tag.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Subfile;

import android.util.Log;

public class SystemOperations {
    public static void ShowLog(String tag, String message) {
        Log.d(tag, message);
    }
}
