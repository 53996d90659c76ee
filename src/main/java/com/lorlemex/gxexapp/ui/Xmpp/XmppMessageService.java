/*
 * Keeps one XMPP connection for the whole process in a static field. It is built from the
 * session's XmppConfig on the first start command and reused until the service is destroyed. Each
 * start command then connects and logs in on a background thread, skipping any step that already
 * holds. Message stanzas with a body, and error messages, go one at a time to XmppMessageManager.
 */
package com.lorlemex.gxexapp.ui.Xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorlemex.gxexapp.entity.XmppConfig;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.utils.LogCat;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * 聊天消息服务：按SessionManager中的XmppConfig建立XMPP连接并登录，
 * 收到的消息交给XmppMessageManager转换、广播。
 * 由MainActivity以action "Xmpp.action.XmppMessageService"启动。
 */
public class XmppMessageService extends Service {

    public static AbstractXMPPConnection xmppConnection;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (xmppConnection == null) {
                XmppConfig cfg = SessionManager.getInstance().getXmppConfig();
                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword(cfg.account, cfg.password)
                        .setXmppDomain(cfg.domain)
                        .setHost(cfg.host)
                        .setPort(Integer.parseInt(cfg.port))
                        //聊天服务器不使用TLS
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .build();
                AbstractXMPPConnection connection = new XMPPTCPConnection(config);
                //有内容的消息和发送失败退回的消息，按到达的顺序逐条处理
                connection.addSyncStanzaListener(new StanzaListener() {
                    @Override
                    public void processStanza(Stanza stanza) {
                        // Both filters match only Message stanzas, so the cast holds.
                        XmppMessageManager.getInstance().chatMessage2Entity((Message) stanza);
                    }
                }, new OrFilter(MessageWithBodiesFilter.INSTANCE, MessageTypeFilter.ERROR));
                xmppConnection = connection;
            }
        } catch (Exception e) {
            LogCat.e("XmppMessageService.onStartCommand()", e);
            // A missing config or a non-numeric port leaves the field null. The return comes
            // before the thread below, which would otherwise dereference it. Not sticky, so the
            // system does not restart the service for this failure.
            return START_NOT_STICKY;
        }
        //连接、登录不能在主线程进行
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The two checks are separate, so a later start command after a dropped login
                    // only logs in again, and one that finds both done does nothing.
                    if (!xmppConnection.isConnected()) {
                        xmppConnection.connect();
                    }
                    if (!xmppConnection.isAuthenticated()) {
                        xmppConnection.login();
                    }
                } catch (Exception e) {
                    LogCat.e("XmppMessageService连接或登录失败", e);
                }
            }
        }).start();
        // If the process is killed, the system may restart the service and rerun this method; the
        // intent is never read, so a restart with none works the same.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (xmppConnection != null) {
            xmppConnection.disconnect();
            // Cleared so the next onStartCommand builds a new connection from the current
            // XmppConfig instead of reusing the disconnected one.
            xmppConnection = null;
        }
    }
}
