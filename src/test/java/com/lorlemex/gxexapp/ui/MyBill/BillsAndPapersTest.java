/*
 * Robolectric tests of bills, refunds, invoices and their PDF, copy and reissue requests, and fund
 * supervision plans against the seeded AppServer. page finds a ViewPager fragment by the tag
 * FragmentPagerAdapter gives it and passes its PullToRefreshListView to rows, which waits until
 * enough rows show. row skips header positions, and drag sends raw touch events to the pull
 * container to scroll the list or pull at its end. The tests check paging indexes, tab filters,
 * the JSON bodies posted, dialogs, and how screens behave when the server is stopped, when a
 * restarted server refuses for lack of a session, and when a reply arrives after the screen
 * closed.
 */
package com.lorlemex.gxexapp.ui.MyBill;

import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.count;
import static com.lorlemex.gxexapp.AppTestRunner.fromUserTab;
import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.runUntil;
import static com.lorlemex.gxexapp.AppTestRunner.started;
import static com.lorlemex.gxexapp.AppTestRunner.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.okhttp.CommonOkHttpClient;
import com.lorlemex.gxexapp.ui.CopyToReissue.CopyToReissueActivity;
import com.lorlemex.gxexapp.ui.CopyToReissue.SendApplyActivity;
import com.lorlemex.gxexapp.ui.Inquiry.InquiryActivity;
import com.lorlemex.gxexapp.ui.MyFinRegulatory.FinRegulatoryActivity;
import com.lorlemex.gxexapp.ui.UserCenter.Invoice.PDFActivity;
import com.lorlemex.gxexapp.ui.UserCenter.Invoice.UserInvoiceActivity;
import com.lorlemex.gxexapp.ui.UserCenter.Invoice.UserInvoiceInfoActivity;
import com.lorlemex.gxexapp.ui.UserCenter.Invoice.UserInvoiceIssueeActivity;
import com.lorlemex.gxexapp.ui.UserCenter.MyBillActivity;
import com.lorlemex.gxexapp.ui.UserCenter.MyFinRequlatoryActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import appserver.AppServer;

/**
 * My bills (four tabs, paging, a refund's progress), a refund request from a notary row, invoices (the PDF, an
 * e-invoice request), copies and reissues of a certificate, and fund supervision plans.
 */
@RunWith(AppTestRunner.class)
public class BillsAndPapersTest {

