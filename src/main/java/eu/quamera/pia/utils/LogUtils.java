/*
 * Thin wrappers over android.util.Log: logE and logD log under the tag the caller passes, while
 * logI always uses the fixed tag "PiaSDK".
 */
package eu.quamera.pia.utils;

import android.util.Log;

/** The SDK's log lines. */
public final class LogUtils {

    private static final String TAG = "PiaSDK";

    private LogUtils() {
    }

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logI(String message) {
        Log.i(TAG, message);
    }
}
