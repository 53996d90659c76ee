/*
 * Exercises the app's push handling under the app's test runner. push() imitates the push service:
 * it broadcasts a message to the app's own receiver, then drains the main looper so the receiver
 * has run before anything is checked. The first test follows the device token through three steps:
 * registration after the phone-state permission is granted from the user tab, then the login
 * request, then the logout request. The other tests check three things: an "arrived" message
 * becomes a toast while MainActivity is the top task, a "clicked" one opens a web page or a
 * payment screen, and each such screen is started with FLAG_ACTIVITY_NEW_TASK.
 */
package com.lorlemex.gxexapp.utils;

import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.logInOn;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.DeviceInfoEntity;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.ui.UserCenter.LoginActivity;
import com.lorlemex.gxexapp.ui.UserCenter.SetActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.wxapi.WXPayEntryActivity;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import java.util.Collections;

/** Push: registering from the user tab, a message shown while the app is open, a tapped one opening its page or payment. */
@RunWith(AppTestRunner.class)
public class PushTest {

    /**
     * The application of the Robolectric environment; broadcasts, granted permissions and started
     * activities are all sent and checked on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a message as the push service does: its broadcast to the app's receiver. */
    private void push(String type, String title, String actionType, String actionUrl) {
        // actionType and actionUrl travel inside a nested Bundle under "extra", not as top-level
        // extras; passing null stores the keys with null values.
        Bundle extra = new Bundle();
        extra.putString("actionType", actionType);
        extra.putString("actionUrl", actionUrl);
        // setPackage confines the broadcast to this app's receivers; the description repeats the
        // title.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName()).putExtra("type", type)
                .putExtra("title", title).putExtra("description", title).putExtra("extra", extra));
        // Broadcasts are delivered on the main looper, so without this idle the receiver might not
        // have run when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeringFromTheUserTabKeepsTheTokenThatLoginAndLogoutSend() {
        // DeviceInfoEntity.instance is shared across tests, so the token is cleared first; the
        // later assertNotNull then proves that this test's registration set it.
        DeviceInfoEntity.instance.deviceToken = null;
        SharePreferencesUtils.putBoolean(app, "isFirst", false);
        AppTestRunner.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the user tab must have asked for permissions, with READ_PHONE_STATE first.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Robolectric does not answer a permission request by itself, so the grant is recorded on
        // the shadow and the result is handed to the activity by hand; each 0 is
        // PERMISSION_GRANTED too.
        shadowOf(app).grantPermissions(asked);
        main.onRequestPermissionsResult(99, asked, new int[]{PackageManager.PERMISSION_GRANTED, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        String token = DeviceInfoEntity.instance.deviceToken;
        assertNotNull(token);

        LoginActivity login = open(LoginActivity.class);
        logInOn(login, "zhangsan", "zhangsan123");
        // Waiting for the login screen to finish ensures that its request was sent before the
        // recorded form is read.
        idleUntil(login::isFinishing);
        // The login form carries deviceInfo as a JSON string, so it is parsed to reach its
        // deviceToken field.
        String sent = last("appUserLogin").form.get("deviceInfo");
        assertEquals(token, JsonParser.parseString(sent).getAsJsonObject().get("deviceToken").getAsString());

        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.btn_logout).performClick();
        idleUntil(set::isFinishing);
        // Logout sends the same token as a plain form field.
        assertEquals(token, last("appUserLogout").form.get("deviceToken"));
    }

    @Test
    public void aMessageShowsWhileTheAppIsOpenAndATappedOneOpensItsPageOrPayment() {
        AppTestRunner.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single running task whose top and base are MainActivity, so a look at the running
        // tasks finds the app open and the arrived message is shown as a toast.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = main.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push("arrived", "您的公证书已出证，请按时领取", null, null);
        assertEquals("您的公证书已出证，请按时领取", ShadowToast.getTextOfLatestToast());

        // The doubled slash is kept, and the exact comparison below shows that the URL reaches the
        // WebView unchanged.
        String url = "http://app.webroot.example//GXEx.AppServer/service/DataView.action?objectCode=app_news_detail_view&varId=1";
        push("clicked", "公证处开通手机在线预约服务", "外部链接", url);
        WebViewActivity page = open(WebViewActivity.class);
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertEquals("公证处开通手机在线预约服务", ((TextView) page.findViewById(R.id.titleTV)).getText().toString());

        // For doPayment the actionUrl holds JSON: orderId 501 must show as "501", and amount 100.0
        // as "￥100.0".
        push("clicked", "您有一笔待支付的订单", "doPayment", "{\"orderId\":\"501\",\"amount\":100.0}");
        WXPayEntryActivity pay = open(WXPayEntryActivity.class);
        assertEquals("￥100.0", ((TextView) pay.findViewById(R.id.PaymentAmount)).getText().toString());
        assertEquals("501", ((TextView) pay.findViewById(R.id.orderNumber)).getText().toString());

        // An external link with an empty URL must start no activity at all.
        push("clicked", "链接缺失的消息", "外部链接", "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTappedMessageStartsItsScreenInATaskOfItsOwn() {
        // The app is not started here. Starting an activity from a receiver, which is not an
        // activity context, needs FLAG_ACTIVITY_NEW_TASK, so each started intent must carry that
        // bit.
        push("clicked", "公证处开通手机在线预约服务", "外部链接", "http://app.webroot.example/");
        assertNotEquals(0, started(WebViewActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        push("clicked", "您有一笔待支付的订单", "doPayment", "{\"orderId\":\"501\",\"amount\":100.0}");
        assertNotEquals(0, started(WXPayEntryActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
