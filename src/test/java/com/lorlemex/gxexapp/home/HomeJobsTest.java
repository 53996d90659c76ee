/*
 * Drives MainActivity's home tab under Robolectric against AppServer. One test signs in and checks
 * the badges, the featured auction's price and the pages that the banners, the auction block and
 * the news images open. Another walks every entry button three ways: signed out, with an account
 * that is asked to certify, and with one that passes. Two more tests take AppServer's place with a
 * local HttpServer that gives one fixed reply to every request. They check that the tab survives a
 * failed reply and that an update popup appears. home() waits until the server-filled parts are in
 * and clears earlier launches, so each tap() can expect its own screen to be the next one started.
 */
package com.lorlemex.gxexapp.home;

import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.JusticeAuctionGoodsEntity;
import com.lorlemex.gxexapp.ui.Auction.Auction2Activity;
import com.lorlemex.gxexapp.ui.CopyToReissue.CopyToReissueActivity;
import com.lorlemex.gxexapp.ui.FamilyAffairs.FamilyAffairsActivity;
import com.lorlemex.gxexapp.ui.Inquiry.InquiryActivity;
import com.lorlemex.gxexapp.ui.OnlineHandle.LocationSelectionActivity;
import com.lorlemex.gxexapp.ui.OnlinePayments.PaymentActivity;
import com.lorlemex.gxexapp.ui.RXT.NewRXTActivity;
import com.lorlemex.gxexapp.ui.Resercation.MessageMoveActivity;
import com.lorlemex.gxexapp.ui.UserCenter.CertificateUserActivity;
import com.lorlemex.gxexapp.ui.UserCenter.LoginActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.ui.Xmpp.XmppActivity;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The home tab: banners, the featured auction, two news items, the badges and the entry buttons with their gates. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {

    /**
     * Builds and sets up a fresh MainActivity, then idles until three server-filled parts have
     * arrived: the auction title text, the second news image's drawable and exactly two banner
     * pages. Returning any earlier would let a later tap act on an empty tab.
     */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView auction = main.findViewById(R.id.auction_titleTV);
        ImageView news = main.findViewById(R.id.messageIV2);
        // The banner widget keeps its pager as its first child, so that child's child count is the
        // number of banner pages laid out.
        ViewGroup banners = (ViewGroup) ((ViewGroup) main.findViewById(R.id.home_banner)).getChildAt(0);
        idleUntil(() -> auction.getText().length() > 0 && news.getDrawable() != null && banners.getChildCount() == 2);
        // Without this, started() in tap() would first meet those earlier launches instead of the
        // one the tap makes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the splash's, the login's: not the home tab's
        return main;
    }

    /**
     * Clicks the view and runs the main looper until it is idle, so the work the click posts is
     * done. It then expects the next started activity to be of class opens and returns that intent
     * for the caller to check its extras.
     */
    private static Intent tap(MainActivity main, int id, Class<?> opens) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return started(opens);
    }

    @Test
    public void bannersFeaturedAuctionNewsAndBadgesShowAndOpenTheirPages() {
        // Signs in before the tab is built, so the badge counts below are fetched for a signed-in
        // user.
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        MainActivity main = home();
        TextView unpaid = main.findViewById(R.id.homeCount), returned = main.findViewById(R.id.certReturnCount);
        // The two badges only become visible once their own replies are in, which can be after
        // home() returns.
        idleUntil(() -> unpaid.isShown() && returned.isShown());
        assertEquals("1", unpaid.getText().toString());
        assertEquals("1", returned.getText().toString());
        // The featured item's starting price is shown in 万 with two decimals: 1250000.00, as the
        // map screen shows it, becomes 125.00万.
        assertEquals("125.00万", ((TextView) main.findViewById(R.id.auction_startMoneyTV)).getText().toString());

        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_banner)).getChildAt(0);
        // The second banner page carries no link, so clicking it must start nothing.
        banners.getChildAt(1).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The first page links news item 1. It opens in WebViewActivity with the banner's text as
        // the title extra.
        banners.getChildAt(0).performClick();
        Intent banner = started(WebViewActivity.class);
        assertEquals("在线预约公证", banner.getStringExtra("title"));
        assertTrue(banner.getStringExtra("url").endsWith("objectCode=app_news_detail_view&varId=1"));

        // The featured auction block opens item 21's page and also hands over the item itself as a
        // serializable extra.
        Intent item = tap(main, R.id.homeFragmentAuctionDetails, WebViewActivity.class);
        assertEquals("拍品详情", item.getStringExtra("title"));
        assertTrue(item.getStringExtra("url").endsWith("objectCode=app_justice_auction_goods_view&varId=21"));
        assertEquals("示例市青秀区示例花园3栋502室住宅", ((JusticeAuctionGoodsEntity) item.getSerializableExtra("JusticeAuctionGoodsEntity")).name);

        // The two news images open news items 1 and 2, in their order on the tab.
        assertTrue(tap(main, R.id.messageIV1, WebViewActivity.class).getStringExtra("url").endsWith("app_news_detail_view&varId=1"));
        Intent news = tap(main, R.id.messageIV2, WebViewActivity.class);
        assertTrue(news.getStringExtra("url").endsWith("app_news_detail_view&varId=2"));
        assertEquals("资讯详情", news.getStringExtra("title"));
    }

    @Test
    public void entryButtonsOpenTheirScreensBehindTheLoginAndCertificationGates() {
        // Signed out, no badge shows and every gated button below leads to LoginActivity.
        AppTestRunner.startApp();
        MainActivity main = home();
        assertFalse(main.findViewById(R.id.homeCount).isShown());
        assertFalse(main.findViewById(R.id.certReturnCount).isShown());
        // The two "more" links are not gated. One opens the auction list, titled 拍讯 through the
        // titleName extra, and the other opens the message list.
        assertEquals("拍讯", tap(main, R.id.home_auction_moreTV, Auction2Activity.class).getStringExtra("titleName"));
        tap(main, R.id.message_more, MessageMoveActivity.class);
        for (int gated : new int[]{R.id.answerToET, R.id.homeFragmentEightbuttonOnlineBid, R.id.homeFragmentEightbuttonNotaryInquiry,
                R.id.homeFragmentEightbuttonAgentInquiry, R.id.homeFragmentEightbuttonCopyToReissue, R.id.homeFragmentEightbuttonFundSupervision,
                R.id.homeFragmentEightbuttonOnlinePayment, R.id.RXTBank}) {
            tap(main, gated, LoginActivity.class);
        }

        // This account is stopped at certification: online bidding starts nothing and shows a
        // dialog whose toCertifcate button opens CertificateUserActivity.
        AppTestRunner.logIn("lisi", "lisi1234");
        // Drops what the sign-in started, so the null check below sees only what the click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.homeFragmentEightbuttonOnlineBid).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.toCertifcate).performClick();
        started(CertificateUserActivity.class);

        // With a certified account every button opens its own screen. The two inquiry screens
        // share InquiryActivity and differ only in their title extra.
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        tap(main, R.id.homeFragmentEightbuttonOnlineBid, LocationSelectionActivity.class);
        assertEquals("我的公证", tap(main, R.id.homeFragmentEightbuttonNotaryInquiry, InquiryActivity.class).getStringExtra("title"));
        assertEquals("我的代办", tap(main, R.id.homeFragmentEightbuttonAgentInquiry, InquiryActivity.class).getStringExtra("title"));
        tap(main, R.id.answerToET, XmppActivity.class);
        tap(main, R.id.homeFragmentEightbuttonCopyToReissue, CopyToReissueActivity.class);
        tap(main, R.id.homeFragmentEightbuttonFundSupervision, FamilyAffairsActivity.class);
        tap(main, R.id.homeFragmentEightbuttonOnlinePayment, PaymentActivity.class);
        tap(main, R.id.homeFragmentEightbuttonRXT, NewRXTActivity.class);
    }

    /**
     * Counts every request the fixed-reply server has answered. It is atomic because HttpServer
     * runs its handlers off the test thread, and it is never reset between tests.
     */
    private static final AtomicInteger answered = new AtomicInteger();

    /** Puts in the server replacement's place a server that gives every request this reply (stop it, then AppServer.start()). */
    private static HttpServer serverReplying(String reply) throws IOException {
        AppServer.start().stop();
        // A backlog of 0 leaves the length of the connection queue to the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        http.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, not its character count. A
            // Chinese character takes three bytes, so the two differ.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // The count goes up only after the body has been written and the stream closed, so a
            // reader of answered sees complete replies.
            answered.incrementAndGet();
        });
        http.start();
        return http;
    }

    @Test
    public void aFailedBannerReplyLeavesTheHomeTabUp() throws Exception {
        AppTestRunner.startApp();
        HttpServer failing = serverReplying("{\"success\":false,\"message\":\"系统维护中\"}");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits for at least three answered requests. It then idles the main looper 20 times
            // with 25 ms real sleeps, about half a second, so replies that land late are handled
            // before the check.
            idleUntil(() -> answered.get() >= 3);
            for (int i = 0; i < 20; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(main.isFinishing());
        } finally {
            failing.stop(0);
            AppServer.start();
        }
    }

    @Test
    public void aVersionFileWithoutTheForcedVersionCodeOffersTheUpdate() throws Exception {
        // isFirst set to false keeps the first-run path out of the way. Storage write permission
        // is granted before the activity is built.
        SharePreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        AppTestRunner.startApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The reply holds a version but no forced version code. The test passes once any popup
        // window has been shown.
        HttpServer versionOnly = serverReplying("{\"success\":true,\"message\":\"\",\"params\":{\"version\":\"1.1\"}}");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        } finally {
            versionOnly.stop(0);
            AppServer.start();
        }
    }
}
