/*
 * Posts through RequestCenter to a web root where nothing listens. It checks that the listener
 * gets onFailure, with a result that is not successful, and that the call is made on the main
 * thread rather than on the client's thread.
 */
package com.lorlemex.gxexapp.okhttp;

import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static org.junit.Assert.*;

import android.os.Looper;

import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** RequestCenter through the app's client when the server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class RequestCenterTest {

    @Test
    public void unreachableServerComesToOnFailureOnTheMainThread() throws Exception {
        // Port 0 takes a free port. Closing the socket before the request leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            SessionManager.getInstance().setWebRoot("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        // Slot 0 keeps the result and slot 1 the thread that delivered it. An array is used
        // because the anonymous listener can only write into an effectively final local.
        final Object[] got = new Object[2];
        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppUsers.action?target=x&verb=put", null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult r) {
                fail("success from an unreachable server");
            }

            @Override
            public void onFailure(ClientResult r) {
                got[0] = r;
                got[1] = Thread.currentThread();
            }
        });
        // The failure comes in asynchronously, so the test waits before checking the thread.
        idleUntil(() -> got[0] != null);
        assertSame(Looper.getMainLooper().getThread(), got[1]);
        assertFalse(((ClientResult) got[0]).isSuccess());
    }
}
