package com.lorlemex.gxexapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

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

import appserver.AppServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
                AppServer server = AppServer.start();
                try {
                    tests.evaluate();
                } finally {
                    server.stop();
                }
            }
        };
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("appserver.").build();
    }

    /** Runs the main looper, as replies from the network arrive, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The last intent, among those started since the previous call, that opens the given activity. */
    public static Intent started(Class<?> activity) {
        Intent next, found = null;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            found = next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName()) ? next : found;
        }
        assertNotNull(activity.getSimpleName() + " was not started", found);
        return found;
    }

    /** Drags a pull-to-refresh list up from its end, as a user asks for the next page. */
    public static void pullUp(View list) {
        long t = SystemClock.uptimeMillis();
        int y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int dy = 20; dy <= 600; dy += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y - dy, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y - 600, 0));
    }

    /** Starts the app as its launcher does: the splash stores the server's web root. */
    public static void startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Starts the app, then logs in as a user does on LoginActivity (seed users: see README). */
    public static void logIn(String loginName, String password) {
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.LoginRadioButton)).setChecked(true);
        ((EditText) login.findViewById(R.id.inputNameET)).setText(loginName);
        ((EditText) login.findViewById(R.id.inputPassWordET)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(login::isFinishing);
        assertTrue(SessionManager.getInstance().isUserLogon());
    }

    /** Opens the home screen's user tab and taps one of its entries: the screen that entry starts. */
    public static <T extends Activity> T fromUserTab(int entry, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }
}
