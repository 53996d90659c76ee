/*
 * Covers the reservation tab, an item's web page and booking from it, the news list, and the list
 * after logout, all against the local AppServer. openItemPage logs zhangsan in, waits for the
 * tab's four items and opens item 1. Its detail page is a WebView whose URL names varId 102.
 * bookingForm waits until the form has both its office list and the user's default address.
 * sentBooking submits the form, waits for it to close and returns the JSON entity of the latest
 * addUserBookingOrder. Each test checks one way of filling the form through those fields:
 * serviceWay, serviceAddress, bizId, bizSource and gxmisUserId.
 */
package com.lorlemex.gxexapp.ui.Resercation;

import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.pullDown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.bookingEntity;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appserver.AppServer;

/** The reservation tab's items, an item's page, booking from it or from its link, and the news list. */
@RunWith(AppTestRunner.class)
public class ReservationTest {

    /** zhangsan opens the reservation tab and taps 学历公证. */
    private static WebViewActivity openItemPage() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_reservation).performClick();
        // The list view exists only after the reservation tab has been shown, so the lookup is
        // polled.
        idleUntil(() -> main.findViewById(R.id.reservationListView) != null);
        ListView items = main.findViewById(R.id.reservationListView);
        // The adapter may be set before the items arrive, so the wait checks the count of four as
        // well.
        idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 4);
        assertEquals("学历公证", items.getAdapter().getItem(1));
        shadowOf(items).performItemClick(1);
        WebViewActivity page = open(WebViewActivity.class);
        // The detail page loads a URL whose varId 102 is the id the booking later sends as bizId.
        String url = shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertTrue(url.endsWith("objectCode=cert_item_detail_view&varId=102"));
        return page;
    }

    private static IWantReservationActivity bookingForm() {
        IWantReservationActivity form = open(IWantReservationActivity.class);
        ListView offices = form.findViewById(R.id.iwantGXAddress);
        TextView home = form.findViewById(R.id.UserDefaultAddress);
        // Both booking ways need their data: the office list for going in person, the default
        // address for home service.
        idleUntil(() -> offices.getAdapter() != null && home.getText().length() > 0);
        return form;
    }

    private static JsonObject sentBooking(IWantReservationActivity form) {
        form.findViewById(R.id.IWantBT).performClick();
        // A successful booking closes the form, so isFinishing marks the moment the reply was
        // handled.
        idleUntil(form::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        return JsonParser.parseString(last("addUserBookingOrder").form.get("entity")).getAsJsonObject();
    }

    @Test
    public void itemPageBooksAtAnOffice() {
        WebViewActivity page = openItemPage();
        page.findViewById(R.id.notarizationWebViewBt).performClick();
        IWantReservationActivity form = bookingForm();
        assertEquals("学历公证", ((TextView) form.findViewById(R.id.copyTitle)).getText().toString());
        // gotoGX picks going to an office. Office 1 then gives serviceWay 1, and that office's
        // name and address become serviceAddress.
        form.findViewById(R.id.gotoGX).performClick();
        shadowOf((ListView) form.findViewById(R.id.iwantGXAddress)).performItemClick(1);
        JsonObject sent = sentBooking(form);
        assertEquals("1", sent.get("serviceWay").getAsString());
        assertEquals("示例市公证处东城办证点（东城大道88号）", sent.get("serviceAddress").getAsString());
        assertEquals("102", sent.get("bizId").getAsString());
        // Booking from the page's button also closes the item page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void homeServiceNeedsAWayAndGoesToTheDefaultAddress() {
        openItemPage().findViewById(R.id.notarizationWebViewBt).performClick();
        IWantReservationActivity form = bookingForm();
        // With no way chosen, submitting only shows a toast and leaves the form open.
        form.findViewById(R.id.IWantBT).performClick();
        assertEquals("请选择预约方式和地址", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // forHome picks home service: serviceWay 2, with the user's default address as
        // serviceAddress.
        form.findViewById(R.id.forHome).performClick();
        JsonObject sent = sentBooking(form);
        assertEquals("2", sent.get("serviceWay").getAsString());
        assertEquals("广西壮族自治区示例市青秀区示例路18号示例花园3栋502室", sent.get("serviceAddress").getAsString());
    }

    @Test
    public void requestBookingLinkBooksWithTheNotary() {
        WebViewActivity page = openItemPage();
        WebView web = page.findViewById(R.id.mWebView);
        // The WebViewClient returning true means the app takes over the gxapp link itself; the
        // link opens the booking form.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "gxapp://requestBooking?bookingType=%E5%AD%A6%E5%8E%86%E5%85%AC%E8%AF%81&gxmisUserId=9001"));
        IWantReservationActivity form = bookingForm();
        // A form opened from the link hides the booking-type choice.
        assertFalse(form.findViewById(R.id.bookingType).isShown());
        JsonObject sent = sentBooking(form);
        // bizSource 5 and the gxmisUserId from the link mark a booking made through the notary's
        // link. Unlike the button path, the item page stays open.
        assertEquals("5", sent.get("bizSource").getAsString());
        assertEquals("9001", sent.get("gxmisUserId").getAsString());
        assertEquals("学历公证", sent.get("title").getAsString());
        assertFalse(page.isFinishing());
    }

    /** The news list, opened from the home tab's "more", once it shows its three articles. */
    private static MessageMoveActivity openNews() {
        // startApp starts the app with no login, since the news list needs none.
        AppTestRunner.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.message_more).performClick();
        MessageMoveActivity news = open(MessageMoveActivity.class);
        ListView list = news.findViewById(R.id.messageMoreListView);
        // The wait needs both the adapter and its three articles, since the adapter can exist
        // before the rows load.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return news;
    }

    @Test
    public void newsListOpensAnArticle() {
        MessageMoveActivity news = openNews();
        ListView list = news.findViewById(R.id.messageMoreListView);
        // populateItems lays out the rows, so getChildAt(0) returns a real row view.
        shadowOf(list).populateItems();
        assertEquals("公证处开通手机在线预约服务", ((TextView) list.getChildAt(0).findViewById(R.id.message_title)).getText().toString());
        // Article 2 opens with varId=3 in its detail URL.
        shadowOf(list).performItemClick(2);
        WebViewActivity article = open(WebViewActivity.class);
        assertEquals("资讯详情", ((TextView) article.findViewById(R.id.titleTV)).getText().toString());
        assertTrue(shadowOf((WebView) article.findViewById(R.id.mWebView)).getLastLoadedUrl()
                .endsWith("objectCode=app_news_detail_view&varId=3"));
    }

    @Test
    public void aFailedNewsPullStopsAndItsPageIsAskedForAgain() {
        SwipeRefreshLayout pull = openNews().findViewById(R.id.MessageMoveRefreshLayout);
        AppServer.start().stop();
        // The pull with the server stopped must end the refresh, which is what the wait checks.
        pullDown(pull);
        idleUntil(() -> !pull.isRefreshing());
        AppServer.start();
        pullDown(pull);
        idleUntil(() -> !calls("listOfNews").isEmpty());
        // After the failed pull, the next pull asks again for page index 1 rather than moving past
        // it.
        assertEquals("1", last("listOfNews").query.get("index"));
    }

    @Test
    public void viewingRequestIsSentWithThePreselectedOfficeWay() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // A bookingEntity passed in the Intent supplies bizId 21 and the title without the item
        // page.
        bookingEntity house = new bookingEntity();
        house.bizId = "21";
        house.title = "示例市青秀区示例花园3栋502室住宅";
        IWantReservationActivity form = Robolectric.buildActivity(IWantReservationActivity.class,
                new Intent().putExtra("bookingEntity", house)).setup().get();
        ListView offices = form.findViewById(R.id.iwantGXAddress);
        idleUntil(() -> offices.getAdapter() != null);
        // No way button is tapped: picking office 1 is enough here for serviceWay 1.
        shadowOf(offices).performItemClick(1);
        // This form is not waited on through isFinishing. The test counts the bookings before
        // submitting and waits for that count to grow.
        int sent = calls("addUserBookingOrder").size();
        form.findViewById(R.id.IWantBT).performClick();
        idleUntil(() -> calls("addUserBookingOrder").size() > sent);
        JsonObject order = JsonParser.parseString(last("addUserBookingOrder").form.get("entity")).getAsJsonObject();
        assertEquals("1", order.get("serviceWay").getAsString());
        assertEquals("21", order.get("bizId").getAsString());
    }

    @Test
    public void itemsGoWhenTheUserLogsOut() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_reservation).performClick();
        idleUntil(() -> main.get().findViewById(R.id.reservationListView) != null);
        ListView items = main.get().findViewById(R.id.reservationListView);
        idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 4);
        SessionManager.getInstance().userLogout();
        // Taking MainActivity through pause, stop, restart, start and resume runs its restart
        // path. After the logout, the same adapter then holds no items.
        main.pause().stop().restart().start().resume();
        assertEquals(0, items.getAdapter().getCount());
    }
}
