/*
 * Moves screen by screen: each activity is built from the intent the previous one started, and the
 * main looper then runs for 3 s. A newly started activity continues the loop; otherwise the next
 * id to press is clicked on the current screen. The loop ends on the first screen that starts
 * nothing and has no presses left, and that screen is laid out at 720 by 1280, drawn and saved.
 */
package com.lorlemex.gxexapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the app in its host here (not a test; see README, "Run the app"): starts the manifest's
 * launcher activity, runs the main looper through the splash into each screen the app opens, presses
 * the buttons named in -Dapp.press (ids, comma-separated) on the way, then saves target/screen.png
 * and prints the screen's visible texts. It uses the server replacement that the README starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A user who allows what the app asks.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With no property set, the split gives one empty string, which the empty check below
        // treats as no presses.
        String[] press = System.getProperty("app.press", "").split(",");
        Activity screen = null;
        int pressed = 0;
        while (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().windowFocusChanged(true).get();
            idle(3000);
            // Null when this screen started nothing, which ends the loop unless a press is still
            // due.
            next = shadowOf(screen).getNextStartedActivity();
            // Presses that open no new activity (a tab, a page) apply to this screen, the looper run after each.
            while (next == null && pressed < press.length && !press[pressed].isEmpty()) {
                // getIdentifier turns the id name from the property into the resource id in the
                // app's own package.
                screen.findViewById(app.getResources().getIdentifier(press[pressed++], "id", app.getPackageName())).performClick();
                idle(3000);
                next = shadowOf(screen).getNextStartedActivity();
            }
        }
        View root = screen.getWindow().getDecorView();
        // Exact specs force the 720×1280 size, since no display lays the view out here.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName() + " (target/screen.png)");
        printTexts(root);
    }

    private static void idle(long millis) throws InterruptedException {
        // 3000 ms makes 30 rounds. Each sleeps 100 ms of real time for background threads and
        // advances the fake clock by the same 100 ms.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children, so only what is on screen is
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
