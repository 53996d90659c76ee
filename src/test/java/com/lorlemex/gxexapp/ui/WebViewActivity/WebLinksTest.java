package com.lorlemex.gxexapp.ui.WebViewActivity;

import static com.lorlemex.gxexapp.AppTestRunner.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.bookingEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.ui.Auction.AMapActivity;
import com.lorlemex.gxexapp.ui.Auction.BookingActivity;
import com.lorlemex.gxexapp.ui.CopyToReissue.SendApplyActivity;
import com.lorlemex.gxexapp.ui.Inquiry.ComplaintActivity;
import com.lorlemex.gxexapp.ui.OnlinePayments.PaymentActivity;
import com.lorlemex.gxexapp.ui.ThirdParty.PhotoViewActivity;
import com.lorlemex.gxexapp.ui.UserCenter.CertificateUserActivity;
import com.lorlemex.gxexapp.ui.UserCenter.Invoice.PDFActivity;
import com.lorlemex.gxexapp.ui.UserCenter.LoginActivity;
import com.lorlemex.gxexapp.ui.Xmpp.XmppActivity;
import com.lorlemex.gxexapp.utils.CookieKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web view: a page loads with the session's cookie, and each gxapp:// link it carries runs its action. */
@RunWith(AppTestRunner.class)
public class WebLinksTest {

    /** The app's page for this object, as the app opens it with the session. */
    private static WebViewActivity openPage(String objectCode, String id) {
        // replaceURLWithSession fills in ${webroot} and the session before the activity gets the
        // URL.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("button", false).putExtra("url",
                RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=" + objectCode + "&varId=" + id));
        return Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
    }

