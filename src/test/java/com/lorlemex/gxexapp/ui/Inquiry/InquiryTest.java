/*
 * Robolectric tests of InquiryActivity, reached from the user tab for notarizations, agency
 * businesses and bookings against the seeded AppServer. openList logs in, opens the screen and
 * waits for the first tab's list to hold an exact number of rows. row finds a row by its title
 * text, and loadedUrl builds the WebViewActivity of a started intent to read the URL it loads.
 * pullUp drags the list to ask for the next page. The tests check tabs, the badge, row texts,
 * which actions each row shows, the intents they start, the cancel confirmation, rebinding of
 * reused rows, and recovery after the server was stopped.
 */
package com.lorlemex.gxexapp.ui.Inquiry;

import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.count;
import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.runUntil;
import static com.lorlemex.gxexapp.AppTestRunner.started;
import static com.lorlemex.gxexapp.AppTestRunner.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.ui.OnlinePayments.PaymentActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import java.time.Duration;

/** 我的公证, 我的代办 and 我的预约 from the user tab: state tabs, rows, paging and each row's actions. */
@RunWith(AppTestRunner.class)
public class InquiryTest {

    /** zhangsan taps an entry of the user tab; the first tab's list is returned once it holds rows. */
    private static ListView openList(int entry, int rows) {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        InquiryActivity inquiry = AppTestRunner.fromUserTab(entry, InquiryActivity.class);
        // Fragment 0 is the first state tab; its PullToRefreshListView wraps the ListView returned
        // below.
        PullToRefreshListView list = inquiry.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.inquiryListView);
        // The row count must equal the seed's exactly, not merely reach it.
        runUntil(() -> count(list.getRefreshableView()) == rows);
        return list.getRefreshableView();
    }

    /** The row the list shows for the business or booking whose title view reads the given text. */
    private static View row(ListView list, int titleId, String title) {
        // Every adapter position is tried, headers included; those have no title view, so the null
        // check skips them.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(titleId);
            if (t != null && title.contentEquals(t.getText())) {
                return row;
            }
        }
        // An AssertionError naming the title makes a missing row fail the test with a readable
        // message.
        throw new AssertionError("no row " + title);
    }

    private static String loadedUrl(Intent page) {
        // The started intent is run in a freshly built WebViewActivity; the shadow WebView records
        // the last URL it was asked to load.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
    }

    /** Drags the list up twice, to its end and past it, as a user asks for the next page. */
    private static void pullUp(View list) {
        // The finger starts centred, 10 px above the bottom edge.
        int x = list.getWidth() / 2, y = list.getHeight() - 10;
        for (int drag = 0; drag < 2; drag++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Each drag moves 800 px up in 16 steps of 50 px, with event times 50 ms apart, then
            // lifts at 900 ms.
            for (int dy = 50; dy <= 800; dy += 50) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y - 800, 0));
            // Idling 100 ms after each release runs the scroll and pull work the list posted,
            // before the next drag starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void myNotarizationsShowStatesBadgeRowsAndTheNextPage() {
        ListView list = openList(R.id.userBusiness, 4);
        InquiryActivity inquiry = (InquiryActivity) list.getContext();
        TabLayout tabs = inquiry.findViewById(R.id.inquiryTabLayout);
        // There are five state tabs, and the last is the returned one.
        assertEquals(5, tabs.getTabCount());
        assertEquals("已退回", tabs.getTabAt(4).getText().toString());
        // The badge shows "1", matching the single business the returned tab lists.
        idleUntil(() -> "1".contentEquals(((TextView) inquiry.findViewById(R.id.tv_notice_count)).getText()));
        // Fragment 4 is the returned tab.
        PullToRefreshListView returned = inquiry.getSupportFragmentManager().getFragments().get(4).getView().findViewById(R.id.inquiryListView);
        runUntil(() -> count(returned.getRefreshableView()) == 1);

        View rejected = row(returned.getRefreshableView(), R.id.inquiryName, "无犯罪记录公证");
        assertEquals("已退回", text(rejected, R.id.inquiryState));
        assertEquals("退回原因:材料不全：缺少派出所出具的无犯罪记录证明", text(rejected, R.id.inquiryRemark));
        // Returned rows hide the pay action.
        assertEquals(View.GONE, rejected.findViewById(R.id.inquiryPay).getVisibility());

        // The ListView's grandparent is the PullToRefreshListView that handles the drag.
        pullUp((View) list.getParent().getParent());
        // The next page of the all tab is index "1" with no varState filter.
        idleUntil(() -> "1".equals(last("myBusinesses").query.get("index")) && last("myBusinesses").query.get("varState") == null);
        shadowOf(Looper.getMainLooper()).idle();
        // The list still holds 4 rows after page 1 came back, so that page added none.
        assertEquals(4, count(list));
    }

    @Test
    public void notaryRowsOfferProgressPayEvaluateAndComplain() {
        ListView list = openList(R.id.userBusiness, 4);
        View started = row(list, R.id.inquiryName, "学历公证");
        started.findViewById(R.id.inquiryProgress).performClick();
        // The progress action of business 202 opens the business progress view, and this row hides
        // the evaluate action.
        assertTrue(loadedUrl(started(WebViewActivity.class)).endsWith("objectCode=my_business_progress_view&varId=202"));
        assertEquals(View.GONE, started.findViewById(R.id.inquiryEvaluate).getVisibility());

        row(list, R.id.inquiryName, "出生公证").findViewById(R.id.inquiryPay).performClick();
        // started is used here only to fetch the PaymentActivity intent that the pay action
        // started.
        started(PaymentActivity.class);

        View certed = row(list, R.id.inquiryName, "亲属关系公证");
        assertEquals("证书编号:（2024）示证字第1001号", text(certed, R.id.inquiryRemark));
        certed.findViewById(R.id.inquiryComplaint).performClick();
        // Complaint and evaluation open the same ComplaintActivity and differ by the "title"
        // extra.
        assertEquals("投诉", started(ComplaintActivity.class).getStringExtra("title"));
        certed.findViewById(R.id.inquiryEvaluate).performClick();
        Intent evaluate = started(ComplaintActivity.class); // ComplaintAndEvaluationTest follows the form itself
        assertEquals("评价", evaluate.getStringExtra("title"));
        assertEquals("陈公证员", evaluate.getStringExtra("handleUserName"));
        // The evaluation intent carries business 203 and handler id 9001, which the form posts.
        assertEquals("203", evaluate.getStringExtra("bizId"));
        assertEquals("9001", evaluate.getStringExtra("handleUserId"));
    }

    @Test
    public void myAgencyBusinessesOpenTheirProgress() {
        ListView list = openList(R.id.myCommissionBusinesses, 2);
        View pending = row(list, R.id.inquiryName, "房产继承公证（代办）");
        assertEquals("待办理", text(pending, R.id.inquiryState));
        // A pending agency business hides pay, and its progress opens varId 251.
        assertEquals(View.GONE, pending.findViewById(R.id.inquiryPay).getVisibility());
        pending.findViewById(R.id.inquiryProgress).performClick();
        assertTrue(loadedUrl(started(WebViewActivity.class)).endsWith("objectCode=my_business_progress_view&varId=251"));
    }

    @Test
    public void myBookingsShowProgressAndCancelOnlyAfterConfirmation() {
        ListView list = openList(R.id.userReservation, 3);
        View auction = row(list, R.id.item_myBookingProcess_title, "示例市青秀区示例花园3栋502室住宅");
        assertEquals("已受理", text(auction, R.id.myBookingProcess));
        auction.findViewById(R.id.myBookingProgressInquiry).performClick();
        assertTrue(loadedUrl(started(WebViewActivity.class)).endsWith("objectCode=my_booking_progress_view&varId=301"));

        View pending = row(list, R.id.item_myBookingProcess_title, "学历公证");
        // This action asks for confirmation first; the negative button closes the dialog and sends
        // nothing.
        pending.findViewById(R.id.TVmyBookingComplaint).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pending.findViewById(R.id.TVmyBookingComplaint).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one cancel request exists after the positive button, which shows the negative
        // one sent none.
        assertEquals(1, calls("cancelUserBookingOrder").size());
        assertEquals("302", last("cancelUserBookingOrder").form.get("id"));
        // A freshly built row must show the cancelled state, so the test waits for the list to
        // reload.
        runUntil(() -> "已取消".equals(text(row(list, R.id.item_myBookingProcess_title, "学历公证"), R.id.myBookingProcess)));
    }

    @Test
    public void aRecycledBookingRowShowsOnlyItsOwnActions() {
        ListView list = openList(R.id.userReservation, 3);
        // Unwrapping the HeaderViewListAdapter makes i count bookings without header positions.
        ListAdapter bookings = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View pending = null;
        // For each position, a fresh accepted row, which shows check-in, is rebound to that
        // position until the bound row is the pending booking.
        for (int i = 0; pending == null; i++) {
            View accepted = row(list, R.id.item_myBookingProcess_title, "示例市青秀区示例花园3栋502室住宅");
            assertEquals(View.VISIBLE, accepted.findViewById(R.id.TVmyBookingCheckIn).getVisibility());
            View bound = bookings.getView(i, accepted, list);
            pending = "学历公证".equals(text(bound, R.id.item_myBookingProcess_title)) ? bound : null;
        }
        View fresh = row(list, R.id.item_myBookingProcess_title, "学历公证");
        // The reused row must show the same check-in and cancel visibility as a freshly built
        // pending row, so binding must set both rather than keep the accepted row's state.
        assertEquals(fresh.findViewById(R.id.TVmyBookingCheckIn).getVisibility(), pending.findViewById(R.id.TVmyBookingCheckIn).getVisibility());
        assertEquals(fresh.findViewById(R.id.TVmyBookingComplaint).getVisibility(), pending.findViewById(R.id.TVmyBookingComplaint).getVisibility());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndARefusedOneEndsTheSpinner() {
        PullToRefreshListView pull = (PullToRefreshListView) openList(R.id.userBusiness, 4).getParent().getParent();
        // With the server stopped, the pull-up fails and its spinner must end.
        AppServer.start().stop();
        pullUp(pull);
        runUntil(() -> !pull.isRefreshing());
        AppServer.start(); // a fresh server: the session is gone, so the page is refused
        pullUp(pull);
        idleUntil(() -> !calls("myBusinesses").isEmpty());
        // The refused retry asks again for index "1", the page that failed, rather than the one
        // after it.
        assertEquals("1", last("myBusinesses").query.get("index"));
        // A refused reply must end the spinner as well.
        runUntil(() -> !pull.isRefreshing());
    }

    @Test
    public void aPageAfterAFailedFirstLoadEndsTheSpinner() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // Stopping the server after login makes the screen's first load fail.
        AppServer.start().stop();
        InquiryActivity inquiry = AppTestRunner.fromUserTab(R.id.userBusiness, InquiryActivity.class);
        PullToRefreshListView pull = inquiry.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.inquiryListView);
        // Idling 600 ms lets the delayed first load fire and fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        runUntil(() -> !pull.isRefreshing());
        AppServer.start();
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // A pull-up after the failed first load reaches the restarted server and must end its
        // spinner.
        pullUp(pull);
        idleUntil(() -> !calls("myBusinesses").isEmpty());
        runUntil(() -> !pull.isRefreshing());
    }
}
