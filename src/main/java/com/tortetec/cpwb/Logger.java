/*
 * Forwards info messages to Android's Log.i with the given tag.
 */
package com.tortetec.cpwb;

import android.util.Log;

public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
