/*
 * Drives the user-centre screens against the local AppServer: the settings page measuring and
 * clearing the cache and sending feedback, the update check started from the about page or from
 * the main screen at start, and the paged message list. Each test logs in through AppTestRunner,
 * builds activities with Robolectric, then polls the main looper with idleUntil or runUntil until
 * server replies arrive, and asserts on views, toasts, started intents and the requests the server
 * recorded. updateSignedWith must run before any update check so that the package manager and the
 * server are primed. confirmUpdate then taps the popup that the check shows. rows and drag read
 * and move the pull-to-refresh list that the message tests share.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.runUntil;
import static com.lorlemex.gxexapp.AppTestRunner.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.ui.UserCenter.adapter.MessagesAdapter;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Settings (cache, feedback), the update check from the about page and at start, messages. */
@RunWith(AppTestRunner.class)
public class UserCentreJobsTest {

    @Test
    public void settingsClearTheCacheAndSendFeedback() throws Exception {
        // Logs in first so the settings page has an account, whose phone number is checked below.
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "page.bin");
        // Writes exactly 3 * 1024 * 1024 zero bytes, so a size counted in units of 1024 * 1024
        // bytes gives the expected 3.00MB label.
        Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("3.00MB", text(set, R.id.CacheSize));
        assertEquals("13800000003", text(set, R.id.tv_phone));
        // Clearing first asks for confirmation in an AlertDialog, and only its positive button
        // goes on.
        set.findViewById(R.id.clearCache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm before the file and the label are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        // An empty cache reads 0MB, without the two decimals that a non-zero size gets.
        assertEquals("0MB", text(set, R.id.CacheSize));

        set.findViewById(R.id.ideaForApp).performClick();
        ideaForAppActivity idea = open(ideaForAppActivity.class);
        // Submitting with the field still empty must stop at the toast asserted next.
        idea.findViewById(R.id.BTidea).performClick();
        assertEquals("请填写建议", ShadowToast.getTextOfLatestToast());
        ((EditText) idea.findViewById(R.id.ETidea)).setText("希望增加夜间预约时段");
        idea.findViewById(R.id.BTidea).performClick();
        // The feedback screen finishes itself once the submit is done, so waiting for that makes
        // sure the success toast and the recorded request are both in place.
        idleUntil(idea::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // last returns the newest recorded call of that service, and the text travels as the form
        // field content.
        assertEquals("希望增加夜间预约时段", last("sysFeedback").form.get("content"));
    }

    /**
     * Sets the device up for a download of the update: storage mounted and allowed, and the package
     * manager reading the downloaded file as this app signed with the given key (the installed app's
     * key is "0a0b"); the server publishes version 1.1.
     */
    private static File updateSignedWith(String key) {
        // Order matters: permission, storage and signatures are all set before any check runs,
        // because the download starts as soon as the popup is confirmed.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The downloaded file is expected at this path under external storage, so the archive info
        // below is keyed by it.
        File apk = new File(Environment.getExternalStorageDirectory(), "GXExApp/gxexapp.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature(key)};
        // Robolectric cannot read signatures from downloaded bytes, so the package manager is told
        // directly what the archive at that path is signed with.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        // The installed package's own signatures, which the archive's are compared against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false); // unknown sources not yet allowed
        // Version 1.1 is newer than the installed 1.0, so the check offers an update.
        AppServer.start().publishVersion("1.1");
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Callers check this file to see whether the download was kept or deleted.
        return apk;
    }

    /** Confirms the update popup that shows next. */
    private static void confirmUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // The popup only appears after the version reply arrives on another thread, so the main
        // looper is idled until it exists.
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup message states the published version and then the installed one, on two lines.
        assertEquals("最新版本: 1.1\n当前版本: 1.0", text(popup, R.id.tv_popup_update_app_message));
        popup.findViewById(R.id.tv_popup_update_app_confirm).performClick();
    }

    @Test
    public void aboutPageFindsNoNewVersionThenRefusesAnUpdateSignedByAnotherKey() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.aboutApp).performClick();
        AboutAppActivity about = open(AboutAppActivity.class);
        // Publishing 1.0, equal to the installed version, after the page opens is enough, because
        // the check only runs when getNewApp is tapped.
        AppServer.start().publishVersion("1.0");
        assertEquals("当前版本:  V1.0", text(about, R.id.thisVersionCode));
        about.findViewById(R.id.getNewApp).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // With equal versions, the app shows a plain dialog saying the app is up to date instead
        // of the update popup.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message).contains("已是最新版本"));
        // The about page asks the updates host for version-info.json; the check at start goes to
        // the app host instead (see the last update test).
        assertTrue(AppServer.start().received().stream().anyMatch(r -> r.host.equals("updates.example") && r.path.endsWith("version-info.json")));

