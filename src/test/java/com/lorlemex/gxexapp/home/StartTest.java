/*
 * Follows the app's start under Robolectric. The splash leads to the guide on a first run, and
 * straight to MainActivity once the isFirst preference is false. The first-run test carries each
 * screen's intent into the next, so the home tab is built as the guide starts it. It waits for the
 * server-filled auction title, news image and banners, then clears the welcome tip and accepts the
 * consent dialog, which sets isFirst to false.
 */
package com.lorlemex.gxexapp.home;

import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: splash, the first-run guide, tour and consent, and the home tab from the server. */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Moves the main looper's clock 600 ms so the splash's delayed hand-off runs. It then checks
     * the class of the started activity and that the splash is finishing itself.
     */
    private static Intent splashLeadsTo(Class<?> expected) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void firstRunGoesThroughGuideTourAndConsentToTheFilledHomeTab() {
        Intent next = splashLeadsTo(GuideActivity.class);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.guideEnterBT).performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Builds the home tab from the guide's own intent and gives its window focus, as a user's
        // launch would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true).get();
        TextView auctionTitle = main.findViewById(R.id.auction_titleTV);
        ImageView news = main.findViewById(R.id.messageIV1);
        ViewPager bannerPages = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_banner)).getChildAt(0);
        idleUntil(() -> auctionTitle.getText().length() > 0 && news.getDrawable() != null && bannerPages.getAdapter() != null);
        assertEquals(2, bannerPages.getAdapter().getCount());

        View tip = main.findViewById(R.id.rl_tip);
        View hint = main.findViewById(R.id.welcomeImageView);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // After three taps on the welcome image the tip is gone and a consent dialog is the latest
        // dialog shown.
        hint.performClick();
        hint.performClick();
        hint.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // isFirst still reads true while consent is pending. Only the positive button, once the
        // looper has run, turns it to false.
        assertTrue(SharePreferencesUtils.getBoolean(main, "isFirst", true));
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharePreferencesUtils.getBoolean(main, "isFirst", true));
    }

    @Test
    public void laterRunsGoStraightToTheHomeTab() {
        // With isFirst already false the splash goes straight to MainActivity, and the welcome tip
        // stays hidden.
        SharePreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        Intent next = splashLeadsTo(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true).get();
        TextView auctionTitle = main.findViewById(R.id.auction_titleTV);
        idleUntil(() -> auctionTitle.getText().length() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.rl_tip).getVisibility());
    }
}
