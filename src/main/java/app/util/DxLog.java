package app.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Every message is written under the shared TAG, and the caller's tag is moved into the message
 * body by format.
 */
public class DxLog {

    public static final String TAG = "DX-Optimizer";

    /**
     *  Important: use error log with care!!!
     *
     * @param msg message body
     */
    public static void errorLog(String tag, String msg) {
    }

    /**
     *  please use debug logs as many as possible to describe the information of program running.
     * @param msg message body
     */
    public static void debugLog(String tag, String msg) {
    }

    public static void info(String tag, String msg) {
    }

    public static void debug(String tag, String msgFormat, Object... args) {
        logAt(Log.DEBUG, tag, msgFormat, args);
    }

    public static void warn(String tag, String message, Throwable e) {
        // The full stack trace is appended to the message text, so one log entry holds both.
        Log.w(TAG, format(tag, message + " Exception: " + stackTraceOf(e)));
    }


    public static void error(String tag, String message) {
        Log.e(TAG, format(tag, message));
    }

    public static void errorWithException(String tag, String message, Throwable e) {
        Log.e(TAG, format(tag, message + " Exception: " + stackTraceOf(e)));
    }


    /**
     * The message starts with a space, so the output reads "[tag]  Exception: ...".
     */
    public static void logException(String tag, Throwable e) {
        Log.e(TAG, format(tag, " Exception: " + stackTraceOf(e)));
    }

    /**
     * @param tag tag
     * @param message info
     * @return formatted log message
     */
    private static String format(String tag, String message) {
        // For example, tag "Net" and message "down" give "[Net] down".
        return "[" + tag + "] " + message;
    }

    public static void warnLog(String tag, String msg) {
    }

    /**
     * The 1024 is only the initial buffer size; longer traces still grow the writer.
     */
    private static String stackTraceOf(Throwable t) {
        StringWriter sw = new StringWriter(1024);
        PrintWriter pw = new PrintWriter(sw);
        // Printing into the StringWriter captures the trace as text instead of sending it to
        // stderr.
        t.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

    public static void logAt(int priority, String tag, String msgFormat,
                             Object... args) {

    }


}
