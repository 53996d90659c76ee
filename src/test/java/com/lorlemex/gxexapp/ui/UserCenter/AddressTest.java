/*
 * Tests the delivery address list and its editor under Robolectric against AppServer. The list
 * starts AddressItemEditActivity for a result, and Robolectric does not run that screen on its
 * own. So editor builds it from the peeked intent, the test drives it, and returnTo waits for it
 * to finish and hands its result code and intent back to the list, which then reloads its rows
 * from the server. Rows are read as ListView children, so tests wait on child counts or null rows
 * rather than on the data behind them.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.runUntil;
import static com.lorlemex.gxexapp.AppTestRunner.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.AddressEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** Delivery addresses: the list from the settings, picking one for a calling screen, add, edit, delete. */
@RunWith(AppTestRunner.class)
public class AddressTest {

    /** Logs zhangsan in and opens the list from the settings; waits for its rows. */
    private static AddressActivity openFromSettings() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.setLayoutAddress).performClick();
        AddressActivity list = open(AddressActivity.class);
        // Rows come from the server asynchronously; waiting for the first child keeps callers from
        // reading an empty list.
        idleUntil(() -> ((ListView) list.findViewById(R.id.addressListView)).getChildCount() > 0);
        return list;
    }

    /**
     * getChildAt counts only laid-out rows and returns null past the last one; the add and delete
     * tests use that null to see a row appear or leave.
     */
    private static View row(AddressActivity list, int position) {
        return ((ListView) list.findViewById(R.id.addressListView)).getChildAt(position);
    }

    /** Starts the edit screen the list asked for, lets the test work it, and hands its result back to the list. */
    private static AddressItemEditActivity editor(AddressActivity list) {
        // peek leaves the request queued, so returnTo can later take the same intent and route the
        // editor's result to it.
        return Robolectric.buildActivity(AddressItemEditActivity.class, shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
    }

    private static void returnTo(AddressActivity list, AddressItemEditActivity edit) {
        idleUntil(edit::isFinishing);
        // This is the intent editor peeked at; receiveResult needs it to match the request code
        // the list used.
        Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void pickingAnAddressReturnsItToTheCallingScreen() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        // With the addPartyActivity extra, tapping a row returns that address to the caller
        // instead of opening the editor.
        Intent asked = new Intent().putExtra("addPartyActivity", "addPartyActivity");
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class, asked).setup().get();
        idleUntil(() -> ((ListView) list.findViewById(R.id.addressListView)).getChildCount() > 0);
        String name = text(row(list, 0), R.id.item_address_name);
        row(list, 0).findViewById(R.id.addressChilkItem).performClick();
        assertTrue(list.isFinishing());
        // Result code 1 and the addressEntity extra are what the calling screen gets; the name is
        // compared with the row that was tapped.
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals(name, ((AddressEntity) shadowOf(list).getResultIntent().getSerializableExtra("addressEntity")).name);
    }

    @Test
    public void addAnAddressWithTheCityPickerThenDeleteIt() {
        AddressActivity list = openFromSettings();
        // The row count before adding is the position where the new address is expected, at the
        // end of the list.
        int rows = ((ListView) list.findViewById(R.id.addressListView)).getChildCount();
        list.findViewById(R.id.BTAddress).performClick();
        AddressItemEditActivity add = editor(list);
        ((EditText) add.findViewById(R.id.address_item_UserName)).setText("王五");
        ((EditText) add.findViewById(R.id.address_item_UserPhone)).setText("13912345678");
        ((EditText) add.findViewById(R.id.address_item_userAddress)).setText("翠湖路1号");
        add.findViewById(R.id.BTAddress).performClick();
        // Saving with no province, city or county chosen is refused with a toast even though the
        // other fields are filled.
        assertEquals("请选择省市区信息", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.addressItemEditLinLayout).performClick();
        // Accepting the city picker as it opens fills TVuserAddress with the area checked below;
        // idling lets the text update.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("云南省昆明市五华区", text(add, R.id.TVuserAddress));
        add.findViewById(R.id.BTAddress).performClick();
        returnTo(list, add);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The address goes to the server as a JSON string in the entity form field, so the county
        // is checked by substring.
        assertTrue(last("addUserAddress").form.get("entity").contains("\"county\":\"五华区\""));
        idleUntil(() -> row(list, rows) != null);
        // The row joins the picked area and the street into one address line.
        assertEquals("云南省昆明市五华区翠湖路1号", text(row(list, rows), R.id.item_address_address));

        row(list, rows).findViewById(R.id.item_address_edit).performClick();
        AddressItemEditActivity edit = editor(list);
        // Delete lives on the edit screen, so removing an address goes through the editor and its
        // result.
        edit.findViewById(R.id.AddressItemDel).performClick();
        returnTo(list, edit);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> row(list, rows) == null);
    }

    @Test
    public void editingTheDefaultAddressKeepsItDefault() {
        AddressActivity list = openFromSettings();
        row(list, 0).findViewById(R.id.item_address_edit).performClick();
        AddressItemEditActivity edit = editor(list);
        // Opening an existing row puts the editor in edit mode, and its title says so.
        assertEquals("编辑", text(edit, R.id.address_item_title));
        ((EditText) edit.findViewById(R.id.address_item_UserPhone)).setText("1380000");
        ((EditText) edit.findViewById(R.id.address_item_userAddress)).setText("示例路20号");
        edit.findViewById(R.id.BTAddress).performClick();
        // The seven-digit phone is refused with a toast before anything is saved.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.address_item_UserPhone)).setText("13800000099");
        edit.findViewById(R.id.BTAddress).performClick();
        returnTo(list, edit);
        // Row 0 is the default address, and the edit keeps ifDefaultAddress true in the JSON it
        // sends.
        assertTrue(last("editUserAddress").form.get("entity").contains("\"ifDefaultAddress\":true"));
        // The reload is asynchronous, so the wait also guards against row 0 being null while the
        // list is rebuilt.
        idleUntil(() -> row(list, 0) != null && "13800000099".equals(text(row(list, 0), R.id.item_address_phoneNumber)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_address_default).getVisibility());
    }

    @Test
    public void aFailedReloadOnReturnFromTheEditScreenLeavesNoStaleRows() {
        AddressActivity list = openFromSettings();
        row(list, 0).findViewById(R.id.item_address_edit).performClick();
        AddressItemEditActivity edit = editor(list);
        edit.findViewById(R.id.AddressItemDel).performClick();
        idleUntil(edit::isFinishing);
        // The delete has already gone through, so stopping the server now makes only the reload
        // after returnTo fail.
        AppServer.start().stop();
        try {
            returnTo(list, edit);
            ListView rows = list.findViewById(R.id.addressListView);
            // After the failed reload the list must end up empty rather than keep the rows it
            // showed before.
            runUntil(() -> rows.getChildCount() == 0);
        } finally {
            // The server is restarted even if the wait fails, so the tests that follow can still
            // reach it.
            AppServer.start();
        }
    }
}