    /** Fetches the page as the WebView would: its URL and headers, with the cookies the CookieManager holds for it. */
    private static String load(WebView web) throws IOException {
        // Robolectric's WebView loads nothing, so the test fetches the last URL the app asked it
        // to load.
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Copies the extra headers the app passed along with that load.
        shadowOf(web).getLastAdditionalHttpHeaders().forEach(c::setRequestProperty);
        // The session only reaches the page if the app copied it into the CookieManager; a null
        // cookie sends no Cookie header.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // try-with-resources closes the stream. The body is read as UTF-8 so that Chinese text can
        // be matched.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps each gxapp:// link of the page, as the WebView hands it to its client: the intent each one starts, by action. */
    private static Map<String, Intent> tapLinks(WebViewActivity page, String... more) throws IOException {
        WebView web = page.findViewById(R.id.mWebView);
        // Extra strings are appended after the page text, separated by spaces, so a test can add
        // links its seeded page lacks.
        Matcher m = Pattern.compile("href=\"(gxapp://[^\"]*)\"").matcher(load(web) + String.join(" ", more));
        Map<String, Intent> started = new HashMap<>();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // screens started before the taps
        while (m.find()) {
            // Page HTML escapes & as &amp; inside attributes. This is undone before parsing so the
            // query splits into its parameters.
            Uri link = Uri.parse(m.group(1).replace("&amp;", "&"));
            // The client must claim every gxapp link by returning true, so the WebView never tries
            // to load it as a page.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.toString()));
            // Keyed by host. An action that starts nothing maps to null, and a repeated host keeps
            // the last intent.
            started.put(link.getHost(), shadowOf(page).getNextStartedActivity());
        }
        return started;
    }

    private static void opens(Class<?> screen, Intent intent) {
        // Compares by class name, taken from the intent's component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theAuctionPageLoadsWithTheSessionAndItsLinksOpenBookingMapPictureAndChat() throws IOException {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        WebViewActivity page = openPage("app_justice_auction_goods_view", "21");
        WebView web = page.findViewById(R.id.mWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The first cookie kept for the page's host is the session. The WebView's cookie store
        // must carry the same JSESSIONID.
        String session = CookieKeeper.getInstance().getCookies(new URL(url).getHost()).get(0).value();
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=" + session));
        assertEquals("gxexapp", shadowOf(web).getLastAdditionalHttpHeaders().get("app-license"));

        Map<String, Intent> links = tapLinks(page);
        // The booking link carries a serializable bookingEntity filled from the page.
        bookingEntity booking = (bookingEntity) links.get("booking").getSerializableExtra("bookingEntity");
        opens(BookingActivity.class, links.get("booking"));
        assertEquals("21", booking.bizId);
        assertEquals("示例市青秀区示例花园3栋502室住宅", booking.title);
        opens(AMapActivity.class, links.get("openMap"));
        assertEquals("21", links.get("openMap").getStringExtra("id"));
        assertEquals(3, links.get("openMap").getIntExtra("type", 0));
        opens(AMapActivity.class, links.get("location"));
        assertEquals(4, links.get("location").getIntExtra("type", 0));
        // Compared with a tolerance of 1e-6, because the latitude is a double.
        assertEquals(22.817, links.get("location").getDoubleExtra("latitude", 0), 1e-6);
        assertEquals("示例市青秀区示例路18号示例花园3栋", links.get("location").getStringExtra("address"));
        opens(PhotoViewActivity.class, links.get("attachments"));
        assertTrue(links.get("attachments").getStringExtra("downloadURL").endsWith("images/goods-21.png"));
        opens(XmppActivity.class, links.get("consultion"));
    }

    @Test
    public void messageAndArticleLinksOpenPaymentEvaluationComplaintCertificationCopiesDocumentsAndPages() throws IOException {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        WebViewActivity message = openPage("my_message_detail_view", "43");
        // Checks that the message text itself was served, before the links are tapped.
        assertTrue(load(message.findViewById(R.id.mWebView)).contains("看样预约已受理"));
        Map<String, Intent> links = tapLinks(message);
        opens(ComplaintActivity.class, links.get("evaluate"));
        assertEquals("评价", links.get("evaluate").getStringExtra("title"));
        assertEquals("陈公证员", links.get("evaluate").getStringExtra("handleUserName"));
        assertEquals("9001", links.get("complaint").getStringExtra("handleUserId"));
        assertEquals("投诉", links.get("complaint").getStringExtra("title"));
        opens(AMapActivity.class, links.get("location"));

        // Message 42 carries a payment link, which opens PaymentActivity.
        opens(PaymentActivity.class, tapLinks(openPage("my_message_detail_view", "42")).get("webOrderPay"));
        Intent web = tapLinks(openPage("app_news_detail_view", "1")).get("openWeb");
        opens(WebViewActivity.class, web);
        // The openWeb link's target URL is handed to a new WebViewActivity unchanged.
        assertEquals("http://app.example/privacy-policy.html", web.getStringExtra("url"));

        // Links that pages of other users and other cases carry.
        links = tapLinks(message, "href=\"gxapp://gotoCertification\"", "href=\"gxapp://unknownAction\"",
                "href=\"gxapp://copyToReissue?bizName=%E4%BA%B2%E5%B1%9E%E5%85%B3%E7%B3%BB%E5%85%AC%E8%AF%81"
                        + "&amp;copyFee=30.0&amp;certRequestId=203&amp;certItemId=103&amp;stateTime=2024-05-01%2016%3A00%3A00\"",
                "href=\"gxapp://attachments?fileType=pdf&amp;downloadURL=http%3A%2F%2Fapp.webroot.example%2Ffiles%2Fcase-61.pdf\"");
        opens(CertificateUserActivity.class, links.get("gotoCertification"));
        // The client still claims an unknown action (asserted in tapLinks) but starts nothing.
        assertNull(links.get("unknownAction"));
        opens(SendApplyActivity.class, links.get("copyToReissue"));
        // copyTime keeps only the date part of the link's stateTime parameter.
        assertEquals("2024-05-01", links.get("copyToReissue").getStringExtra("copyTime"));
        assertEquals("亲属关系公证", links.get("copyToReissue").getStringExtra("bizName"));
        // With fileType pdf, attachments opens PDFActivity rather than the picture viewer used on
        // the auction page.
        opens(PDFActivity.class, links.get("attachments"));
        assertEquals("http://app.webroot.example/files/case-61.pdf", links.get("attachments").getStringExtra("pdfDownloadUrl"));
    }

    @Test
    public void loggedOutTheLinkAsksForALoginAndRunsNothingWhenTheLoginIsLeft() throws IOException {
        // The app is started without logIn, so there is no session.
        AppTestRunner.startApp();
        WebViewActivity page = openPage("my_message_detail_view", "43");
        WebView web = page.findViewById(R.id.mWebView);
        // Without a session, the server page itself shows the login prompt.
        assertTrue(load(web).contains("请先登录"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gxapp://evaluate?bizId=203"));
        // The login screen is started for a result.
        Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
        // The original link travels to the login screen in web.schema, so it can run after a
        // login.
        assertEquals("gxapp://evaluate?bizId=203", started(LoginActivity.class).getStringExtra("web.schema"));
        // Result code 0 is RESULT_CANCELED: the login was left, so no action screen may start.
        shadowOf(page).receiveResult(ask, 0, null);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
