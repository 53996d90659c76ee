/*
 * Robolectric tests that walk a logged-in user through an online notarization application, one
 * screen at a time: the application form, the notarization items, the materials, and then the fees
 * and submission. Each screen is reached through AppTestRunner.open. The helper answer hands a
 * finished screen's result back to the screen that launched it, and the tests assert on the toasts
 * and list rows each step shows. At the end, sent() reads the last application JSON that the local
 * AppServer recorded. The login, the shared preferences and the server's received log carry over
 * from step to step, so each step depends on the ones before it.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import static com.lorlemex.gxexapp.AppTestRunner.albumImage;
import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.runUntil;
import static com.lorlemex.gxexapp.AppTestRunner.started;
import static com.lorlemex.gxexapp.AppTestRunner.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.AppCertRequestEntity;
import com.lorlemex.gxexapp.entity.CertRequestCertItemEntity;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;
import com.lorlemex.gxexapp.entity.materialMap;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.ui.ImagePicker.ImageGridActivity;
import com.lorlemex.gxexapp.ui.OnlinePayments.PaymentActivity;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import appserver.AppServer;
import appserver.Received;

/** Applying online for a notarization: parties, use, items, materials, fees and submission. */
@RunWith(AppTestRunner.class)
public class OnlineApplicationTest {

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void answer(Activity from, Activity done) {
        // The finishing check comes first: a screen that did not close has not settled its result,
        // so the hand-back would replay an unfinished state.
        assertTrue(done.isFinishing());
        // The original launch intent, the result code and the data go to the launching activity's
        // onActivityResult, just as the framework delivers them.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // Idling runs whatever the result handler posted, so lists and labels are refreshed before
        // the next assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of a dictionary screen once the server's list is in. */
    private static void pick(Activity from, String word) {
        // Every dictionary field, whether use, place, language or ID type, is expected to open
        // NotaryUseActivity. Its rows come from the server, so the loop waits until the adapter
        // exists and holds at least one row.
        NotaryUseActivity use = open(NotaryUseActivity.class);
        ListView list = use.findViewById(R.id.notaryUseListView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Every row equal to the word is clicked, not only the first one. If no row matches,
        // nothing finishes the screen and the assertion in answer fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (word.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        answer(from, use);
    }

    /**
     * Logs in, sets the "isFirst" preference to false before MainActivity is built, and taps the
     * home button for online applications. The button argument is the location choice on
     * LocationSelectionActivity, either domestic or foreign-related, and the method returns the
     * application form screen that the choice opens.
     */
    private static OnlineBidActivity startApplying(int button) {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        SharePreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.homeFragmentEightbuttonOnlineBid).performClick();
        LocationSelectionActivity location = open(LocationSelectionActivity.class);
        location.findViewById(button).performClick();
        return open(OnlineBidActivity.class);
    }

    /**
     * Selects the tab and idles so its fragment is attached, then takes the fragment at the same
     * index. This relies on the fragment manager holding the fragments in tab order.
     */
    private static View tab(OnlineBidActivity bid, int page) {
        ((TabLayout) bid.findViewById(R.id.TLonlineBig)).getTabAt(page).select();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = bid.getSupportFragmentManager().getFragments().get(page);
        return fragment.getView();
    }

    /** A row as the list shows it. */
    private static View row(ListView list, int position) {
        // Pending adapter changes are laid out first. A ListView has children only for visible
        // rows, so the position is offset by the first visible one; a row scrolled out of view
        // comes back as null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Adds the items at these rows of the server's list. */
    private static void addItems(NotarizationActivity items, int... rows) {
        // Each row index refers to the server's list of items, and later totals depend on which
        // items these are. The loop waits only for the adapter to be set, not for a row count,
        // before clicking.
        for (int i : rows) {
            items.findViewById(R.id.addNewNotarization).performClick();
            SelectListOfNotarizationActivity select = open(SelectListOfNotarizationActivity.class);
            ListView choices = select.findViewById(R.id.addNotarizationListView);
            idleUntil(() -> choices.getAdapter() != null);
            choices.performItemClick(null, i, i);
            answer(items, select);
        }
    }

    /** The application the server received last. */
    private static JsonObject sent() {
        // AppServer.start() gives the running server, whose log holds every request received so
        // far in this process.
        List<Received> all = AppServer.start().received();
        // The reduce keeps the last matching request, so a test that submits more than once reads
        // its final submission. get() throws when nothing was submitted at all.
        Received apply = all.stream().filter(r -> r.path.endsWith("AppCertRequest.action")).reduce((a, b) -> b).get();
        // The application travels as JSON text in the form field "entity".
        return JsonParser.parseString(apply.form.get("entity")).getAsJsonObject();
    }

    /**
     * Fails with an exception when the array is absent or empty, which makes a missing list fail
     * the test loudly.
     */
    private static JsonObject first(JsonObject sent, String list) {
        return sent.getAsJsonArray(list).get(0).getAsJsonObject();
    }

    @Test
    public void domesticApplicationForAnotherPersonIsSubmitted() throws Exception {
        // On the domestic path the second tab holds the party list, and it starts with the
        // logged-in user's own row.
        OnlineBidActivity bid = startApplying(R.id.domestic);
        View form = tab(bid, 1);
        ListView parties = form.findViewById(R.id.selfListView);
        assertEquals("张三", text(row(parties, 0), R.id.litgantName));
        // Deleting the only party and submitting must be refused with the add-a-party toast.
        row(parties, 0).findViewById(R.id.litgantDel).performClick();
        bid.findViewById(R.id.BTonlineBid).performClick();
        assertEquals("请添加当事人", ShadowToast.getTextOfLatestToast());

        // a new party, with an ID type from the dictionary, then edited
        form.findViewById(R.id.FLaddPart).performClick();
        AddPartyActivity add = open(AddPartyActivity.class);
        // Saving an empty party form is refused with the incomplete-information toast.
        add.findViewById(R.id.BTaddParty).performClick();
        assertEquals("请完整填写当事人信息", ShadowToast.getTextOfLatestToast());
        type(add, R.id.addPartyName, "王五");
        type(add, R.id.addPartyPhone, "13900000005");
        type(add, R.id.addPartyIdentityNumber, "E12345678");
        add.findViewById(R.id.addPartyIdentityType).performClick();
        // The ID type comes from the dictionary screen, which is launched from the add-party
        // screen, so its result goes back to that screen.
        pick(add, "普通护照");
        assertEquals("普通护照", text(add, R.id.addPartyIdentityType));
        add.findViewById(R.id.BTaddParty).performClick();
        // The party's result is delivered to the host activity bid, which passes it on to the
        // form's list.
        answer(bid, add);
        assertEquals("普通护照编号: ", text(row(parties, 0), R.id.partyTypeTV));
        // Editing opens the same form, prefilled. Saving it replaces the row rather than adding
        // one, so the count stays 1 with the new phone number.
        row(parties, 0).findViewById(R.id.litgantEdit).performClick();
        AddPartyActivity edit = open(AddPartyActivity.class);
        assertEquals("王五", text(edit, R.id.addPartyName));
        type(edit, R.id.addPartyPhone, "13900000006");
        edit.findViewById(R.id.BTaddParty).performClick();
        answer(bid, edit);
        assertEquals(1, parties.getAdapter().getCount());
        assertEquals("13900000006", text(row(parties, 0), R.id.litigantNomber));

        // used in Hong Kong, Macao or Taiwan: use, place and language
        form.findViewById(R.id.myselfSwitch).performClick();
        form.findViewById(R.id.notaryuUse).performClick();
        pick(bid, "留学");
        form.findViewById(R.id.landUsed).performClick();
        pick(bid, "香港");
        form.findViewById(R.id.translationLanguage).performClick();
        pick(bid, "英语");
        assertEquals("香港", text(form, R.id.landUsedTV));
        // With a party, a use and a place set, submitting moves on to the items screen.
        bid.findViewById(R.id.BTonlineBid).performClick();

        // three items, copies added to the second, the first deleted, a copy taken off again
        NotarizationActivity items = open(NotarizationActivity.class);
        ListView itemList = items.findViewById(R.id.notarizationListView);
        addItems(items, 0, 1, 2);
        // Two extra copies on the second item raise its price from 100 to 140, so each copy adds
        // 20.
        row(itemList, 1).findViewById(R.id.btn_add).performClick();
        row(itemList, 1).findViewById(R.id.btn_add).performClick();
        assertEquals("140.0元", text(row(itemList, 1), R.id.item_much));
        // Deleting row 0 shifts the list, and 学历公证 becomes row 0.
        row(itemList, 0).findViewById(R.id.delItem).performClick();
        assertEquals("学历公证", text(row(itemList, 0), R.id.Item_add_notarizationName));
        // Taking a copy off gives 140 − 20 = 120, with 2 copies. This matches the route sent with
        // certItemId 102, copys 2 and fee 120.0.
        row(itemList, 0).findViewById(R.id.btn_less).performClick();
        assertEquals("120.00元", text(row(itemList, 0), R.id.item_much));
        items.findViewById(R.id.BTNotarization).performClick();

        // the materials the two items need; an image from the gallery picked twice, uploaded,
        // viewed full-screen, one removed
        SendMaterialOfNotarizationActivity send = open(SendMaterialOfNotarizationActivity.class);
        // The two remaining items need four materials between them, with the ID card first.
        ListView folders = send.findViewById(R.id.sendMaterialListView);
        idleUntil(() -> folders.getAdapter().getCount() > 0);
        assertEquals(4, folders.getAdapter().getCount());
        assertEquals("身份证", text(row(folders, 0), R.id.materialName));
        // Puts a 16×16 image named id.png into the gallery that the image grid lists.
        albumImage("id.png", 16, 16);
        // The same gallery image is picked in two rounds, and each round adds one picture to the
        // ID card row.
        for (int i = 0; i < 2; i++) {
            row(folders, 0).findViewById(R.id.iv_add_img).performClick();
            ImageGridActivity grid = open(ImageGridActivity.class);
            ((GridView) grid.findViewById(R.id.imageGridView)).performItemClick(null, 0, 0);
            grid.findViewById(R.id.BTImageGridOK).performClick();
            answer(send, grid);
        }
        RecyclerView picked = row(folders, 0).findViewById(R.id.recyclerView);
        // Each picture is uploaded separately, so the wait is for two upload requests and two
        // shown thumbnails.
        idleUntil(() -> AppServer.start().received().stream().filter(r -> r.path.endsWith("UploadFile.action")).count() == 2
                && picked.getChildCount() == 2);
        picked.getChildAt(0).findViewById(R.id.iv_img).performClick();
        ImageView big = open(BackImageActivity.class).findViewById(R.id.photoView);
        // Picasso hands its images to the screen after a delay, which takes the looper's clock
        runUntil(() -> big.getDrawable() != null);
        // Removing the second picture leaves one. Only the ID card material, with one image, is
        // sent, as the checks against the sent application confirm.
        picked.getChildAt(1).findViewById(R.id.iv_deletet_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.getAdapter().getItemCount());
        send.findViewById(R.id.BTSendMaterial).performClick();

        // the fees and their breakdown, a pick-up office, the submission
        CostActivity cost = open(CostActivity.class);
        // The total is 120 for 学历公证 plus 120 for the second item.
        assertEquals("￥ 240.0", text(cost, R.id.costTotal));
        ListView fees = cost.findViewById(R.id.costListView);
        // Tapping a fee row opens a dialog with that item's breakdown; the first row totals 120.0.
        fees.performItemClick(row(fees, 0), 0, 0);
        Dialog breakdown = ShadowDialog.getLatestDialog();
        assertEquals("120.0", text(breakdown.getWindow().getDecorView(), R.id.dialogTotal));
        breakdown.findViewById(R.id.closeDialog).performClick();
        ListView offices = cost.findViewById(R.id.costGXAddress);
        // The office list and the recipient name both load asynchronously. The name is the
        // logged-in user, 张三, not the party 王五.
        idleUntil(() -> offices.getAdapter() != null && text(cost, R.id.costNameForAddress).equals("张三"));
        // Submitting before picking an office is refused with the pick-up-method toast.
        cost.findViewById(R.id.costIWantBT).performClick();
        assertEquals("请选择领取方式", ShadowToast.getTextOfLatestToast());
        // Row 1 is the office whose address is later expected in the recipients list.
        offices.performItemClick(row(offices, 1), 1, 1);
        cost.findViewById(R.id.costIWantBT).performClick();
        idleUntil(cost::isFinishing);
        OnlineBidCostActivity done = open(OnlineBidCostActivity.class);
        assertEquals("提交成功", text(done, R.id.bid_cost_title));
        // Leaving the success screen returns to the home screen.
        done.findViewById(R.id.BTsubCost).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // the order to pay is the total the fees screen showed
        ListView orders = Robolectric.buildActivity(PaymentActivity.class).setup().get().findViewById(R.id.paymentLsit);
        idleUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        View order = orders.getAdapter().getView(0, null, orders);
        assertEquals("学历公证、亲属关系公证 ￥240.00", text(order, R.id.TVPayTitle) + " " + text(order, R.id.TVPayPrice));

        // All checks below read the last application the server received, together with the first
        // party, the first item route and the first recipient.
        JsonObject sent = sent(), party = first(sent, "objects"), route = first(sent, "certItemRoutes"), to = first(sent, "recipients");
        assertEquals("国内公证 代人申办 留学 香港 英语", String.join(" ", sent.get("certType").getAsString(), sent.get("applyMode").getAsString(),
                sent.get("usage").getAsString(), sent.get("applyLocation").getAsString(), sent.get("transLanguage").getAsString()));
        assertEquals(1, sent.getAsJsonArray("objects").size());
        // Only the edited party is sent, with the phone number given during editing.
        assertEquals("王五 13900000006 414", party.get("name").getAsString() + " " + party.get("phone").getAsString() + " " + party.get("identityType").getAsString());
        assertEquals(2, sent.getAsJsonArray("certItemRoutes").size());
        assertEquals("102 2 120.0", route.get("certItemId").getAsString() + " " + route.get("copys").getAsInt() + " " + route.get("fee").getAsDouble());
        assertEquals(1, sent.getAsJsonArray("materials").size());
        assertEquals("身份证", first(sent, "materials").get("category").getAsString());
        assertEquals("示例市公证处东城办证点（东城大道88号）", to.get("address").getAsString());
        // Pick-up at an office is sent as deliveryAddress false.
        assertFalse(to.get("deliveryAddress").getAsBoolean());
    }

    @Test
    public void foreignApplicationNeedsAUseAndAnItemAndIsPickedUpAtTheForeignDesk() {
        // On the foreign-related path the form is the first tab, and a use and then a place are
        // required before moving on.
        OnlineBidActivity bid = startApplying(R.id.foreignRelated);
        View form = tab(bid, 0);
        bid.findViewById(R.id.BTonlineBid).performClick();
        assertEquals("请填写公证用途", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.notaryuUse).performClick();
        pick(bid, "工作");
        bid.findViewById(R.id.BTonlineBid).performClick();
        assertEquals("请填写使用地", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.landUsed).performClick();
        pick(bid, "美国");
        assertEquals("美国", text(form, R.id.landUsedTV));
        bid.findViewById(R.id.BTonlineBid).performClick();

        NotarizationActivity items = open(NotarizationActivity.class);
        // Moving on with no item is refused; then the item at row 3 is added with two extra
        // copies.
        items.findViewById(R.id.BTNotarization).performClick();
        assertEquals("请选择公证事项", ShadowToast.getTextOfLatestToast());
        addItems(items, 3);
        ListView itemList = items.findViewById(R.id.notarizationListView);
        row(itemList, 0).findViewById(R.id.btn_add).performClick();
        row(itemList, 0).findViewById(R.id.btn_add).performClick();
        items.findViewById(R.id.BTNotarization).performClick();
        SendMaterialOfNotarizationActivity send = open(SendMaterialOfNotarizationActivity.class);
        // The materials step accepts an application with no images attached.
        send.findViewById(R.id.BTSendMaterial).performClick();

        // the foreign-related desk comes preselected, whichever of the screen's two replies is last
        CostActivity cost = open(CostActivity.class);
        ListView offices = cost.findViewById(R.id.costGXAddress);
        idleUntil(() -> offices.getAdapter() != null && text(cost, R.id.costNameForAddress).equals("张三"));
        // Counting the earlier calls lets the check look only at the two requests from the double
        // tap.
        int before = calls("applyCertRequest").size();
        cost.findViewById(R.id.costIWantBT).performClick();
        cost.findViewById(R.id.costIWantBT).performClick(); // tapped twice: each request has the two paid copies' fee
        // Both taps must reach the server, and the loop checks that each request carries the same
        // copy fee.
        idleUntil(() -> calls("applyCertRequest").size() == before + 2);
        for (Received r : calls("applyCertRequest").subList(before, before + 2)) {
            assertEquals("40.0", first(JsonParser.parseString(r.form.get("entity")).getAsJsonObject(), "certItemRoutes").get("copyfee").getAsString());
        }
        idleUntil(cost::isFinishing);
        open(OnlineBidCostActivity.class);
        JsonObject sent = sent(), to = first(sent, "recipients");
        assertEquals("涉外公证 本人申办 工作 美国 张三", String.join(" ", sent.get("certType").getAsString(), sent.get("applyMode").getAsString(),
                sent.get("usage").getAsString(), sent.get("applyLocation").getAsString(), first(sent, "objects").get("name").getAsString()));
        // No office is tapped on this path, so the preselected foreign desk is the one sent.
        assertEquals("示例市公证处涉外业务窗口（人民路1号二楼）", to.get("address").getAsString());
        assertFalse(to.get("deliveryAddress").getAsBoolean());
    }

    /** A saved item as the server returns it: its fee is the total, paid copies included. */
    private static CertRequestCertItemEntity saved(int id, String item, double fee, int copys) {
        // Each saved item has one free copy and 20 for each further copy, and its fee already
        // includes the paid copies. For example, 3 copies cost 100 + 2 × 20 = 140.
        CertRequestCertItemEntity route = new CertRequestCertItemEntity();
        route.id = id;
        route.certItemId = item;
        route.name = "公证" + item;
        route.desc = "";
        route.fee = fee;
        route.copys = copys;
        route.freeCopys = 1;
        route.copyReapplyFee = 20;
        return route;
    }

    @Test
    public void anApplicationEditedAgainOutlivesRecreatesAndKeepsItsSavedItemsApart() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // An application coming back for editing carries a saved use, a saved place, two saved
        // items and one ID-card material that already has a returned image.
        AppCertRequestEntity again = new AppCertRequestEntity();
        OnlineHandleEntity saved = again.appCertRequest = new OnlineHandleEntity();
        saved.applyMode = "本人申办";
        saved.usage = "工作";
        saved.applyLocation = "美国";
        saved.certItemRoutes.add(saved(5, "101", 140.0, 3)); // 100 and two paid copies
        saved.certItemRoutes.add(saved(0, "102", 120.0, 1));
        materialMap returned = new materialMap();
        returned.name = "身份证";
        returned.imgs = new int[]{1};
        saved.materialMap.add(returned);
        ActivityController<OnlineBidActivity> bid = Robolectric.buildActivity(OnlineBidActivity.class, new Intent(RuntimeEnvironment.getApplication(), OnlineBidActivity.class)
                .putExtra("key", "涉外公证").putExtra("ifEditAgain", true).putExtra("editAgain", again)).setup();
        // Recreating the screen must keep the saved application. The second tab is visited first,
        // then the first tab still shows the saved place.
        bid.recreate();
        tab(bid.get(), 1);
        assertEquals("美国", text(tab(bid.get(), 0), R.id.landUsedTV));

        // the items screen is recreated while an item is being picked
        ActivityController<NotarizationActivity> items = Robolectric.buildActivity(NotarizationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotarizationActivity.class).putExtra("onlineHandleEntity", saved)).setup();
        // The item is picked while the items screen is torn down and rebuilt. Its result is then
        // delivered straight to the new instance with request code 1.
        items.get().findViewById(R.id.addNewNotarization).performClick();
        SelectListOfNotarizationActivity select = open(SelectListOfNotarizationActivity.class);
        ListView choices = select.findViewById(R.id.addNotarizationListView);
        idleUntil(() -> choices.getAdapter() != null);
        choices.performItemClick(null, 2, 2);
        items.recreate();
        items.get().onActivityResult(1, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ListView list = items.get().findViewById(R.id.notarizationListView);
        // The count is the two saved items plus the one just picked.
        assertEquals(3, list.getAdapter().getCount());
        // a copy more of the saved item adds one copy fee; it is deleted, and the next item takes a copy more
        row(list, 0).findViewById(R.id.btn_add).performClick();
        // One more copy of the saved item 101 gives 140 + 20 = 160.
        assertEquals("160.0元", text(row(list, 0), R.id.item_much));
        // After the delete, row 0 is the saved item 102. Its extra copy gives 2 copies and a fee
        // of 120 + 20 = 140.
        row(list, 0).findViewById(R.id.delItem).performClick();
        row(list, 0).findViewById(R.id.btn_add).performClick();
        items.get().findViewById(R.id.BTNotarization).performClick();
        Intent next = started(SendMaterialOfNotarizationActivity.class);
        List<CertRequestCertItemEntity> routes = ((OnlineHandleEntity) next.getSerializableExtra("onlineHandleEntity")).certItemRoutes;
        // The deleted saved item, id 5, stays first in the routes with dirty 9, so it is passed on
        // marked rather than dropped.
        assertEquals("9 2 140.0", routes.get(0).dirty + " " + routes.get(1).copys + " " + routes.get(1).fee);

        // the returned images of the ID card are not shown in the next material's row when it reuses that row
        SendMaterialOfNotarizationActivity send = Robolectric.buildActivity(SendMaterialOfNotarizationActivity.class, next).setup().get();
        ListView folders = send.findViewById(R.id.sendMaterialListView);
        idleUntil(() -> folders.getAdapter().getCount() > 1);
        // The row built for the ID card, which has a returned image, is passed as the convertView
        // for the next material, so the adapter must reset the reused row.
        View reused = folders.getAdapter().getView(1, folders.getAdapter().getView(0, null, folders), folders);
        assertEquals("毕业证书", text(reused, R.id.materialName));
        assertNull(((RecyclerView) reused.findViewById(R.id.bcakRecyclerView)).getAdapter());
    }
}