        // A key other than the installed one: the download completes, but the app reports it as
        // failed and deletes the file.
        File apk = updateSignedWith("0c0d");
        about.findViewById(R.id.getNewApp).performClick();
        confirmUpdate();
        idleUntil(() -> "版本更新文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apk.exists());
    }

    @Test
    public void aboutPageInstallsTheUpdateWhenUnknownSourcesWereAllowedAndTheUserCameBackWithBack() {
        File apk = updateSignedWith("0a0b");
        // No login is needed for the update check.
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        about.findViewById(R.id.getNewApp).performClick();
        confirmUpdate();
        // Because installs from unknown sources are not yet allowed, the app first downloads the
        // file and then sends the user to the unknown-sources settings, waiting for a result.
        idleUntil(() -> shadowOf(about).peekNextStartedActivityForResult() != null);
        Intent unknownSources = shadowOf(about).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, unknownSources.getAction());
        assertTrue(apk.exists());
        // The user allows unknown sources in settings before returning.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // Coming back with Back gives RESULT_CANCELED, yet the app checks the permission again and
        // installs, since it is now allowed.
        shadowOf(about).receiveResult(unknownSources, Activity.RESULT_CANCELED, null);
        assertEquals("application/vnd.android.package-archive", shadowOf(about).getNextStartedActivity().getType());
    }

    @Test
    public void updateOfferedAtStartIsHandedToTheInstallerWhenSignedLikeTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the first run as done, so the launch below ends in the activity intent used to
        // build the main screen.
        SharePreferencesUtils.putBoolean(app, "isFirst", false);
        File apk = updateSignedWith("0a0b");
        AppTestRunner.startApp();
        Intent start = shadowOf(app).getNextStartedActivity();
        // Clears the queue so that later reads of started activities see only what the main screen
        // starts.
        shadowOf(app).clearNextStartedActivities();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        confirmUpdate();
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent unknownSources = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, unknownSources.getAction());
        assertTrue(apk.exists());
        // The update check at start goes to the app host, not the updates host used by the about
        // page.
        assertTrue(AppServer.start().received().stream().anyMatch(r -> r.host.equals("app.example") && r.path.endsWith("version-info.json")));
        // RESULT_OK from settings leads straight to the installer: an ACTION_VIEW intent with the
        // package-archive MIME type.
        shadowOf(main).receiveResult(unknownSources, Activity.RESULT_OK, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateOfferedAtStartIsInstalledWhenUnknownSourcesWereAllowedAndTheUserCameBackWithBack() {
        Application app = RuntimeEnvironment.getApplication();
        SharePreferencesUtils.putBoolean(app, "isFirst", false);
        updateSignedWith("0a0b");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        confirmUpdate();
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent unknownSources = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(unknownSources, Activity.RESULT_CANCELED, null);
        assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
    }

    private static MessagesAdapter rows(ListView list) {
        // The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter, so it is
        // unwrapped here; null until the first load sets an adapter.
        return list.getAdapter() == null ? null : (MessagesAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Drags the list by dy from near its bottom (dy < 0, the next page) or its top (dy > 0, a reload). */
    private static void drag(View pull, int dy) {
        // Every event shares t as its down time, with event times spread from it.
        long t = SystemClock.uptimeMillis();
        // Starts 10 px inside the edge the drag moves away from: the bottom for a pull up, the top
        // for a pull down.
        int y = dy < 0 ? pull.getHeight() - 10 : 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves, 20 ms apart; with dy = -400 each step adds -20 px. Multiplying before
            // dividing keeps the twentieth move at exactly y + dy.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y + dy * i / 20, 0));
        }
        // The release comes at 500 ms, at the full offset.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    @Test
    public void messagesAreListedOpenedAndDeletedOneOrSeveral() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        PullToRefreshListView pull = messages.findViewById(R.id.messagesListView);
        ListView list = pull.getRefreshableView();
        // The seeded account has three messages, and the first page arrives on a background reply,
        // so the test polls until all three rows exist.
        runUntil(() -> rows(list) != null && rows(list).getCount() == 3);
        View first = rows(list).getView(0, null, list);
        assertEquals("看样预约已受理", text(first, R.id.messageTitle));
        // Unread messages show the new-message marker.
        assertTrue(first.findViewById(R.id.ifNewMessages).getVisibility() == View.VISIBLE);

        // Pulling up asks for page index 1. The seed has fewer rows than a page, so the count
        // stays at 3.
        drag(pull, -400);
        runUntil(() -> "1".equals(last("myMessage").query.get("index")));
        assertEquals(3, rows(list).getCount());
        // Pulling down reloads from index 0.
        drag(pull, 400);
        runUntil(() -> "0".equals(last("myMessage").query.get("index")));

        // Position 2 counts the list's header row, so this opens adapter row 1, the message with
        // id 42, whose marker is checked at row 1 below.
        shadowOf(list).performItemClick(2);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("消息详情", detail.getStringExtra("title"));
        assertTrue(detail.getStringExtra("url").endsWith("objectCode=my_message_detail_view&varId=42"));
        // Opening the detail marks the message read, which hides its marker once the server has
        // answered.
        runUntil(() -> rows(list).getView(1, null, list).findViewById(R.id.ifNewMessages).getVisibility() == View.GONE);
        assertEquals("42", last("setMessageReaded").form.get("id"));

        // Row 0 is message 43. Its delete button asks for confirmation before anything is sent.
        rows(list).getView(0, null, list).findViewById(R.id.messageDel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> rows(list).getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Ids are sent as a JSON array of strings.
        assertEquals("[\"43\"]", last("setMessageDeleted").form.get("messageIds"));

        // Edit mode, select all, then delete: no dialog is confirmed here, and both remaining ids
        // go in list order.
        messages.findViewById(R.id.messageEdit).performClick();
        messages.findViewById(R.id.allClickTV).performClick();
        messages.findViewById(R.id.allDEl).performClick();
        runUntil(() -> rows(list).getCount() == 0);
        assertEquals("[\"42\",\"41\"]", last("setMessageDeleted").form.get("messageIds"));
        // Once no rows are left, the empty-messages view is shown.
        assertTrue(messages.findViewById(R.id.null_messages).isShown());
    }

    @Test
    public void aNextPageOfMessagesShowsItsFirstRow() {
        AppServer server = AppServer.start();
        for (int i = 0; i < 500; i++) { // with the one of the seed, a page of 500 and one more
            // Each call adds one more row of the messages table under "45"; with the seed row this
            // makes 501 rows.
            server.addRow("messages", "45", "{}");
        }
        AppTestRunner.logIn("court", "court123");
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        PullToRefreshListView pull = messages.findViewById(R.id.messagesListView);
        ListView list = pull.getRefreshableView();
        // The first page stops at 500 rows.
        runUntil(() -> rows(list) != null && rows(list).getCount() == 500);
        // Scrolls near the end so that the pull up starts from the last rows.
        list.setSelection(495);
        // Keeps dragging, at most twenty times, until a request other than index 0 has gone out.
        // Each try idles 500 ms so that scrolling and the refresh state settle first.
        for (int i = 0; i < 20 && "0".equals(last("myMessage").query.get("index")); i++) { // swipes up to the list's end, then pulls
            drag(pull, -400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The second page brings the single remaining row: 500 + 1 = 501.
        runUntil(() -> rows(list).getCount() == 501 && !pull.isRefreshing());
        // Positions count the header, so position 501 is adapter row 500, the newly loaded 501st
        // row.
        assertTrue(list.getLastVisiblePosition() >= 501); // the new row shows
    }

    @Test
    public void messagesShowWhenAPullUpLoadsAfterAFailedFirstLoad() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // The server is stopped so that the first load fails.
        AppServer.start().stop();
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        PullToRefreshListView pull = messages.findViewById(R.id.messagesListView);
        // Gives the failing request and the refresh animation 600 ms to play out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        runUntil(() -> !pull.isRefreshing());
        AppServer.start();
        // Logs in again against the restarted server before the pull up.
        AppTestRunner.logIn("zhangsan", "zhangsan123");

        drag(pull, -400);
        runUntil(() -> !calls("myMessage").isEmpty() && !pull.isRefreshing());
        // Index 1 is requested even though page 0 never loaded.
        assertEquals("1", last("myMessage").query.get("index"));
        assertNotNull(rows(pull.getRefreshableView()));
        // The adapter exists, but the list holds no rows, so the empty view still shows.
        assertTrue(messages.findViewById(R.id.null_messages).isShown());
    }
}
