package com.vallanor.androidbridge;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Writes to Android's log and keeps the most recent messages as console lines
 * "MM-dd HH:mm:ss.SSS <severity letter> <text>". Severities are Android's priorities, 2 to 7.
 */
public class Logger {
    private static final String TAG = "AndroidBridge";
    private static final String SEVERITY_LETTERS = "VDIWEA";
    private static final int MAX_CONSOLE_MESSAGES = 500;
    private static final SimpleDateFormat CONSOLE_TIME = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private static final ArrayDeque<String> s_ConsoleLines = new ArrayDeque<>();
    private static ILogCallback s_Callback;

    public static void initialize(ILogCallback callback) {
        s_Callback = callback;
    }

    public static void log(int severity, String file, String message) {
        record(severity, "[" + file + "] " + message);
    }

    public static void log_internal(final int severity, final String message) {
        record(severity, message);
        final ILogCallback callback = s_Callback;
        if (callback != null) {
            Main.runOnMainThread(() -> callback.onLog(severity, message));
        }
    }

    /**
     * Oldest first. The console time has no year, and each line starts with it, so a line compares
     * with startTime as its time does. The severity's letter follows the time.
     */
    public static synchronized ArrayList<String> getLastConsoleMessages(String startTime, int logLevel) {
        ArrayList<String> lines = new ArrayList<>();
        for (String line : s_ConsoleLines) {
            if (SEVERITY_LETTERS.indexOf(line.charAt(19)) + Log.VERBOSE >= logLevel && line.compareTo(startTime) >= 0) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static synchronized void record(int severity, String text) {
        Log.println(severity, TAG, text);
        s_ConsoleLines.addLast(CONSOLE_TIME.format(new Date()) + " " + SEVERITY_LETTERS.charAt(severity - Log.VERBOSE) + " " + text);
        if (s_ConsoleLines.size() > MAX_CONSOLE_MESSAGES) {
            s_ConsoleLines.removeFirst();
        }
    }
}
