/*
 * Runs the chat against a real XMPP server process, started once for the class, with the
 * AppServer's answering robot at the other end. openMain logs in, opens the main screen, builds
 * the XmppMessageService that screen asked to start, and waits until that service's static
 * xmppConnection is authenticated. openChat then opens XmppActivity from the main screen's tab and
 * waits for the greeting. The service controller is kept in a field, so each test's service is
 * destroyed afterwards. texts flattens the visible text of a view tree, waitShows polls it, and
 * row finds the newest chat row holding a text.
 */
package com.lorlemex.gxexapp.ui.Xmpp;

import static com.lorlemex.gxexapp.AppTestRunner.albumImage;
import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.pullDown;
import static com.lorlemex.gxexapp.AppTestRunner.runUntil;
import static com.lorlemex.gxexapp.AppTestRunner.started;
import static com.lorlemex.gxexapp.AppTestRunner.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.ui.FamilyAffairs.FamilyAffairsActivity;
import com.lorlemex.gxexapp.ui.ImagePicker.ImageGridActivity;
import com.lorlemex.gxexapp.ui.ImagePicker.ImageItem;
import com.lorlemex.gxexapp.ui.Resercation.IWantReservationActivity;
import com.lorlemex.gxexapp.ui.ThirdParty.PhotoViewActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;

/** The chat, on Debian's prosody (started here) with the office's robot stand-in at the other end. */
@RunWith(AppTestRunner.class)
public class ChatTest {

    /**
     * Static, because one server process serves every test of the class.
     */
    private static Process prosody;
    private ServiceController<XmppMessageService> service;

