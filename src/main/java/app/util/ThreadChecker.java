/*
 * Tells whether the current thread is the main thread by comparing loopers, and throws
 * IllegalStateException when a required thread condition fails.
 */
package app.util;

import android.os.Looper;

public class ThreadChecker {
	public static void ensureUiThread() {
		if (!ThreadChecker.isUiThread()) {
			throw new IllegalStateException("ensureUiThread: thread check failed");
		}
	}

	public static void ensureNonUiThread() {
		if (ThreadChecker.isUiThread()) {
			throw new IllegalStateException("ensureNonUiThread: thread check failed");
		}
	}

	public static boolean isUiThread() {
		Looper myLooper = Looper.myLooper();
		// A thread without a looper gets null from myLooper, which compares unequal, so it counts
		// as non-UI.
		return Looper.getMainLooper().equals(myLooper);
	}
}
