/*
 * Robolectric tests that drive the complaint and evaluation screens against the local AppServer
 * and its seeded data, checking the toasts shown and the JSON the app posted. Each test logs in,
 * reaches a screen through a WebView link, the user tab or a direct build, then waits on the main
 * looper with idleUntil or runUntil until lists fill or a form finishes. The helpers work
 * together: sent reads back a posted entity, complaintRow finds the seeded complaint 851 in a
 * list, and submit clicks and waits for the form to close. Some tests stop and restart AppServer
 * to make requests fail, then log in again because the restarted server holds no session.
 */
package com.lorlemex.gxexapp.ui.Inquiry;

import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.fromUserTab;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.runUntil;
import static com.lorlemex.gxexapp.AppTestRunner.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.ui.UserCenter.IWantComplaintActivity;
import com.lorlemex.gxexapp.ui.UserCenter.UserAppraisalActivity;
import com.lorlemex.gxexapp.ui.UserCenter.UserComplaintActivtiy;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import java.time.Duration;

/** Complaining and evaluating: from a web page's links, my evaluations, my complaints and filing one. */
@RunWith(AppTestRunner.class)
public class ComplaintAndEvaluationTest {

    /**
     * Parses the "entity" form field of the last recorded call to the given endpoint into a JSON
     * object, so assertions can read single fields of what the form posted.
     */
    private static JsonObject sent(String target) {
        return JsonParser.parseString(last(target).form.get("entity")).getAsJsonObject();
    }

