/*
 * Covers the judicial-auction side reached from the home tab: the goods list in Auction2Activity
 * with its banner, refresh and paging, the search screen, an item's web page with its share and
 * booking links, and the followed-goods list. Several tests add rows to AppServer before opening a
 * screen. They then read what the app asked through calls() and last(), as recorded requests with
 * query and form fields. openList, openItemPage and tapLink are shared with AMapJobsTest. tapLink
 * follows a page link by fetching the page's HTML and handing the link to the web view's client,
 * as a tap inside the page would.
 */
package com.lorlemex.gxexapp.ui.Auction;

import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.pullDown;
import static com.lorlemex.gxexapp.AppTestRunner.runUntil;
import static com.lorlemex.gxexapp.AppTestRunner.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.ui.FindActivity.FindActivity;
import com.lorlemex.gxexapp.ui.UserCenter.MyAttentionActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;
import appserver.Received;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** 拍讯 from the home tab: the goods list, search, an item's page and its share, booking a viewing. */
@RunWith(AppTestRunner.class)
public class AuctionJobsTest {

    /**
     * Returns the index parameter of each listJusticeAuctionGoods request after the first from of
     * them, in order. Callers pass the count taken before an action, so only that action's
     * requests appear. For example, with 5 calls before a pull-down that adds one request for
     * index 0, the result is ["0"].
     */
    static List<String> pagesAskedSince(int from) {
        List<Received> asked = calls("listJusticeAuctionGoods");
        return asked.subList(from, asked.size()).stream().map(r -> r.query.get("index")).collect(Collectors.toList());
    }

