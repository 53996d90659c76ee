/*
 * Exercises AMapActivity from every way it is reached: the booking screen's item and place maps,
 * the item page's location and map links, a bare intent, and check-in from my bookings. The
 * RouteService shadow replaces RouteSearch's drive-route call and keeps the query the app built,
 * so its end points can be checked. Each test starts with fine location granted, GPS enabled and
 * no kept query. Positions come from fix(), and the checks wait until the map's own my-location
 * has moved before acting on it.
 */
package com.lorlemex.gxexapp.ui.Auction;

import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.runUntil;
import static com.lorlemex.gxexapp.AppTestRunner.text;
import static com.lorlemex.gxexapp.ui.Auction.AuctionJobsTest.openItemPage;
import static com.lorlemex.gxexapp.ui.Auction.AuctionJobsTest.tapLink;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.ui.Inquiry.InquiryActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.Received;

import java.io.IOException;
import java.time.Duration;

/** The map of an item, a booking place, a bare location and an item by id; my location, the drive route, navigation apps, check-in. */
@RunWith(AppTestRunner.class)
@Config(shadows = AMapJobsTest.RouteService.class)
public class AMapJobsTest {

    /** AMap's route service can't be reached here: the query the app hands the SDK is kept instead. */
    @Implements(RouteSearch.class)
    public static class RouteService {
        /**
         * Written by the shadow and read by the test. It is static because the test has no handle
         * on the shadow instance.
         */
        static RouteSearch.DriveRouteQuery asked;