    /** The row of the seed's accepted complaint 851, if the list shows it. */
    private static View complaintRow(ListView list) {
        // Only positions strictly between the first and the last adapter position are taken as
        // complaint rows: with a count of 5, positions 1 to 3 are checked.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            // A null convertView makes the adapter build a fresh row, so no bound state from an
            // earlier position can affect the match.
            View row = list.getAdapter().getView(i, null, list);
            // Matches the whole title, prefix included; contentEquals compares against the
            // CharSequence without turning it into a String.
            if ("投诉内容:窗口排队时间过长。".contentEquals(((TextView) row.findViewById(R.id.complaintTitle)).getText())) {
                return row;
            }
        }
        // Null means no row matched; the third test relies on this for the waiting list.
        return null;
    }

    private static void submit(ComplaintActivity form) {
        form.findViewById(R.id.BTComplaint).performClick();
        // Submitting is asynchronous and the form closes only after the server answers, so callers
        // read the toast and the recorded request only after this wait.
        idleUntil(form::isFinishing);
    }

    @Test
    public void bookingPageLinkFilesAComplaintOnceItHasText() {
        // Every test logs in first, because the endpoints it reaches are refused without a
        // session.
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // The WebViewActivity is built directly from an intent holding the booking progress page
        // of booking 301, with its "button" extra set to false.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("button", false).putExtra("url",
                RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=my_booking_progress_view&varId=301")))
                .setup().get();
        WebView web = page.findViewById(R.id.mWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gxapp://complaint?bizSource=2&bizName=%E7%A4%BA%E4%BE%8B"
                + "&handleUserName=%E7%A4%BA%E4%BE%8B%E6%B3%95%E9%99%A2&bizId=301&handleUserId=9002");
        ComplaintActivity form = open(ComplaintActivity.class);
        // The name shown is the URL-decoded handleUserName of the link, and the star row stays
        // hidden because this form is a complaint, not an evaluation.
        assertEquals("示例法院", ((TextView) form.findViewById(R.id.complaintName)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.star).getVisibility());

        // An empty submit is refused on the device with a toast, and the form stays open.
        form.findViewById(R.id.BTComplaint).performClick();
        assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Tapping a preset tag fills the content; its text is kept to compare with the posted
        // content.
        form.findViewById(R.id.TVComplaintNag1).performClick();
        String tag = ((TextView) form.findViewById(R.id.TVComplaintNag1)).getText().toString();
        submit(form);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        JsonObject complaint = sent("saveUserComplaint");
        assertEquals(tag, complaint.get("content").getAsString());
        assertEquals(1, complaint.get("complaintType").getAsInt());
        assertEquals("301", complaint.get("bizId").getAsString());
        // The link's handleUserId is posted under the key handleUser.
        assertEquals("9002", complaint.get("handleUser").getAsString());
    }

    @Test
    public void myEvaluationsEvaluateTheWaitingBusiness() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        UserAppraisalActivity mine = fromUserTab(R.id.MyEvaluate, UserAppraisalActivity.class);
        ListView list = mine.findViewById(R.id.appraisalListView);
        // The list loads after the screen shows, so the test waits for both the adapter and the
        // visible toSendAppraisal section before counting.
        idleUntil(() -> list.getAdapter() != null && mine.findViewById(R.id.toSendAppraisal).isShown());
        // The seed holds exactly one business awaiting evaluation.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("陈公证员", ((TextView) mine.findViewById(R.id.TVhandle_user_name)).getText().toString());

        // toAppraisal opens the same ComplaintActivity as complaints do, here showing the handler
        // of that business.
        mine.findViewById(R.id.toAppraisal).performClick();
        ComplaintActivity form = open(ComplaintActivity.class);
        assertEquals("陈公证员", ((TextView) form.findViewById(R.id.complaintName)).getText().toString());
        // star5 sets the rating that is posted as evaluateStar 5.
        form.findViewById(R.id.star5).performClick();
        ((TextView) form.findViewById(R.id.ETcomplaint)).setText("耐心细致。");
        submit(form);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JsonObject evaluation = sent("saveUserEvaluate");
        assertEquals("203", evaluation.get("bizId").getAsString());
        assertEquals(5, evaluation.get("evaluateStar").getAsInt());

        // Reopening reloads from the server; the count going from 1 to 2 and the hidden
        // toSendAppraisal section show the evaluation was stored.
        UserAppraisalActivity again = fromUserTab(R.id.MyEvaluate, UserAppraisalActivity.class);
        ListView now = again.findViewById(R.id.appraisalListView);
        idleUntil(() -> now.getAdapter() != null && now.getAdapter().getCount() == 2);
        assertEquals(View.GONE, again.findViewById(R.id.toSendAppraisal).getVisibility());
    }

    @Test
    public void myComplaintsByStateOpenTheirProgressAndFileANewOne() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        UserComplaintActivtiy mine = fromUserTab(R.id.userComplaint, UserComplaintActivtiy.class);
        // Waits for all three state fragments before reading views out of them.
        idleUntil(() -> mine.getSupportFragmentManager().getFragments().size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the lists load 200 ms after they show
        // Fragment 0 holds every complaint and fragment 1 the waiting ones; each
        // PullToRefreshListView wraps the ListView that getRefreshableView returns.
        PullToRefreshListView all = mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.complaintListView);
        PullToRefreshListView waiting = mine.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.complaintListView);
        idleUntil(() -> all.getRefreshableView().getAdapter() != null && waiting.getRefreshableView().getAdapter() != null);
        // Complaint 851 is missing from the waiting list but present in the full list.
        assertNull(complaintRow(waiting.getRefreshableView()));
        View row = complaintRow(all.getRefreshableView());
        // complaintInfo opens the progress page whose URL ends in varId 851.
        row.findViewById(R.id.complaintInfo).performClick();
        WebViewActivity page = open(WebViewActivity.class);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl().endsWith("objectCode=my_complaint_progress_view&varId=851"));

        // The screen's own button opens a free-form complaint form, which refuses empty content
        // with the same toast.
        mine.findViewById(R.id.BTIwantComplaint).performClick();
        IWantComplaintActivity form = open(IWantComplaintActivity.class);
        form.findViewById(R.id.BTIwantComplaint).performClick();
        assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.ETiWantComplaint)).setText("周末不能预约。");
        ((TextView) form.findViewById(R.id.ETiWantComplaintSuggest)).setText("增加周末窗口。");
        form.findViewById(R.id.BTIwantComplaint).performClick();
        idleUntil(form::isFinishing);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        JsonObject complaint = sent("saveUserComplaint");
        // The free-form complaint is also posted with complaintType 1 and carries the suggestion
        // text.
        assertEquals(1, complaint.get("complaintType").getAsInt());
        assertEquals("增加周末窗口。", complaint.get("suggestion").getAsString());
    }

    @Test
    public void myComplaintsLoadAgainWhenTheScreenIsRecreatedAndRowsShowTheirOwnTexts() {
        // Adds a second complaint row with complaintType "0", state "0" and different content
        // before the screen loads.
        AppServer.start().addRow("complaints", "851", "{\"complaintType\":\"0\",\"state\":\"0\",\"content\":\"材料清单不清楚。\"}");
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        ActivityController<UserComplaintActivtiy> screen = Robolectric.buildActivity(UserComplaintActivtiy.class).setup();
        // recreate destroys and rebuilds the activity, so get() returns the new instance, whose
        // lists must load again.
        screen.recreate();
        UserComplaintActivtiy mine = screen.get();
        idleUntil(() -> mine.getSupportFragmentManager().getFragments().size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView all = ((PullToRefreshListView) mine.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.complaintListView)).getRefreshableView();
        idleUntil(() -> all.getAdapter() != null && complaintRow(all) != null);
        // A row of complaint 851 (其他投诉) reused for the added complaint shows only that one's texts.
        int other = 1;
        while (!"投诉内容:材料清单不清楚。".equals(text(all.getAdapter().getView(other, null, all), R.id.complaintTitle))) {
            other++;
        }
        // Hands 851's row to the adapter as convertView, so the reused view must show the added
        // complaint's title and an empty type text, with nothing left over from 851.
        View reused = all.getAdapter().getView(other, complaintRow(all), all);
        assertEquals("投诉内容:材料清单不清楚。", text(reused, R.id.complaintTitle));
        assertEquals("", text(reused, R.id.complaintType));
    }

    @Test
    public void myComplaintsShowAfterAFailedFirstLoadAndAPageThatFailedIsAskedAgain() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // Starting and then stopping the server leaves none running, so the screen's first load
        // fails.
        AppServer.start().stop();
        UserComplaintActivtiy mine = Robolectric.buildActivity(UserComplaintActivtiy.class).setup().get();
        idleUntil(() -> mine.getSupportFragmentManager().getFragments().size() == 3);
        PullToRefreshListView all = mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.complaintListView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The failed first load must still end the refresh spinner.
        runUntil(() -> !all.isRefreshing());
        // A restarted server holds no session, so the test logs in again before pulling.
        AppServer.start();
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        AppTestRunner.pullUp(all);
        runUntil(() -> !calls("myComplaint").isEmpty() && !all.isRefreshing());
        // After the failed first load, a pull-up still sets up an adapter.
        assertNotNull(all.getRefreshableView().getAdapter());

        AppServer.start().stop();
        AppTestRunner.pullUp(all);
        // The pull shows the spinner at once, and the failing request must end it.
        assertTrue(all.isRefreshing());
        runUntil(() -> !all.isRefreshing());
        AppServer.start();
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        AppTestRunner.pullUp(all);
        runUntil(() -> !calls("myComplaint").isEmpty() && !all.isRefreshing());
        // The retry after the failed pull is checked to ask for index "2".
        assertEquals("2", last("myComplaint").query.get("index"));
    }
}