    /** The goods list as the home tab's 司法拍卖 button opens it, once it shows its rows. */
    static Auction2Activity openList() {
        AppTestRunner.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.homeFragmentEightbuttonAuction).performClick();
        Auction2Activity auction = open(Auction2Activity.class);
        RecyclerView list = auction.findViewById(R.id.ActivityAuctionListView);
        // Waits for an adapter and a laid-out first row, because openItemPage clicks that row's
        // view holder next.
        runUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        return auction;
    }

    /** Item 21's page, opened from the first row of the list. */
    static WebViewActivity openItemPage() {
        RecyclerView list = openList().findViewById(R.id.ActivityAuctionListView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ItemAuctionLayout).performClick();
        return open(WebViewActivity.class);
    }

    /** Taps a link of the page the web view shows, as the page (fetched from the server) names it. */
    static void tapLink(WebViewActivity page, String text) throws IOException {
        WebView web = page.findViewById(R.id.mWebView);
        // Loads the page's HTML again from the URL the web view last loaded, since the test reads
        // the links from the source.
        String html = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Takes the href of the anchor whose text is exactly the given text, as in href="X">预约看样<.
        // The text goes into the regex as it is, so it must hold no regex metacharacters.
        Matcher link = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(html);
        assertTrue(text, link.find());
        // HTML writes & in attributes as &amp;, so that is undone before the link goes to the
        // client. The client must return true, meaning the app took the link itself instead of
        // letting the web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&")));
    }

    /** Scrolls a list to its last row, again while a scroll stops short of it (the app asks for the next page when a scroll ends there). */
    static void scrollToEndUntil(RecyclerView list, BooleanSupplier done) {
        runUntil(() -> {
            LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
            // A new scroll starts only when the list is idle and laid out, has rows, and its last
            // row is not yet fully visible. Each scroll therefore runs to its end, and the app's
            // end-of-scroll check can see the last row.
            if (!done.getAsBoolean() && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && list.getChildCount() > 0 && !list.isLayoutRequested()
                    && rows.findLastCompletelyVisibleItemPosition() != rows.getItemCount() - 1) {
                list.smoothScrollToPosition(rows.getItemCount() - 1);
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void goodsListShowsBannerAndRowsRefreshesAndAsksForTheNextPageAtTheEnd() {
        // Ten more goods rows give the list enough rows for a second page to exist.
        AppServer server = AppServer.start();
        for (int i = 1; i <= 10; i++) {
            server.addRow("auctionGoods", "24", "{\"name\":\"示例仓库" + i + "号\"}");
        }
        server.addRow("auctionGoods", "24", "{\"name\":\"示例厂房\",\"deadline\":\"\"}"); // no deadline given
        Auction2Activity auction = openList();
        RecyclerView list = auction.findViewById(R.id.ActivityAuctionListView);
        ViewPager banner = (ViewPager) ((ViewGroup) auction.findViewById(R.id.ActivityAuctionBanner)).getChildAt(0);
        runUntil(() -> banner.getAdapter() != null); // the banners come in a reply of their own, which may follow the rows'
        assertEquals("司法拍卖", last("listOfBanners").query.get("varPage"));
        assertEquals(1, banner.getAdapter().getCount());
        assertNotNull(view(list.getChildAt(0), "示例市青秀区示例花园3栋502室住宅"));
        assertNotNull(view(list.getChildAt(0), "125.00万"));
        // The third row shows its ended marker.
        assertTrue(list.getChildAt(2).findViewById(R.id.isEnd).isShown());

        // Request count before the pull-down, so pagesAskedSince sees only the refresh's requests.
        int sent = calls("listJusticeAuctionGoods").size();
        SwipeRefreshLayout swipe = auction.findViewById(R.id.auctionSwipeRefreshLayout);
        pullDown(swipe);
        // The pull-down asks again for page 0, and its spinner must stop once the reply is in.
        runUntil(() -> pagesAskedSince(sent).contains("0") && !swipe.isRefreshing());

        int rows = list.getAdapter().getItemCount(), refreshed = calls("listJusticeAuctionGoods").size();
        scrollToEndUntil(list, () -> pagesAskedSince(refreshed).contains("1"));
        // The next page adds no rows here, so the row count stays as it was before the scroll.
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void refreshThatFindsNoGoodsStopsItsSpinner() {
        Auction2Activity auction = openList();
        // Reaches the running server's auctionGoods table by reflection and empties it for this
        // test only. The change, and the restore later, are made under the service object's lock.
        Object service = ReflectionHelpers.getField(AppServer.start(), "service");
        List<Object> goods = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(service, "store"), "table",
                ReflectionHelpers.ClassParameter.from(String.class, "auctionGoods"));
        List<Object> kept = new ArrayList<>(goods);
        synchronized (service) {
            goods.clear(); // the office has taken all goods down
        }
        try {
            SwipeRefreshLayout swipe = auction.findViewById(R.id.auctionSwipeRefreshLayout);
            int sent = calls("listJusticeAuctionGoods").size();
            pullDown(swipe);
            runUntil(() -> pagesAskedSince(sent).contains("0") && !swipe.isRefreshing());
        } finally {
            synchronized (service) {
                goods.addAll(kept);
            }
        }
    }

    @Test
    public void searchByTagOrTypedKeywordPagesThroughTheResults() {
        AppServer server = AppServer.start();
        for (int i = 1; i <= 10; i++) {
            server.addRow("auctionGoods", "23", "{\"name\":\"二手轿车" + i + "号\"}");
        }
        Auction2Activity auction = openList();
        auction.findViewById(R.id.tv_search_bar).performClick();
        FindActivity find = open(FindActivity.class);
        View tags = find.findViewById(R.id.tag_flow_layout);
        // The hot-search tags come from the server, so the test waits for the 轿车 tag before
        // tapping it.
        runUntil(() -> view(tags, "轿车") != null);
        assertNotNull(view(tags, "热门搜索"));
        RecyclerView list = find.findViewById(R.id.rv_list);

        view(tags, "轿车").performClick();
        // Tapping a tag copies it into the search box and loads ten results. Scrolling to the end
        // then asks for index 1 and appends an eleventh row without jumping back to the top.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("轿车", ((EditText) find.findViewById(R.id.findET)).getText().toString());
        assertNotNull(view(list.getChildAt(0), "二手小型轿车一辆"));
        scrollToEndUntil(list, () -> list.getAdapter().getItemCount() > 10);
        assertEquals(11, list.getAdapter().getItemCount());
        runUntil(() -> !list.isLayoutRequested());
        assertNotEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition()); // stays where it was
        assertEquals("1", last("listJusticeAuctionGoods").query.get("index"));

        // An empty search shows a toast and sends nothing. The count taken first shows that only
        // the 商铺 search after it made a request.
        int sent = calls("listJusticeAuctionGoods").size();
        ((EditText) find.findViewById(R.id.findET)).setText("");
        find.findViewById(R.id.findIV).performClick();
        assertEquals("搜索内容为空,请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) find.findViewById(R.id.findET)).setText("商铺");
        find.findViewById(R.id.findIV).performClick();
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(view(list.getChildAt(0), "某某市示例路100号示例商铺"));
        assertEquals(sent + 1, calls("listJusticeAuctionGoods").size());
    }

    @Test
    public void itemPageOpensFromItsRowAndItsShareGoesToTheWeChatSdk() {
        WebViewActivity page = openItemPage();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl()
                .endsWith("DataView.action?objectCode=app_justice_auction_goods_view&varId=21"));
        assertNotNull(view(page.findViewById(R.id.titleTV), "拍品详情"));
        assertTrue(page.findViewById(R.id.webViewShare).isShown());

        page.findViewById(R.id.webViewShare).performClick();
        // shareLayoutO is the share dialog option that goes to the WeChat SDK.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareLayoutO).performClick();
        // No WeChat app here: the SDK reports it missing, and the share stops there.
        assertTrue(ShadowLog.getLogsForTag("掌上国信").stream().anyMatch(l -> l.msg.startsWith("WX分享注册失败")));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void viewingIsBookedAtAPickedPlaceAndTimeFromTheItemPage() throws IOException {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        WebViewActivity page = openItemPage();
        tapLink(page, "预约看样");
        BookingActivity booking = open(BookingActivity.class);
        View places = booking.findViewById(R.id.BookingAddressList);
        runUntil(() -> view(places, "示例花园3栋楼下集合") != null);
        assertNotNull(view(booking.findViewById(R.id.bookingPhone), "13800000003"));

        // Submitting before a time is picked shows a prompt in the window and sends no
        // addUserBookingOrder.
        booking.findViewById(R.id.BookingBT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view(booking.getWindow().getDecorView(), "请选择预约时间!"));
        assertTrue(calls("addUserBookingOrder").isEmpty());

        ((View) view(places, LocalDate.now().plusDays(3) + "   14:30").getParent()).performClick();
        // The slot clicked just above is found by its label, the date three days ahead, three
        // spaces, then 14:30, and picked through the label's parent row. Submitting with it
        // succeeds.
        booking.findViewById(R.id.BookingBT).performClick();
        runUntil(booking::isFinishing);
        assertEquals("预约提交成功", ShadowToast.getTextOfLatestToast());
        // On success the booking screen finishes, and so does the item page behind it.
        assertTrue(page.isFinishing());
        JsonObject sent = JsonParser.parseString(calls("addUserBookingOrder").get(0).form.get("entity")).getAsJsonObject();
        // The entity form field carries the order as JSON. bizId is read as a string, while the
        // other two ids are joined as their JSON text, so they must be JSON numbers: 21, 2101 and
        // 21012 give 21/2101/21012.
        assertEquals("21/2101/21012", sent.get("bizId").getAsString() + "/" + sent.get("bookingAddressId") + "/" + sent.get("bookingTimeId"));
    }

    @Test
    public void followedGoodsComeTwentyAPageAndOpenTheirPage() {
        AppServer server = AppServer.start();
        for (int i = 1; i <= 19; i++) {
            // Each followed row points at a new goods row through the id addRow returns, and the
            // first has an empty deadline. The list then holds 21 items, 20 on page 0 and one on
            // page 1.
            server.addRow("focus", "31", "{\"goodsId\":\"" + server.addRow("auctionGoods", "25", "{\"name\":\"办公桌椅" + i + "批\""
                    + (i == 1 ? ",\"deadline\":\"\"" : "") + "}") + "\"}");
        }
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        MyAttentionActivity mine = AppTestRunner.fromUserTab(R.id.userAttention, MyAttentionActivity.class);
        PullToRefreshListView pull = mine.findViewById(R.id.myAttentionListView);
        ListView list = pull.getRefreshableView();
        // The adapter count includes two rows that are not items, hence the -2.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == 20);
        assertEquals("0", last("getUserFocusList").query.get("index"));
        // Binding the row view again for an item without a deadline must clear the deadline text
        // it showed before.
        View row = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(3, row, list); // the row again, for 办公桌椅1批, which has no deadline
        assertEquals("", AppTestRunner.text(row, R.id.deadlineTime));

        // Swipes up, as a thumb does, until the list's end is reached and the next page shows.
        for (int i = 0; i < 20 && list.getAdapter().getCount() - 2 == 20; i++) {
            AppTestRunner.pullUp(pull);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        runUntil(() -> list.getAdapter().getCount() - 2 == 21);
        assertEquals("1", last("getUserFocusList").query.get("index"));
        assertTrue(list.getLastVisiblePosition() >= 21); // the new item shows

        // Row 1 is the first followed item, goods 21, whose page opens in the web view.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ItemAuctionLayout).performClick();
        WebViewActivity page = open(WebViewActivity.class);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl()
                .endsWith("objectCode=app_justice_auction_goods_view&varId=21"));
    }

    @Test
    public void followedGoodsAskAgainForANextPageThatFailed() {
        AppServer server = AppServer.start();
        // Nineteen more follows of goods 21, enough for a second page.
        for (int i = 1; i <= 19; i++) {
            server.addRow("focus", "31", "{\"goodsId\":\"21\"}");
        }
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        MyAttentionActivity mine = AppTestRunner.fromUserTab(R.id.userAttention, MyAttentionActivity.class);
        PullToRefreshListView pull = mine.findViewById(R.id.myAttentionListView);
        ListView list = pull.getRefreshableView();
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == 20);
        // Puts the end of the list in view before the pull-up.
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // With the server stopped, the pull-up fails with the network toast. The next pull-up must
        // ask again for index 1 rather than move on to 2.
        server.stop();
        AppTestRunner.pullUp(pull);
        runUntil(() -> "网络出错，数据加载失败,请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
        AppServer.start(); // a fresh server, which no longer knows the app's session: it refuses
        AppTestRunner.pullUp(pull);
        runUntil(() -> !calls("getUserFocusList").isEmpty() && !pull.isRefreshing());
        assertEquals("1", last("getUserFocusList").query.get("index"));
    }
}
