/*
 * Checks the home tab's family-affairs and 融信通 buttons end to end against the local AppServer.
 * fromHome logs the given user in, builds MainActivity, waits for the chosen button, taps it and
 * returns the screen that opens. The family tests page through the family pager to the will page
 * and check that a certified user reaches the chat while an uncertified one is sent to
 * certification. The 融信通 tests confirm a booking dialog: with the server up, an
 * addUserBookingOrder call is made and the done screen starts; with the server stopped, the screen
 * stays open.
 */
package com.lorlemex.gxexapp.ui.RXT;

import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.ui.FamilyAffairs.FamilyAffairsActivity;
import com.lorlemex.gxexapp.ui.OnlineHandle.OnlineBidCostActivity;
import com.lorlemex.gxexapp.ui.UserCenter.CertificateUserActivity;
import com.lorlemex.gxexapp.ui.Xmpp.XmppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/** The family-affairs and 融信通 pages from the home tab: their pages, the chat and booking a consultation. */
@RunWith(AppTestRunner.class)
public class FamilyAffairsAndRxtTest {

    /** A user logs in and taps a button of the home tab, which opens the given screen. */
    private static <T extends Activity> T fromHome(String user, String password, int button, Class<T> screen) {
        AppTestRunner.logIn(user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleUntil runs the main looper until the button is found, because the home tab's views
        // appear only after queued work has run.
        idleUntil(() -> main.findViewById(button) != null);
        // The click starts the target screen; open then gives back that started activity.
        main.findViewById(button).performClick();
        return open(screen);
    }

    @Test
    public void familyPagesLeadToTheChatWithTheJstCommand() {
        FamilyAffairsActivity family = fromHome("zhangsan", "zhangsan123", R.id.homeFragmentEightbuttonFundSupervision, FamilyAffairsActivity.class);
        ViewPager pager = family.findViewById(R.id.familyPager);
        // Passing false skips the smooth scroll, so the pager moves to the next page at once. The
        // title check then waits for that page's text.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        idleUntil(() -> "遗嘱公证:".contentEquals(((TextView) family.findViewById(R.id.familyTitle)).getText()));
        family.findViewById(R.id.familyBT).performClick();
        // started is given the chat screen's class and returns the Intent that started it. The
        // chat must be told to run the JST command.
        assertTrue(started(XmppActivity.class).getBooleanExtra("JSTCommand", false));
    }

    @Test
    public void uncertifiedUserIsSentToCertification() {
        // lisi is not certified, so the same button shows a dialog instead of the chat. Its
        // toCertifcate view leads to the certification screen.
        FamilyAffairsActivity family = fromHome("lisi", "lisi1234", R.id.homeFragmentEightbuttonFundSupervision, FamilyAffairsActivity.class);
        family.findViewById(R.id.familyBT).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.toCertifcate).performClick();
        started(CertificateUserActivity.class);
    }

    @Test
    public void rxtConsultationIsBookedAfterConfirmation() {
        // Booking needs a logged-in, certified user; zhangsan is the one used across these tests.
        NewRXTActivity rxt = fromHome("zhangsan", "zhangsan123", R.id.homeFragmentEightbuttonRXT, NewRXTActivity.class);
        rxt.findViewById(R.id.RXTBT).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The booking reply arrives through the looper. The done screen is started only then, so
        // the test waits until an activity is queued.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent done = started(OnlineBidCostActivity.class);
        assertEquals("提交预约成功", done.getStringExtra("name"));
        // The booking is posted as JSON in the entity form field. bizSource 3 and the fixed title
        // mark it as a 融信通 booking.
        JsonObject sent = JsonParser.parseString(calls("addUserBookingOrder").get(0).form.get("entity")).getAsJsonObject();
        assertEquals("3", sent.get("bizSource").getAsString());
        assertEquals("融信通预约", sent.get("title").getAsString());
    }

    @Test
    public void aFailedRxtBookingKeepsTheScreenOpen() {
        NewRXTActivity rxt = fromHome("zhangsan", "zhangsan123", R.id.homeFragmentEightbuttonRXT, NewRXTActivity.class);
        // With the server stopped, the booking request fails after the dialog is confirmed.
        AppServer.start().stop();
        rxt.findViewById(R.id.RXTBT).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the failure be handled. The screen must not finish, unlike after
        // a successful booking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rxt.isFinishing());
        // The server is started again once the check has passed.
        AppServer.start();
    }
}
