/*
 * Runs the app's start path under Robolectric and prints the text of the first real screen by
 * walking its view tree. main() runs the class through JUnitCore and turns the outcome into the
 * exit code: 0 on success, 1 on any failure.
 */
package com.master.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.master.booster.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app under Robolectric as a phone would: the launcher SplashActivity (after BoostApplication),
 * then the activity it opens, and prints what that screen shows. Not a test: `main()` drives JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {
    @Test
    public void run() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Application: " + splash.getApplication().getClass().getName());
        System.out.println("Started " + splash.getClass().getSimpleName());
        // Three seconds of main-looper time let the splash screen's delayed start fire before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started class is loaded by name and built with the same intent, so any extras reach
        // it.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(type, next).setup().get();
        // One more second lets the screen's first posted work run before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Started " + type.getSimpleName() + "; the screen shows:");
        print(main.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree. The indent never
        // grows, so the output is flat.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppMain.class);
        for (Failure f : result.getFailures()) {
            // Each failure's stack trace goes to standard error before the exit.
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
