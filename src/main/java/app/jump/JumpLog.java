package app.jump;

import android.util.Log;

/** Logging that is only written when {@link #debugEnabled} is true. */
public final class JumpLog {
    private static final String TAG = "LjAppJump";

    /** When true, messages are written to logcat. */
    public static volatile boolean debugEnabled = false;

    public static void debug(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void error(String message) {
        if (debugEnabled) {
            Log.e(TAG, message);
        }
    }
}
