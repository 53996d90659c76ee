/*
 * Covers the two third-party users against the local AppServer. The court user sees case counts by
 * month, browses the case query's status tabs page by page and opens a case, then logs out. The
 * agency user finds a business by name, sees its steps and saves an attachment image. The tab
 * helper selects a status tab and finds that tab's fragment by the tag a FragmentPagerAdapter
 * gives it, "android:switcher:" plus the pager id and position. It then waits for the given row
 * count. nextPage pulls a list up and runs until a new justiceAssistCases request has been made
 * and the refresh has ended. The failure test switches users between pulls, because the server
 * refuses the case queries for zhangsan.
 */
package com.lorlemex.gxexapp.ui.ThirdParty;

import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.pullUp;
import static com.lorlemex.gxexapp.AppTestRunner.runUntil;
import static com.lorlemex.gxexapp.AppTestRunner.started;
import static com.lorlemex.gxexapp.AppTestRunner.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import appserver.Received;

/** The court user's case counts, case queries and logout; the agency user's inquiry, steps and attachment. */
@RunWith(AppTestRunner.class)
public class ThirdPartyJobsTest {

    /** The list of a status tab of the case query, once it holds the given number of rows. */
    private static PullToRefreshListView tab(QueryPageActivity query, int position, int rows) {
        ((TabLayout) query.findViewById(R.id.meduationTabLayout)).getTabAt(position).select();
        ViewPager pages = query.findViewById(R.id.meduationViewPager);
        PullToRefreshListView list = query.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pages.getId() + ":" + position).getView().findViewById(R.id.meduationListView);
        ListView rowsView = list.getRefreshableView();
        // Example: tab(query, 1, 1) waits for an adapter count of 3.
        idleUntil(() -> rowsView.getAdapter() != null && rowsView.getAdapter().getCount() - 2 == rows); // with the pull header and footer
        return list;
    }

    @Test
    public void courtUserSeesCaseCountsFiltersThemByMonthAndLogsOut() {
        AppTestRunner.logIn("court", "court123");
        ThirdPartyHomeActivity home = open(ThirdPartyHomeActivity.class);
        idleUntil(() -> text(home, R.id.TVSend).length() > 0);
        assertEquals("王法官", text(home, R.id.TVthirdName));
        assertEquals("示例市青秀区人民法院", text(home, R.id.TVthirdCourtName));
        // The counts of cases served and preserved for the court user in the server's data.
        assertEquals("2", text(home, R.id.TVSend));
        assertEquals("1", text(home, R.id.TVPreservation));

        int year = Calendar.getInstance().get(Calendar.YEAR) - 2; // a month with no case
        home.findViewById(R.id.thirdTime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March. The label shows 3月 and the count
        // query sends month 3.
        picker.getDatePicker().updateDate(year, 2, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper delivers the dialog's date callback, which relabels thirdTime and
        // asks for new counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(year + "年3月", text(home, R.id.thirdTime));
        idleUntil(() -> "0".equals(text(home, R.id.TVSend)));
        Received count = last("countJusticeAssistCases");
        assertEquals(String.valueOf(year), count.query.get("year"));
        assertEquals("3", count.query.get("month"));

        // Logging out restarts MainActivity, ends the session and closes the home screen.
        // appUserLogout is sent afterwards, so the test waits for it.
        home.findViewById(R.id.BTthirdOut).performClick();
        started(MainActivity.class);
        assertFalse(SessionManager.getInstance().isUserLogon());
        assertTrue(home.isFinishing());
        idleUntil(() -> !calls("appUserLogout").isEmpty());
        assertEquals("tank", calls("appUserLogout").get(0).form.get("deviceToken"));
    }

    @Test
    public void courtUserBrowsesCasesByStateTabsPagesAndOpensACase() {
        AppTestRunner.logIn("court", "court123");
        AppTestRunner.startApp(); // a later start goes straight to the court home
        ThirdPartyHomeActivity home = open(ThirdPartyHomeActivity.class);
        home.findViewById(R.id.CardViewSend).performClick();
        // The started Intent is built into a controller rather than opened, so the same screen can
        // be recreated later.
        ActivityController<QueryPageActivity> screen = Robolectric.buildActivity(QueryPageActivity.class, started(QueryPageActivity.class)).setup();
        QueryPageActivity query = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // each tab loads 200 ms after it shows
        assertEquals("送达查询", text(query, R.id.thirdTitle));
        TabLayout tabs = query.findViewById(R.id.meduationTabLayout);
        assertEquals("已终止", tabs.getTabAt(4).getText().toString());
        tab(query, 0, 2);
        tab(query, 4, 0);
        PullToRefreshListView pending = tab(query, 1, 1);
        // The case query for 送达 sends varCategory 3 with every tab's request.
        assertEquals("3", calls("justiceAssistCases").get(0).query.get("varCategory"));

        pullUp(pending);
        // The pending tab is tab 1, and its next page is requested with index 1 and varState 0.
        idleUntil(() -> calls("justiceAssistCases").stream().anyMatch(r -> "1".equals(r.query.get("index")) && "0".equals(r.query.get("varState"))));
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = pending.getRefreshableView();
        assertEquals(3, rows.getAdapter().getCount());
        // Position 0 is the pull header, so position 1 is the first case row.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("（2024）示0103民初95号", text(row, R.id.filingNumber));
        assertEquals("待受理", text(row, R.id.Itemstate));

        // seeDetails starts the web page titled for the case. Its URL ends with the case's varId
        // 1104.
        row.findViewById(R.id.seeDetails).performClick();
        Intent detail = started(WebViewActivity.class);
        assertEquals("司法案件详情", detail.getStringExtra("title"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, detail).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("DataView.action?objectCode=justice_case_detail_view&varId=1104"));

        QueryPageActivity again = screen.recreate().get(); // as after a rotation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After recreation, the first tab loads its two rows again.
        tab(again, 0, 2);
    }

    /** Pulls a list up and waits for the reply to the request that asks for its next page. */
    private static void nextPage(PullToRefreshListView list) {
        // Counting the requests before the pull lets the wait tell the new reply from earlier
        // ones.
        int sent = calls("justiceAssistCases").size();
        pullUp(list);
        runUntil(() -> calls("justiceAssistCases").size() > sent && !list.isRefreshing());
    }

    @Test
    public void caseQueryAfterAFailedLoadShowsAPulledUpPageAndAsksAgainForAPageThatFailed() {
        AppTestRunner.logIn("court", "court123");
        AppTestRunner.startApp();
        open(ThirdPartyHomeActivity.class).findViewById(R.id.CardViewSend).performClick();
        AppTestRunner.logIn("zhangsan", "zhangsan123"); // the server now refuses the case queries
        QueryPageActivity query = open(QueryPageActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewPager pages = query.findViewById(R.id.meduationViewPager);
        PullToRefreshListView all = query.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pages.getId() + ":0")
                .getView().findViewById(R.id.meduationListView);
        // With zhangsan logged in, the first load fails. The wait lets that failure end the
        // refresh before the next pull.
        runUntil(() -> !all.isRefreshing());

        AppTestRunner.logIn("court", "court123");
        // After the failed first load, the pull up still fills the list and asks for page index 1.
        nextPage(all);
        assertNotNull(all.getRefreshableView().getAdapter());
        assertEquals("1", last("justiceAssistCases").query.get("index"));

        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // Trace: page 1 loaded as court, page 2 failed as zhangsan, then the next pull as court
        // asks for index 2 again rather than 3.
        nextPage(all);
        AppTestRunner.logIn("court", "court123");
        nextPage(all);
        assertEquals("2", last("justiceAssistCases").query.get("index"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone on which the result row fits above the list's end
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // saving decodes the image again
    public void agencyUserFindsABusinessSeesItsStepsAndSavesAnAttachment() {
        AppTestRunner.logIn("agency", "agency123");
        AgencyBusinessInquiryActivity inquiry = AppTestRunner.fromUserTab(R.id.ToAgencyInqire, AgencyBusinessInquiryActivity.class);
        ((EditText) inquiry.findViewById(R.id.agencyName)).setText("赵");
        inquiry.findViewById(R.id.btn_query).performClick();
        PullToRefreshListView list = inquiry.findViewById(R.id.agencyList);
        ListView rows = list.getRefreshableView();
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // The name typed into agencyName goes to the server as varNoncertObject.
        assertEquals("赵", calls("queryNoncertRequest").get(0).form.get("varNoncertObject"));
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("房产买卖合同公证", text(row, R.id.agencyMatter));
        assertEquals("证书编号:（2024）示证字第2001号", text(row, R.id.CertificateNumber));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pullUp(list);
        shadowOf(Looper.getMainLooper()).idle();
        // The result fits in one page, so pulling up only toasts that there is no more data.
        assertEquals("已无更多数据", ShadowToast.getTextOfLatestToast());

        rows.performItemClick(row, 1, 1);
        AgencyinfoActivity info = open(AgencyinfoActivity.class);
        ListView steps = info.findViewById(R.id.agencyInfoList);
        // The business's steps load after the screen opens; the first step, 受理, carries an image
        // list.
        idleUntil(() -> steps.getAdapter() != null);
        assertEquals(3, steps.getAdapter().getCount());
        View step = steps.getAdapter().getView(0, null, steps);
        assertEquals("受理", text(step, R.id.agencyInfoName));
        ListView images = step.findViewById(R.id.agencyImagesList);
        // Tapping the first image opens it full size in PhotoViewActivity.
        images.getAdapter().getView(0, null, images).findViewById(R.id.itemAgencyImagesListImage).performClick();
        PhotoViewActivity photo = open(PhotoViewActivity.class);
        ImageView image = photo.findViewById(R.id.photoView);
        runUntil(() -> image.getDrawable() != null); // Picasso hands its images over in batches, 200 ms apart
        // Saving needs the storage permission, granted here before the first try.
        shadowOf(photo.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        save(image); // no DCIM folder to save into
        assertEquals("图片下载失败", ShadowToast.getTextOfLatestToast());
        // Once DCIM exists, the save succeeds and writes one file into DCIM/DownLoad.
        dcim.mkdirs();
        save(image);
        assertEquals("图片下载成功,请进入相册查看", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(dcim, "DownLoad").list().length);
    }

    /** A long press opens the save menu; its 保存图片 is tapped. */
    private static void save(ImageView image) {
        // Both touch events share the start time t. The up event is dated 1000 ms later, after the
        // looper has run for a second, which is long enough for a long press.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        // The long press shows a dialog whose list is the save menu; its first item must be 保存图片.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("保存图片", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
    }

    @Test
    public void agencyQueryWithNoFilterIsRefused() {
        AppTestRunner.logIn("agency", "agency123");
        AgencyBusinessInquiryActivity inquiry = AppTestRunner.fromUserTab(R.id.ToAgencyInqire, AgencyBusinessInquiryActivity.class);
        // Counting the queries first shows that an empty filter sends no request.
        int queries = calls("queryNoncertRequest").size();
        inquiry.findViewById(R.id.btn_query).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no filter, the query is refused with a toast and no request is sent.
        assertEquals("查询条件不能为空,请至少输入一个", ShadowToast.getTextOfLatestToast());
        assertEquals(queries, calls("queryNoncertRequest").size());
    }
}