    @BeforeClass
    public static void startProsodyAndRobot() throws Exception {
        // The previous run's data is wiped so that accounts and offline messages start fresh.
        File data = new File("target/prosody");
        if (data.exists()) {
            // Deepest paths come first in reverse order, so each directory is already empty when
            // it is deleted.
            Files.walk(data.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        data.mkdirs();
        // The server's output goes to target/prosody.log.
        prosody = new ProcessBuilder("prosody", "--config", "stubs/prosody/prosody.cfg.lua").redirectErrorStream(true)
                .redirectOutput(new File("target/prosody.log")).start();
        // Polls port 5222 up to 101 times, 100 ms apart, about ten seconds in all, and rethrows
        // the last failure if the port never opens.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", 5222)) {
                break;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        // The robot starts only after the server accepts connections, because it logs in there.
        AppServer.start().startRobot();
    }

    @AfterClass
    public static void stopProsody() throws InterruptedException {
        prosody.destroy();
        // Waits for the process to exit so the port is free for the next class.
        prosody.waitFor();
    }

    @After
    public void stopChatService() {
        // Tests that never open the main screen leave this null.
        if (service != null) {
            service.destroy();
        }
    }

    /** Logs in and opens the main screen, whose start starts the chat service (built here, as the host would). */
    private ActivityController<MainActivity> openMain(String name, String password) {
        AppTestRunner.logIn(name, password);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric does not run services by itself, so the test waits for the start request and
        // then builds the service from its intent.
        idleUntil(() -> app.peekNextStartedService() != null);
        service = Robolectric.buildService(XmppMessageService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // Chat tests must not send before the service is logged in to the server.
        idleUntil(() -> XmppMessageService.xmppConnection.isAuthenticated());
        return main;
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // Hidden views and everything under them are skipped.
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                // Each TextView, which includes buttons and edit fields, adds its text and a
                // newline, so a test can match a sender name and a message on consecutive lines.
                out.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    private static void waitShows(Activity a, String text) {
        // Polls until the text appears anywhere on the visible screen.
        runUntil(() -> texts(a.getWindow().getDecorView()).contains(text));
    }

    private XmppActivity openChat(String name, String password) {
        ActivityController<MainActivity> main = openMain(name, password);
        main.get().findViewById(R.id.rb_answer).performClick();
        XmppActivity chat = open(XmppActivity.class);
        waitShows(chat, "你好，欢迎光临掌上国信!");
        return chat;
    }

    private static String title(XmppActivity chat) {
        return ((TextView) chat.findViewById(R.id.xmppTitle)).getText().toString();
    }

    private static void send(XmppActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.xmppEditText)).setText(text);
        chat.findViewById(R.id.xmppSendButton).performClick();
    }

    /** The latest row of the chat that shows this text. */
    private static View row(XmppActivity chat, String text) {
        RecyclerView rows = chat.findViewById(R.id.xmppRecyclerView);
        // Walks from the last child backwards, so the newest matching row wins. Only rows that are
        // laid out are searched.
        for (int i = rows.getChildCount() - 1; i >= 0; i--) {
            if (view(rows.getChildAt(i), text) != null) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void eachWayInOpensTheChatWhichLogsInAndIsGreeted() {
        ActivityController<MainActivity> main = openMain("zhangsan", "zhangsan123");
        main.get().findViewById(R.id.rb_answer).performClick();
        XmppActivity chat = open(XmppActivity.class);
        waitShows(chat, "你好，欢迎光临掌上国信!");
        // The robot's menu follows the greeting.
        waitShows(chat, "人工服务");
        assertEquals("与在线咨询对话", title(chat));

        main.get().findViewById(R.id.rb_reservation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reservation tab's button opens the chat as well.
        main.get().findViewById(R.id.reservationToEcaBt).performClick();
        started(XmppActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "http://app.webroot.example/")).setup().get();
        // The web page's button is another way into the chat.
        page.findViewById(R.id.IwantToEC).performClick();
        started(XmppActivity.class);

        main.get().findViewById(R.id.homeFragmentEightbuttonFundSupervision).performClick();
        FamilyAffairsActivity family = open(FamilyAffairsActivity.class);
        family.findViewById(R.id.familyBT).performClick();
        XmppActivity jst = open(XmppActivity.class);
        // The family-affairs way in opens a chat about that topic.
        waitShows(jst, "家事通");
        // the robot's answer can come back before this screen listens (it is that near here); the history has it
        pullDown(jst.findViewById(R.id.xmppSwipeRefreshLayout));
        waitShows(jst, "您咨询的“家事通”已收到");
    }

    @Test
    public void aTextIsAnsweredAndAnEmptyOneRefused() {
        XmppActivity chat = openChat("court", "court123");
        // An empty text is refused with a toast and sends nothing.
        send(chat, "");
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        send(chat, "房产继承公证需要哪些材料");
        // The robot quotes the question back in its answer.
        waitShows(chat, "您咨询的“房产继承公证需要哪些材料”已收到，如需人工服务请发送“人工”。");
        // The user's own text shows as its own line.
        assertTrue(texts(chat.getWindow().getDecorView()).contains("房产继承公证需要哪些材料\n"));
        // The input is cleared after a send.
        assertEquals("", ((EditText) chat.findViewById(R.id.xmppEditText)).getText().toString());
    }

    @Test
    public void aPickedImageIsUploadedSentAndOpensFullScreen() throws Exception {
        XmppActivity chat = openChat("agency", "agency123");
        chat.findViewById(R.id.xmppAddImage).performClick();
        // The add-image button starts the picker, whose intent is reused to build it.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // A 40 by 30 image is put in the album, so the picker has one item.
        String photo = albumImage("photo.png", 40, 30).getPath();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        // OK with nothing selected only shows a toast.
        grid.findViewById(R.id.BTImageGridOK).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        GridView photos = grid.findViewById(R.id.imageGridView);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        grid.findViewById(R.id.BTImageGridOK).performClick();
        // The picker's result is handed back to the chat as the system would.
        shadowOf(chat).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        waitShows(chat, "发送成功");
        // The image is uploaded to AppUserFile.action before the message goes out.
        assertTrue(AppServer.start().received().stream().anyMatch(r -> r.path.endsWith("AppUserFile.action") && r.files.contains("photo.png")));
        waitShows(chat, "图片已收到，我们会尽快查看。");

        chat.findViewById(R.id.rightImage).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen viewer gets the local path of the sent image as its downloadURL.
        assertEquals(photo, full.getStringExtra("downloadURL"));
    }

    @Test
    public void pullingDownLoadsOlderHistoryAndAFailedMessageIsResent() {
        XmppActivity chat = openChat("lisi", "lisi1234");
        // Pulling down loads the history, starting from index 0.
        pullDown(chat.findViewById(R.id.xmppSwipeRefreshLayout));
        waitShows(chat, "您好，我是赵公证员。请带死亡证明、亲属关系证明和房产证。");
        assertTrue(texts(chat.getWindow().getDecorView()).contains("房产继承公证需要带哪些材料？"));
        assertTrue(calls("userChatHistory").stream().anyMatch(r -> "0".equals(r.query.get("index"))));

        // A long press on a sender's name makes that sender the current consultant.
        view(chat.getWindow().getDecorView(), "赵公证员").performLongClick();
        assertEquals("咨询对象已变更为:赵公证员", ShadowToast.getTextOfLatestToast());
        assertEquals("与赵公证员对话", title(chat));
        send(chat, "请问还在吗");
        // A text to this consultant ends with the warning marker shown on its row.
        runUntil(() -> row(chat, "请问还在吗").findViewById(R.id.rightWarning).getVisibility() == View.VISIBLE);
        // Switches back to the online consultant, so the resend below goes to the robot, which
        // answers.
        view(chat.getWindow().getDecorView(), "在线咨询").performLongClick();
        row(chat, "请问还在吗").findViewById(R.id.rightWarning).performClick();
        waitShows(chat, "您咨询的“请问还在吗”已收到");
    }

    private static Message fromNotary(String text) throws Exception {
        // Addressed to zhangsan on the local domain, so the app's session receives it.
        Message m = new Message(JidCreate.from("zhangsan@localhost"), text);
        // The contact element names the sender; the chat shows this name above the text.
        m.addExtension(StandardExtensionElement.builder("contact", "urn:xmpp:unsee").addAttribute("name", "陈公证员").build());
        return m;
    }

    @Test
    public void messagesWhileAwayShowTheBadgeAndWaitInTheChat() throws Exception {
        XMPPTCPConnection notary = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHost("127.0.0.1").setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("notary9001", "xmpp-notary9001").build());
        notary.connect().login();
        // Sent before zhangsan's session exists. The test expects it to reach the app only after
        // openMain logs in.
        notary.sendStanza(fromNotary("您的材料已审核通过，请于周五前来办理。"));
        ActivityController<MainActivity> main = openMain("zhangsan", "zhangsan123");
        // The service records the unread message in the unreadMessage preference.
        idleUntil(() -> SharePreferencesUtils.getString(RuntimeEnvironment.getApplication(), "unreadMessage", null) != null);
        // Cycles the main screen so that it reads the unread state again when it starts.
        main.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.unreadMessage).getVisibility());

        main.get().findViewById(R.id.rb_answer).performClick();
        XmppActivity chat = open(XmppActivity.class);
        // The message that came while away waits in the chat.
        waitShows(chat, "您的材料已审核通过，请于周五前来办理。");
        notary.sendStanza(fromNotary("请带好身份证原件。"));
        waitShows(chat, "请带好身份证原件。");
        // The contact name and the text show on consecutive lines.
        assertTrue(texts(chat.getWindow().getDecorView()).contains("陈公证员\n请带好身份证原件。"));
        notary.disconnect();
        // After the chat has been opened, a fresh start of the main screen hides the badge.
        main.pause().stop().restart().start().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.unreadMessage).getVisibility());
    }

    @Test
    public void aTransferSwitchesTheConsultantAndMenuActionsRun() {
        XmppActivity chat = openChat("agency", "agency123");
        waitShows(chat, "人工服务");
        View menu = view(chat.getWindow().getDecorView(), "在线预约");
        // The menu row wraps its content in height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ((View) menu.getParent()).getLayoutParams().height);
        menu.performClick();
        Intent booking = shadowOf(chat).getNextStartedActivity();
        assertEquals(IWantReservationActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("公证预约", booking.getStringExtra("bizName"));
        // Asking for a person transfers the chat, which also changes the title.
        view(chat.getWindow().getDecorView(), "人工服务").performClick();
        waitShows(chat, "已为您转接陈公证员");
        assertEquals("与陈公证员对话", title(chat));
        send(chat, "遗嘱公证怎么办理");
        waitShows(chat, "您咨询的“遗嘱公证怎么办理”已收到，我来为您解答。");
    }

    @Test
    public void aResumedChatShowsEachAnswerOnceAndAnUndeliveredTextIsMarked() throws Exception {
        openMain("court", "court123");
        // The chat is built directly, not through the main screen's tab.
        ActivityController<XmppActivity> screen = Robolectric.buildActivity(XmppActivity.class).setup();
        XmppActivity chat = screen.get();
        waitShows(chat, "你好，欢迎光临掌上国信!");
        // A pause and resume must not leave a second listener that would show each answer twice.
        screen.pause().resume();
        send(chat, "公证费怎么算");
        String answer = "您咨询的“公证费怎么算”已收到";
        waitShows(chat, answer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With a limit of -1, split gives n + 1 pieces for n matches, so 2 pieces means the answer
        // appears exactly once.
        assertEquals(2, texts(chat.getWindow().getDecorView()).split(answer, -1).length); // shown once

        AbstractXMPPConnection up = XmppMessageService.xmppConnection;
        // Port 1 is replaced by a connection that is never connected, so sending through the
        // service fails.
        XmppMessageService.xmppConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHost("127.0.0.1").setPort(1).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("court", "xmpp-court").build()); // nothing answers there
        send(chat, "还在吗");
        // Restored right away, so the wait below and later tests use the live connection.
        XmppMessageService.xmppConnection = up;
        runUntil(() -> row(chat, "还在吗").findViewById(R.id.rightWarning).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sendingBeforeTheServiceConnectsDoesNotCrash() {
        AppTestRunner.logIn("court", "court123");
        // openMain never runs here, so no service exists; the test passes as long as the send
        // throws nothing.
        send(Robolectric.buildActivity(XmppActivity.class).setup().get(), "在吗");
    }

    @Test
    public void aFailedImageUploadIsShownAsFailed() throws Exception {
        XmppActivity chat = openChat("agency", "agency123");
        chat.findViewById(R.id.xmppAddImage).performClick();
        ImageItem photo = new ImageItem();
        photo.path = albumImage("photo.png", 40, 30).getPath();
        photo.name = "photo.png";
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(photo);
        // The server is stopped before the result arrives, so the upload fails.
        AppServer.start().stop();
        // The picked item list is passed back directly under extra_result_items with result code
        // 1004, without going through the grid screen.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), 1004, new Intent().putExtra("extra_result_items", picked));
        waitShows(chat, "发送失败");
        // Starts the server and its robot again so that later tests of the class find them.
        AppServer.start().startRobot();
    }
}