        @Implementation
        protected void calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery query) {
            asked = query;
        }
    }

    @Before
    public void locationOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RouteService.asked = null;
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix from the host's location provider (WGS-84); AMap moves it onto the map's GCJ-02 grid. */
    private static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(80);
        fix.setAccuracy(5);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        // Waits until something has registered for location updates, because a fix simulated
        // before that would reach no listener.
        runUntil(() -> !shadowOf(locations()).getLocationUpdateListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The time and elapsed-realtime stamps are set just before delivery, after the
        // three-second idle, so the fix is current when it arrives.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations()).simulateLocation(fix);
    }

    /**
     * Signs in, opens item 21's page and follows its 预约看样 link, then waits until the booking
     * screen shows its map button.
     */
    private static BookingActivity openBooking() throws IOException {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        tapLink(openItemPage(), "预约看样");
        BookingActivity booking = open(BookingActivity.class);
        runUntil(() -> booking.findViewById(R.id.toMap).isShown());
        return booking;
    }

    @Test
    public void itemMapShowsMyLocationAsksForTheDriveAndHandsOffToANavigationApp() throws IOException {
        // Opened from the booking screen, the map is titled for the item. It describes the item by
        // address and starting price, here in plain yuan.
        openBooking().findViewById(R.id.toMap).performClick();
        AMapActivity map = open(AMapActivity.class);
        assertEquals("拍品位置", text(map, R.id.title));
        assertEquals("示例市青秀区示例花园3栋502室住宅", text(map, R.id.amapTitle));
        assertEquals("示例市青秀区示例路18号示例花园3栋\n起拍价格:1250000.00", text(map, R.id.amapDesc));

        MapView mapView = map.findViewById(R.id.map);
        fix(22.83, 108.35);
        // The map shows the fix moved to GCJ-02; the drive is asked on the first fix (AMap may start from its last one).
        runUntil(() -> mapView.getMap().getMyLocation() != null && Math.abs(mapView.getMap().getMyLocation().getLatitude() - 22.8273) < 1e-3);
        runUntil(() -> RouteService.asked != null);
        RouteSearch.FromAndTo ends = RouteService.asked.getFromAndTo();
        // The drive ends at the item's location. The start is compared with the query's second
        // passed-by point, which must be the same point.
        assertEquals(new LatLonPoint(22.817, 108.3665), ends.getTo());
        assertEquals(RouteService.asked.getPassedByPoints().get(1), ends.getFrom());

        map.findViewById(R.id.startMap).performClick();
        // The navigation chooser is the latest dialog. Its root view is kept so the same button
        // can be clicked again after the package is installed.
        View apps = ShadowDialog.getLatestDialog().findViewById(R.id.gaodemap).getRootView();
        apps.findViewById(R.id.gaodemap).performClick();
        // Without the com.autonavi.minimap package installed the app only shows a toast. Once the
        // package is in the shadow package manager, the same click starts a route-planning intent
        // aimed at it, carrying the destination's coordinates.
        assertEquals("尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gaode);
        apps.findViewById(R.id.gaodemap).performClick();
        Intent navigation = shadowOf(map).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navigation.getPackage());
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("amapuri://route/plan/?"));
        assertTrue(navigation.getDataString().contains("&dlat=22.817&dlon=108.3665&dname="));
    }

    @Test
    public void bookingPlaceBareLocationAndItemLoadedByIdEachShowOnTheMap() throws IOException {
        BookingActivity booking = openBooking();
        // The place row's map button opens the map for the meeting place only, described by its
        // address.
        booking.findViewById(R.id.BookingAddressList).findViewById(R.id.bookingAddressMap).performClick();
        AMapActivity place = open(AMapActivity.class);
        assertEquals("预约位置", text(place, R.id.title));
        assertEquals("地址:示例花园3栋楼下集合", text(place, R.id.amapDesc));

        // The item page stays open behind the booking screen and is reached through the static
        // WebViewActivity.instance for its other links.
        WebViewActivity page = WebViewActivity.instance;
        tapLink(page, "标的位置");
        AMapActivity location = open(AMapActivity.class);
        // A location-only map offers neither navigation nor check-in.
        assertFalse(location.findViewById(R.id.startMap).isShown());
        assertFalse(location.findViewById(R.id.chick).isShown());

        tapLink(page, "查看地图");
        AMapActivity byId = open(AMapActivity.class);
        runUntil(() -> text(byId, R.id.amapTitle).length() > 0);
        // 查看地图 passes only the item id. The map fetches the item with getJusticeAuctionGoodsById
        // and, once it has the item, offers navigation.
        assertEquals("21", last("getJusticeAuctionGoodsById").query.get("id"));
        assertEquals("示例市青秀区示例花园3栋502室住宅", text(byId, R.id.amapTitle));
        assertTrue(byId.findViewById(R.id.startMap).isShown());
    }

    @Test
    public void aLocationLinkWithoutCoordinatesOpensTheBareMap() {
        // An intent with only a type and no coordinates still sets up, and the navigation button
        // stays hidden.
        AMapActivity bare = Robolectric.buildActivity(AMapActivity.class, new Intent().putExtra("type", 4)).setup().get();
        assertFalse(bare.findViewById(R.id.startMap).isShown());
    }

    @Test
    public void checkInFromMyBookingsWorksWithin500mAndIsRefusedFartherAway() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        InquiryActivity bookings = AppTestRunner.fromUserTab(R.id.userReservation, InquiryActivity.class);
        // The bookings list sits in the first fragment's pull-to-refresh view. Rows are built
        // straight from the adapter with getView rather than read off the screen.
        ListView list = ((PullToRefreshListView) bookings.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.inquiryListView)).getRefreshableView();
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // Row 2 (after the list's header and today's notary booking): the accepted viewing of item 21.
        View checkIn = list.getAdapter().getView(2, null, list).findViewById(R.id.TVmyBookingCheckIn);
        assertEquals(View.VISIBLE, checkIn.getVisibility());
        checkIn.performClick();
        AMapActivity map = open(AMapActivity.class);
        assertEquals("预约签到", text(map, R.id.title));
        MapView mapView = map.findViewById(R.id.map);
        // A first tap before any location is known is refused.
        map.findViewById(R.id.signIn).performClick(); // no fix yet
        assertEquals("未符合签到要求,请靠近重试", ShadowToast.getTextOfLatestToast());

        // The first fix is too far from the booking place. Sign-in is refused with the same toast
        // and no userSignIn request goes out.
        fix(22.826, 108.3624);
        runUntil(() -> mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() > 22.82);
        map.findViewById(R.id.signIn).performClick();
        assertEquals("未符合签到要求,请靠近重试", ShadowToast.getTextOfLatestToast());
        assertTrue(calls("userSignIn").isEmpty());

        // About 100 m from the place once AMap has shifted the fix to GCJ-02.
        fix(22.8197, 108.3624);
        // Waits until the map has taken the second fix before tapping, so the distance is measured
        // from it.
        runUntil(() -> mapView.getMap().getMyLocation().getLatitude() < 22.82);
        map.findViewById(R.id.signIn).performClick();
        runUntil(map::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // A successful check-in finishes the map with result code 66. It sends the booking id and
        // a measured distance under 500 m.
        assertEquals(66, shadowOf(map).getResultCode());
        Received sent = last("userSignIn");
        assertEquals("301", sent.form.get("bookingId"));
        assertTrue(sent.form.get("distance"), Integer.parseInt(sent.form.get("distance")) < 500);
    }
}