    /** The list of a tab page, once it shows at least the given number of rows. */
    private static ListView page(FragmentActivity screen, int pager, int position, int list, int rows) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position, so tab 3 of a pager is found under ":3".
        String tag = "android:switcher:" + pager + ":" + position;
        // The pager adds a page only once it shows that page or a neighbour, so the test waits for
        // the fragment to exist.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return rows(screen.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(list), rows);
    }

    /** The rows of a list, once half a second has passed (the screens load then) and it shows at least that many. */
    private static ListView rows(PullToRefreshListView list, int rows) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // This is "at least", so a count of 0 returns right after the idle.
        idleUntil(() -> count(list.getRefreshableView()) >= rows);
        return list.getRefreshableView();
    }

    private static View row(ListView list, int i) {
        // Adds the header count: with one header, i = 0 reads adapter position 1.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** A finger dragged over the list from near its bottom up (dy < 0) or from near its top down: it scrolls, or at the end it pulls. */
    private static void drag(ListView list, int dy) {
        // The ListView's grandparent is the PullToRefreshListView that handles pulls.
        View view = (View) list.getParent().getParent();
        long t = SystemClock.uptimeMillis();
        // An upward drag starts 10 px above the bottom and a downward one 10 px below the top.
        int x = view.getWidth() / 2, y = dy < 0 ? view.getHeight() - 10 : 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            // Thirty moves 50 ms apart, each at i * dy / 30: for dy -1200 that is 40 px per step,
            // and multiplying before dividing makes the last move land on y + dy.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + i * dy / 30, 0));
        }
        // The finger lifts at 1600 ms, at the full distance.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void billsShowByTabPageOnAndOpenARefundsProgress() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        MyBillActivity bills = fromUserTab(R.id.userBill, MyBillActivity.class);
        ListView all = page(bills, R.id.view_pager, 0, R.id.myBillListView, 10);
        assertEquals(10, count(all));
        // The first row is business 出生公证 with order number 501.
        assertEquals("出生公证", text(row(all, 0), R.id.billName));
        assertEquals("501", text(row(all, 0), R.id.billOrderNumber));

        // The first upward drag scrolls to the end and the second pulls past it, which loads page
        // index 1 and adds rows.
        drag(all, -1200);
        drag(all, -600);
        idleUntil(() -> count(all) > 10);
        assertEquals("1", last("listUserOrder").query.get("index"));
        // Dragging down twice returns to the top and pulls a refresh of index 0, and the list
        // drops back to exactly 10 rows, so a refresh replaces rows instead of appending them.
        drag(all, 1200);
        drag(all, 600);
        idleUntil(() -> count(all) == 10);
        assertEquals("0", last("listUserOrder").query.get("index"));

        TabLayout tabs = bills.findViewById(R.id.tab_layout_category);
        assertEquals("待支付", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        ListView unpaid = page(bills, R.id.view_pager, 1, R.id.myBillListView, 1);
        assertEquals(1, count(unpaid));
        // The unpaid tab asks with varPayState "0".
        assertEquals("0", last("listUserOrder").query.get("varPayState"));

        tabs.getTabAt(3).select();
        ListView refunds = page(bills, R.id.view_pager, 3, R.id.myBillListView, 1);
        // The refund tab asks with varOrderType refund_order.
        assertEquals("refund_order", last("listUserOrder").query.get("varOrderType"));
        View refund = row(refunds, count(refunds) - 1);
        assertEquals("亲属关系公证（退还多缴费用）", text(refund, R.id.tv_title));
        assertEquals("已退费", text(refund, R.id.tv_step3_title));
        // Tapping the whole refund row opens the refund progress view for applyId 601.
        refund.performClick();
        assertTrue(started(WebViewActivity.class).getStringExtra("url")
                .endsWith("DataView.action?objectCode=online_refund_apply_view&isPostBack=false&applyId=601"));
    }

    @Test
    public void aBillsLoadThatFailsEndsItsPullAndThePageIsAskedForAgain() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        ListView all = page(fromUserTab(R.id.userBill, MyBillActivity.class), R.id.view_pager, 0, R.id.myBillListView, 10);
        PullToRefreshListView pull = (PullToRefreshListView) all.getParent().getParent();
        AppServer.start().stop();
        AppServer.start(); // a fresh server knows no session: it answers "请先登录"
        drag(all, 600);
        // The refused pull-down must end its spinner and show the server's message.
        runUntil(() -> !pull.isRefreshing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        AppServer.start().stop(); // the network fails, then the server answers "请先登录" again
        // With the network down, the two upward drags pull for the next page, and the failure must
        // end the spinner.
        drag(all, -1200);
        drag(all, -600);
        runUntil(() -> !pull.isRefreshing());
        AppServer.start();
        // The restarted server refuses the retry for lack of a session, which must also end the
        // spinner.
        drag(all, -600);
        runUntil(() -> !pull.isRefreshing());
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // After logging in again, the retry asks for index "1" and the rows grow past 10.
        drag(all, -600);
        idleUntil(() -> count(all) > 10);
        assertEquals("1", last("listUserOrder").query.get("index"));
    }

    @Test
    public void anUncertifiedUsersPullsOnBillsAndInvoicesEnd() {
        // This seeded user is the uncertified one, so the bills list shows no rows.
        AppTestRunner.logIn("lisi", "lisi1234");
        ListView bills = page(fromUserTab(R.id.userBill, MyBillActivity.class), R.id.view_pager, 0, R.id.myBillListView, 0);
        drag(bills, 600);
        runUntil(() -> !((PullToRefreshListView) bills.getParent().getParent()).isRefreshing());
        ListView invoices = page(fromUserTab(R.id.userInvoice, UserInvoiceActivity.class), R.id.invoiceViewPager, 0, R.id.invoiceListView, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // On the invoice screen for the same user, no spinner is left running after 600 ms.
        assertFalse(((PullToRefreshListView) invoices.getParent().getParent()).isRefreshing());
    }

    @Test
    public void billAndInvoiceTabsKeepTheirFiltersWhenTheScreenIsRecreated() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // The bills screen is recreated before it is read, and its first tab still shows the
        // unfiltered list starting with 出生公证.
        MyBillActivity bills = Robolectric.buildActivity(MyBillActivity.class).setup().recreate().get();
        assertEquals("出生公证", text(row(page(bills, R.id.view_pager, 0, R.id.myBillListView, 10), 0), R.id.billName));
        UserInvoiceActivity invoices = Robolectric.buildActivity(UserInvoiceActivity.class).setup().recreate().get();
        assertEquals(2, count(page(invoices, R.id.invoiceViewPager, 0, R.id.invoiceListView, 2)));
    }

    @Test
    public void aBillsReplyThatArrivesAfterTheScreenClosedIsDropped() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // Two rounds: in the first the server answers, and in the second the network fails.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                AppServer.start().stop(); // the second time the network fails
            }
            // Closed at once: the list asks for its first page half a second after it showed.
            Robolectric.buildActivity(MyBillActivity.class).setup().pause().stop().destroy();
            // Passing the half second fires the delayed first load after the screen was already
            // destroyed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Waits until OkHttp has no calls running, so the reply or failure has come back.
            idleUntil(() -> CommonOkHttpClient.getClient().dispatcher().runningCallsCount() == 0);
            // Runs the callbacks the reply posted to the main thread; the test has no assertion
            // and fails only if one of them throws against the destroyed screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppServer.start();
    }

    @Test
    public void aRefundIsRequestedWithReasonBankAndRegion() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        InquiryActivity mine = fromUserTab(R.id.userBusiness, InquiryActivity.class);
        ListView notary = page(mine, R.id.inquiryViewPager, 0, R.id.inquiryListView, 4);
        View paidRow = null;
        // The scan keeps the last row named 学历公证, building it again for the result.
        for (int i = 0; i < count(notary); i++) {
            paidRow = "学历公证".equals(text(row(notary, i), R.id.inquiryName)) ? row(notary, i) : paidRow;
        }
        paidRow.findViewById(R.id.inquiryRefund).performClick();
        RefundApplyActivity apply = open(RefundApplyActivity.class);
        // The refund form shows 120.00 as the amount paid.
        assertEquals("120.00", ((TextView) apply.findViewById(R.id.tv_realpay)).getText().toString());

        apply.findViewById(R.id.btn_submit).performClick();
        // Submitting without a reason is refused before any request.
        assertEquals("请选择退费原因。", ShadowToast.getTextOfLatestToast());

        // rb_option1 chooses the reason posted as 不再需要办理.
        apply.findViewById(R.id.rb_option1).performClick();
        apply.findViewById(R.id.tv_bank_name).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView banks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The bank is picked by matching the dialog's item text and clicking that position.
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            if ("中国工商银行".equals(banks.getAdapter().getItem(i))) {
                banks.performItemClick(null, i, i);
            }
        }
        assertEquals("中国工商银行", ((TextView) apply.findViewById(R.id.tv_bank_name)).getText().toString());
        ((EditText) apply.findViewById(R.id.et_bank_branch)).setText("示例市民族大道支行");
        ((EditText) apply.findViewById(R.id.et_bank_account)).setText("6222000000000000099");
        ((EditText) apply.findViewById(R.id.et_bank_account_name)).setText("张三");
        apply.findViewById(R.id.tv_bank_region).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) apply.findViewById(R.id.tv_bank_region)).getText().toString().startsWith("云南省昆明市"));

        apply.findViewById(R.id.btn_submit).performClick();
        // Submitting a complete form first shows a confirmation dialog that repeats the account,
        // and only its positive button sends the request.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("收款账号：6222000000000000099"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(apply::isFinishing);
        assertEquals("已经成功提交退费申请。", ShadowToast.getTextOfLatestToast());
        // The request is the JSON in the "refundApply" form field, with bizId as the number 202.
        JsonObject sent = JsonParser.parseString(last("certRequestRefundApply").form.get("refundApply")).getAsJsonObject();
        assertEquals(202, sent.get("bizId").getAsInt());
        assertEquals("中国工商银行", sent.get("bankName").getAsString());
        assertEquals("不再需要办理", sent.get("refundReason").getAsString());
    }

    @Test
    public void invoicesShowByStateOpenAPdfAndAreAppliedFor() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        UserInvoiceActivity invoices = fromUserTab(R.id.userInvoice, UserInvoiceActivity.class);
        ListView all = page(invoices, R.id.invoiceViewPager, 0, R.id.invoiceListView, 2);
        // Row 1 is issued, and its look action starts PDFActivity with the PDF's download URL.
        View issued = row(all, 1);
        assertEquals("已开票", text(issued, R.id.invoiceState));
        issued.findViewById(R.id.lookInvoice).performClick();
        Intent look = started(PDFActivity.class);
        assertTrue(look.getStringExtra("pdfDownloadUrl").endsWith("/files/invoice-702.pdf"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, where the PDF goes
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, look).setup().get();
        // Once the download finishes, the open-file action shows and the loading area is hidden.
        idleUntil(() -> pdf.findViewById(R.id.openFileManager).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pdf.findViewById(R.id.ll_update_loading).getVisibility());

        View open = row(all, 0);
        assertEquals("可申请", text(open, R.id.invoiceState));
        // Row 0 can still be applied for, and incoiceApply opens the issue form for business 学历公证.
        open.findViewById(R.id.incoiceApply).performClick();
        UserInvoiceIssueeActivity issue = open(UserInvoiceIssueeActivity.class);
        assertEquals("学历公证", text(issue, R.id.InvoiceInfo));
        issue.findViewById(R.id.InvoiceIV).performClick();
        ((EditText) issue.findViewById(R.id.InvoiceTitle)).setText("示例科技有限公司");
        issue.findViewById(R.id.InvoiceSendBT).performClick();
        // With a title set after tapping InvoiceIV but no tax number, sending is refused.
        assertEquals("纳税人识别号(税号)未填写", ShadowToast.getTextOfLatestToast());
        ((EditText) issue.findViewById(R.id.InvoiceETID)).setText("91450100MA5K000001");

        // InvoiceMove starts UserInvoiceInfoActivity for a result; the test runs that screen from
        // the intent and hands its result back through receiveResult, as the system would.
        issue.findViewById(R.id.InvoiceMove).performClick();
        Intent details = shadowOf(issue).getNextStartedActivityForResult().intent;
        UserInvoiceInfoActivity info = Robolectric.buildActivity(UserInvoiceInfoActivity.class, details).setup().get();
        ((EditText) info.findViewById(R.id.InvoiceInfoETdesc)).setText("请尽快开具");
        ((EditText) info.findViewById(R.id.InvoiceInfoETOpen)).setText("中国工商银行示例支行");
        info.findViewById(R.id.sendInvoiceInfoBT).performClick();
        shadowOf(issue).receiveResult(details, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        issue.findViewById(R.id.InvoiceSendBT).performClick();
        idleUntil(issue::isFinishing);
        // The applyInvoice entity combines fields from both screens: title type 1 and tax number
        // from the issue form, remark and bank from the details screen.
        JsonObject sent = JsonParser.parseString(last("applyInvoice").form.get("entity")).getAsJsonObject();
        assertEquals(1, sent.get("invoiceTitleType").getAsInt());
        assertEquals("91450100MA5K000001", sent.get("taxNo").getAsString());
        assertEquals("请尽快开具", sent.get("remark").getAsString());
        assertEquals("中国工商银行示例支行", sent.get("openAccountBank").getAsString());
    }

    @Test
    public void invoicesFirstLoadedByAPullUpEndItsPullAndAFailedPageIsAskedForAgain() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        UserInvoiceActivity invoices = fromUserTab(R.id.userInvoice, UserInvoiceActivity.class);
        AppServer.start().stop(); // the network fails for the first loads and a pull-up
        // Passing 0 rows returns after the half-second idle, with the list still empty.
        ListView all = page(invoices, R.id.invoiceViewPager, 0, R.id.invoiceListView, 0);
        PullToRefreshListView pull = (PullToRefreshListView) all.getParent().getParent();
        // A pull-up that fails on the network must end its spinner.
        drag(all, -600);
        runUntil(() -> !pull.isRefreshing());
        AppServer.start();
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        drag(all, -600);
        runUntil(() -> !pull.isRefreshing());
        // After the restart and a new login, the pull-up asks for index "1".
        assertEquals("1", last("myCanApplyInvoice").query.get("index"));
    }

    @Test
    public void anInvoiceApplicationTheServerTurnsDownCanBeSentAgain() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        UserInvoiceActivity invoices = fromUserTab(R.id.userInvoice, UserInvoiceActivity.class);
        row(page(invoices, R.id.invoiceViewPager, 0, R.id.invoiceListView, 1), 0).findViewById(R.id.incoiceApply).performClick();
        UserInvoiceIssueeActivity issue = open(UserInvoiceIssueeActivity.class);
        issue.findViewById(R.id.InvoiceIVuser).performClick();
        AppServer.start().stop();
        AppServer.start(); // a fresh server knows no session: it answers "请先登录"
        issue.findViewById(R.id.InvoiceSendBT).performClick();
        // The send button is disabled while the request runs; after the refusal it comes back
        // enabled, the toast shows, and the latest dialog is closed, so the form can be sent
        // again.
        idleUntil(() -> issue.findViewById(R.id.InvoiceSendBT).isEnabled());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPdfGivenAsContentIsShown() {
        Uri file = Uri.parse("content://com.example.files/invoice.pdf");
        // Opens the viewer from an ACTION_VIEW content Uri, whose bytes the shadow content
        // resolver serves as a minimal one-page PDF.
        ActivityController<PDFActivity> viewer = Robolectric.buildActivity(PDFActivity.class, new Intent(Intent.ACTION_VIEW, file));
        shadowOf(viewer.get().getContentResolver()).registerInputStream(file,
                new ByteArrayInputStream("%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF\n".getBytes()));
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        // Drawing the PDF view onto a 400 x 600 bitmap canvas records its text, and the first text
        // drawn is the page count.
        viewer.setup().get().findViewById(R.id.pdfview).draw(canvas);
        assertEquals("共 1 页", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void aCopyIsAppliedForFollowedAndAskedForAgainFromItsProgressPage() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.homeFragmentEightbuttonCopyToReissue).performClick();
        CopyToReissueActivity copies = open(CopyToReissueActivity.class);
        ListView certificates = page(copies, R.id.copyViewPager, 0, R.id.copyReissueListView, 1);
        View certificate = row(certificates, 0);
        // The certificate number text has two spaces after the colon.
        assertEquals("证书编号:  （2024）示证字第1001号", text(certificate, R.id.CertificateNumber));
        certificate.findViewById(R.id.BTapplyForCopy).performClick();

        SendApplyActivity apply = open(SendApplyActivity.class);
        ListView pickUp = apply.findViewById(R.id.sendapplyGXAddress);
        // Waits for the pick-up addresses before adding a copy.
        idleUntil(() -> pickUp.getAdapter() != null);
        apply.findViewById(R.id.btn_add).performClick();
        // btn_add brings the count to 2 copies; at the copyFee of 30.0 carried by the progress
        // link below, the total is 60.0.
        assertEquals("60.0", text(apply, R.id.sendHowMuch));
        ((EditText) apply.findViewById(R.id.iwantET)).setText("出国留学使用");
        apply.findViewById(R.id.btn_submit).performClick();
        // Submitting without a pick-up address is refused.
        assertEquals("请选择到场领取地址", ShadowToast.getTextOfLatestToast());
        shadowOf(pickUp).performItemClick(1);
        apply.findViewById(R.id.btn_submit).performClick();
        idleUntil(apply::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = JsonParser.parseString(last("addCertRequestCopyReapply").form.get("entity")).getAsJsonObject();
        assertEquals("203", sent.get("certRequestId").getAsString());
        assertEquals(2, sent.get("copyAmount").getAsInt());
        // Picking up in person is posted as ifNeedMail 0, with the chosen address as mailAddress.
        assertEquals(0, sent.get("ifNeedMail").getAsInt());
        assertTrue(sent.get("mailAddress").getAsString().startsWith("示例市公证处东城办证点"));

        // The records were loaded when the screen opened: a pull brings the new one.
        ((TabLayout) copies.findViewById(R.id.copyTabLayout)).getTabAt(1).select();
        ListView records = page(copies, R.id.copyViewPager, 1, R.id.copyReissueListView, 0);
        // A pull-down refresh brings in the new record.
        drag(records, 600);
        idleUntil(() -> count(records) == 1);
        View record = row(records, 0);
        assertEquals("已提交", text(record, R.id.ifCanCopy));
        record.findViewById(R.id.BTlookInfo).performClick();
        Intent progress = started(WebViewActivity.class);
        assertTrue(progress.getStringExtra("url").contains("objectCode=my_copy_reapply_progress_view&varId="));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, progress).setup().get();
        WebView view = web.findViewById(R.id.mWebView);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "gxapp://copyToReissue?bizName=%E4%BA%B2%E5%B1%9E%E5%85%B3%E7%B3%BB%E5%85%AC%E8%AF%81"
                + "&propertyLayout=&copyFee=30.0&certRequestId=203&certItemId=103&stateTime=2024-11-16%2016%3A00%3A00"));
        Intent again = started(SendApplyActivity.class);
        assertEquals("亲属关系公证", again.getStringExtra("bizName"));
        assertEquals("203", again.getStringExtra("certRequestId"));
    }

    @Test
    public void copiesAskNoPriceBeforeItCameAndTheRecordsTabOutlivesARecreateAndARefusal() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // The controller is kept so the screen can be recreated later.
        ActivityController<CopyToReissueActivity> copies = Robolectric.buildActivity(CopyToReissueActivity.class).setup();
        ListView certificates = page(copies.get(), R.id.copyViewPager, 0, R.id.copyReissueListView, 1);
        AppServer.start().stop(); // no network: the copy's price does not come
        row(certificates, 0).findViewById(R.id.BTapplyForCopy).performClick();
        SendApplyActivity apply = open(SendApplyActivity.class);
        // String.valueOf guards against a null toast text before any toast has been shown.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("由于系统配置有误"));
        apply.findViewById(R.id.btn_add).performClick();
        // Without a price, btn_add leaves the count at 1, where the test above reached 2.
        assertEquals("1", text(apply, R.id.spacer));

        AppServer.start(); // a fresh server, which knows no session and refuses the lists
        copies.recreate();
        String tag = "android:switcher:" + R.id.copyViewPager + ":1";
        PullToRefreshListView records = copies.get().getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.copyReissueListView);
        // After the recreate, the records tab makes exactly one request, and its refusal must end
        // the spinner.
        runUntil(() -> calls("myCopyReApply").size() == 1 && !records.isRefreshing());
    }

    @Test
    public void fundSupervisionPlansShowAfterAFailedLoadAndStayWhenARefreshFails() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        AppServer.start().stop();
        MyFinRequlatoryActivity plans = Robolectric.buildActivity(MyFinRequlatoryActivity.class).setup().get();
        PullToRefreshListView pull = plans.findViewById(R.id.myFinRegulatoryListView);
        View empty = plans.findViewById(R.id.nullImageView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The failed first load leaves the empty image showing.
        runUntil(empty::isShown);
        AppServer.start();
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // After the restart and login, a pull-down loads a row and the empty image hides.
        drag(pull.getRefreshableView(), 600);
        ListView list = rows(pull, 1);
        assertFalse(empty.isShown());

        AppServer.start().stop();
        // A refresh that fails must end its spinner and keep the rows, so the empty image stays
        // hidden.
        drag(list, 600);
        assertTrue(pull.isRefreshing());
        runUntil(() -> !pull.isRefreshing());
        assertFalse(empty.isShown());
        AppServer.start();
    }

    @Test
    public void fundSupervisionPlansAreListedAndANewOneIsRequested() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        MyFinRequlatoryActivity plans = fromUserTab(R.id.myFundSupervision, MyFinRequlatoryActivity.class);
        ListView list = rows(plans.findViewById(R.id.myFinRegulatoryListView), 1);
        assertEquals(1, count(list));
        assertEquals("监管原因:二手房交易资金监管", text(row(list, 0), R.id.finReason));

        plans.findViewById(R.id.newRequest).performClick();
        FinRegulatoryActivity request = open(FinRegulatoryActivity.class);
        ((EditText) request.findViewById(R.id.ETfinCertName)).setText("提存公证");
        request.findViewById(R.id.BTfinRegulatory).performClick();
        // With only the certificate name filled in, the request is refused before sending.
        assertEquals("请填写完整的监管信息", ShadowToast.getTextOfLatestToast());
        ((EditText) request.findViewById(R.id.ETfinPersonName)).setText("张三");
        ((EditText) request.findViewById(R.id.ETfinIdcardNo)).setText("450102199003203456");
        ((EditText) request.findViewById(R.id.ETfinAmount)).setText("50000");
        ((EditText) request.findViewById(R.id.ETfinReason)).setText("购房首付款监管");
        request.findViewById(R.id.BTfinRegulatory).performClick();
        idleUntil(request::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        MyFinRequlatoryActivity again = fromUserTab(R.id.myFundSupervision, MyFinRequlatoryActivity.class);
        ListView both = rows(again.findViewById(R.id.myFinRegulatoryListView), 2);
        // On reopening, the new plan is the first row, with 50000 shown as 50000.00, 0 received
        // and the full amount as balance.
        assertEquals("监管金额:50000.00  已入账:0  余额:50000.00", text(row(both, 0), R.id.finAmount));
    }
}
