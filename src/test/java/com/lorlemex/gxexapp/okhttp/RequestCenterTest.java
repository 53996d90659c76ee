package com.lorlemex.gxexapp.okhttp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.LogInEntity;
import com.lorlemex.gxexapp.entity.Pagination;
import com.lorlemex.gxexapp.entity.UserInfo;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** RequestCenter through the app's client against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class RequestCenterTest {

    private HttpServer server;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            seen.add(exchange.getRequestMethod() + " " + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8")
                    + " body=" + URLDecoder.decode(body, "UTF-8") + " cookie=" + cookie);
            String reply;
            if (body.contains("loginName=")) {
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=abc; Path=/");
                reply = "{\"success\":true,\"params\":{\"userInfo\":{\"loginName\":\"张三\",\"userIdentity\":1},\"unpaidBillCount\":2,\"note\":null}}";
            } else if (cookie == null) {
                reply = "{\"success\":false,\"message\":\"请先登录\"}";
            } else {
                reply = "{\"success\":true,\"params\":{\"list\":[{\"id\":\"1\"},{\"id\":\"2\"}],"
                        + "\"pagination\":{\"count\":2,\"total\":1,\"index\":0,\"size\":10}}}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        SessionManager.getInstance().setWebRoot("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the listener has been called; returns {result, "success"/"failure", thread}. */
    private Object[] await(Call call) throws InterruptedException {
        final Object[] got = new Object[3];
        call.run(new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult r) {
                got[0] = r; got[1] = "success"; got[2] = Thread.currentThread();
            }

            @Override
            public void onFailure(ClientResult r) {
                got[0] = r; got[1] = "failure"; got[2] = Thread.currentThread();
            }
        });
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply", got[0]);
        assertSame(Looper.getMainLooper().getThread(), got[2]);
        return got;
    }

    interface Call {
        void run(DisposeDataListener listener);
    }

    @Test
    public void loginPostSetsCookieThatTheNextGetCarries() throws Exception {
        Object[] login = await(l -> RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppUsers.action?target=appUserLogin&verb=put",
                new RequestParams().put("loginName", "张三").put("password", "pw").put("deviceToken", null), l));
        assertEquals("success", login[1]);
        ClientResult loginResult = (ClientResult) login[0];
        assertTrue(loginResult.isSuccess());
        assertEquals("null", loginResult.getParams().get("note"));
        UserInfo info = new Gson().fromJson(loginResult.getParams().toString(), UserInfo.class);
        assertEquals("张三", info.userInfo.loginName);
        assertTrue(seen.get(0).startsWith("POST target=appUserLogin&verb=put body=loginName=张三&password=pw"));
        SessionManager.getInstance().userLogin(info.userInfo);

        Object[] list = await(l -> RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myBooking",
                new RequestParams().put("state", "待办"), l));
        ClientResult listResult = (ClientResult) list[0];
        assertTrue(listResult.isSuccess());
        List<LogInEntity> rows = new Gson().fromJson(listResult.getParams().get("list"), new TypeToken<ArrayList<LogInEntity>>() { }.getType());
        assertEquals("2", rows.get(1).id);
        Pagination p = listResult.getPagination();
        assertEquals(2, p.count);
        assertTrue(p.noMorePages());
        assertEquals("GET verb=list&target=myBooking&state=待办 body= cookie=SESSION=abc", seen.get(1));
    }

    @Test
    public void serverRefusalComesToOnSuccessWithItsMessage() throws Exception {
        Object[] got = await(l -> RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=get&target=getUserInfo", null, l));
        assertEquals("success", got[1]);
        assertFalse(((ClientResult) got[0]).isSuccess());
        assertEquals("请先登录", got[0].toString());
    }

    @Test
    public void unreachableServerComesToOnFailure() throws Exception {
        server.stop(0);
        Object[] got = await(l -> RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppUsers.action?target=x&verb=put", null, l));
        assertEquals("failure", got[1]);
        assertFalse(((ClientResult) got[0]).isSuccess());
    }

    @Test
    public void sessionLoginUserAndLogoutRoundTrip() {
        SessionManager session = SessionManager.getInstance();
        assertFalse(session.isUserLogon());
        LogInEntity user = new LogInEntity();
        user.loginName = "李四";
        user.userIdentity = 2;
        session.userLogin(user);
        assertTrue(session.isUserLogon());
        assertEquals(2, session.getCurrentUser().userIdentity);
        session.userLogout();
        assertFalse(session.isUserLogon());
        assertNull(session.getCurrentUser());
        assertTrue(session.getWebRoot().startsWith("http://127.0.0.1:"));
    }
}
