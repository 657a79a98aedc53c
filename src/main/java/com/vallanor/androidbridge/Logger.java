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
    private static final ArrayDeque<ConsoleMessage> s_ConsoleMessages = new ArrayDeque<>();
    private static ILogCallback s_Callback;

    private static class ConsoleMessage {
        final String time;
        final int severity;
        final String text;

        ConsoleMessage(String time, int severity, String text) {
            this.time = time;
            this.severity = severity;
            this.text = text;
        }
    }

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
     * The console time has no year, so messages compare by their time text. Oldest first.
     */
    public static synchronized ArrayList<String> getLastConsoleMessages(String startTime, int logLevel) {
        ArrayList<String> lines = new ArrayList<>();
        for (ConsoleMessage message : s_ConsoleMessages) {
            if (message.severity >= logLevel && message.time.compareTo(startTime) >= 0) {
                lines.add(message.time + " " + SEVERITY_LETTERS.charAt(message.severity - 2) + " " + message.text);
            }
        }
        return lines;
    }

    private static synchronized void record(int severity, String text) {
        Log.println(severity, TAG, text);
        s_ConsoleMessages.addLast(new ConsoleMessage(CONSOLE_TIME.format(new Date()), severity, text));
        if (s_ConsoleMessages.size() > MAX_CONSOLE_MESSAGES) {
            s_ConsoleMessages.removeFirst();
        }
    }
}
