/*
 * A Robolectric runner plus static helpers for driving the app in tests. For every test class it
 * starts the server replacement before the tests and stops the running one afterwards. It keeps
 * the appserver package out of the sandbox class loader, so the runner and the tests share the
 * same server state. The helpers run the main looper while real network replies arrive and read
 * what the server received. They also follow started activities, find views by text, fake touch
 * gestures, seed the media store and log in through the real login screen.
 */
package com.lorlemex.gxexapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.home.SplashActivity;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.UserCenter.LoginActivity;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;
import appserver.Received;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Robolectric, with the server replacement (package appserver) started afresh for each test class
 * and shared with its sandbox: tests read it through AppServer.start().
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Statement classBlock(RunNotifier notifier) {
        Statement tests = super.classBlock(notifier);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // Started before any test in the class, so the app finds the server on its first
                // request.
                AppServer.start();
                try {
                    tests.evaluate();
                } finally {
                    // A test that cut the network started a fresh one: stop the one running now.
                    AppServer.start().stop();
                }
            }
        };
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes under appserver come from the outer class loader rather than as instrumented
        // copies in the sandbox. Their static state, such as the running server and its record of
        // requests, is therefore one and the same on both sides.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("appserver.").build();
    }

    /** Runs the main looper, as replies from the network arrive, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        // 400 rounds of 25 ms make the 10 s limit. The sleep is real time, so network threads can
        // deliver replies, and idle then runs whatever they posted to the main looper.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that turned true in the last round passes and one
        // still false fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the clock run as well: scrolls, spinners and delayed loads wait on it. */
    public static void runUntil(BooleanSupplier done) {
        idleUntil(() -> {
            // Each check also advances the fake clock by 50 ms. Across up to 400 rounds, work
            // delayed by as much as 20 s of clock time can therefore run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** The requests the server replacement received for a target, in order. */
    public static List<Received> calls(String target) {
        // Comparing with target.equals means requests with no target parameter are skipped, not
        // failed on.
        return AppServer.start().received().stream().filter(r -> target.equals(r.query.get("target"))).collect(Collectors.toList());
    }

    /** The last request the server replacement received for a target. */
    public static Received last(String target) {
        List<Received> calls = calls(target);
        assertFalse("no " + target, calls.isEmpty());
        return calls.get(calls.size() - 1);
    }

    /** The last intent, among those started since the previous call, that opens the given activity. */
    public static Intent started(Class<?> activity) {
        Intent next, found = null;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // The whole queue is drained and a later match replaces an earlier one. A later call
            // therefore sees only intents started after this one.
            found = next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName()) ? next : found;
        }
        assertNotNull(activity.getSimpleName() + " was not started", found);
        return found;
    }

    /** Opens the screen that was started last, as the system does. */
    public static <T extends Activity> T open(Class<T> screen) {
        // The activity is built with the started intent, so it sees the extras the app passed.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The view under root that shows this text. */
    public static View view(View root, String text) {
        // contentEquals compares characters, so styled text matches plain text with the same
        // characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first in child order; the first match found wins, and null means no view shows the
        // text.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = view(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The rows of a list, without its header and footer views. */
    public static int count(ListView list) {
        ListAdapter a = list.getAdapter();
        // When a list has header or footer views, its adapter counts them as rows too, so they are
        // subtracted.
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Drags a pull-to-refresh list up from its end, as a user asks for the next page. */
    public static void pullUp(View list) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px above the bottom edge, then moves up 600 px in thirty steps of 20 px before
        // lifting the finger.
        int y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int dy = 20; dy <= 600; dy += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y - dy, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y - 600, 0));
    }

    /** A pull down on the list, as a finger does it; no frames are drawn here, so the end of the spinner's animation is played. */
    public static void pullDown(SwipeRefreshLayout list) {
        long t = SystemClock.uptimeMillis();
        // A down at 100, moves through 140, 400 and 800, and an up at 800, with events 20 ms
        // apart.
        int[] ys = {100, 140, 400, 800, 800};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 200, ys[i], 0));
        }
        // The release has already set the layout refreshing; the call below delivers what the
        // app's listener would get next.
        assertTrue(list.isRefreshing());
        // The spinner reports the pull when its release animation ends, which runs only as the view is drawn.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list, "mListener").onRefresh();
    }

    /** Puts a PNG image of this size into the MediaStore album, readable by the app: its file. */
    public static File albumImage(String name, int width, int height) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        File image;
        // insert returns the new row's URI. Querying that URI for the DATA column gives the file
        // path the media store assigned.
        try (Cursor c = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            image = new File(c.getString(0));
        }
        // Created so ImageIO can write the file even when the assigned directory is missing.
        image.getParentFile().mkdirs();
        // An all-black RGB image of exactly width by height pixels, written as PNG.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", image);
        // Granted so the app's permission check for reading storage passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return image;
    }

    /** Starts the app as its launcher does: the splash stores the server's web root. */
    public static void startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the fake clock 600 ms so the delayed work the splash posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Starts the app, then logs in as a user does on LoginActivity (seed users: see README). */
    public static void logIn(String loginName, String password) {
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logInOn(login, loginName, password);
        // Waits up to 10 s for the login screen to finish, then requires the session to report a
        // logged-in user.
        idleUntil(login::isFinishing);
        assertTrue(SessionManager.getInstance().isUserLogon());
    }

    /** Ticks the agreement, types the name and password and taps login. */
    public static void logInOn(LoginActivity login, String name, String password) {
        ((CheckBox) login.findViewById(R.id.LoginRadioButton)).setChecked(true);
        ((EditText) login.findViewById(R.id.inputNameET)).setText(name);
        ((EditText) login.findViewById(R.id.inputPassWordET)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Opens the home screen's user tab and taps one of its entries: the screen that entry starts. */
    public static <T extends Activity> T fromUserTab(int entry, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_user).performClick();
        // Runs the work the tab switch posted before the entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        // open drains the started intents and picks the one for the given screen.
        return open(screen);
    }
}
