/*
 * Tests storage location management reached from the main menu's scan_locator button. A typed or
 * scanned entry on LocatorManagementActivity opens either LocatorActivity, a location with its
 * parts, or SkuLocatorDetailActivity, a part with its locations. Adds, moves and removals go
 * through a ScanDialog, then a confirm dialog of its own class, and end in a toast. Each step
 * waits for the dialog or toast the previous step opens, and results are read as the joined texts
 * of a whole window. Server refusals are checked as an AlertDialog message, and the last test
 * checks that closing a ScanDialog with back leaves no scan receiver.
 */
package com.neusoft.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.kz.activity.LocatorActivity;
import com.neusoft.kz.activity.LocatorManagementActivity;
import com.neusoft.kz.activity.SkuLocatorDetailActivity;
import com.neusoft.view.ConfirmAddDialog;
import com.neusoft.view.ConfirmDeleteDialog;
import com.neusoft.view.ConfirmUpdateDialog;
import com.neusoft.view.ScanDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Storage location management, from the main menu's scan_locator. */
@RunWith(RobolectricTestRunner.class)
public class LocatorTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    /**
     * Logs in, then opens the lookup screen from the main menu.
     */
    private static LocatorManagementActivity lookUpScreen() throws Exception {
        AppFlow.login().findViewById(R.id.scan_locator).performClick();
        return AppFlow.next(LocatorManagementActivity.class);
    }

    /** Types into the field and presses the keyboard's Done. */
    private static void done(View field, String text) {
        ((TextView) field).setText(text);
        ((TextView) field).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Waits for a dialog of that class to be the latest one shown. */
    private static <T extends Dialog> T dialog(Class<T> cls) {
        // The class name is the failure message, so a timeout names the dialog that never showed.
        assertTrue(cls.getSimpleName(), AppFlow.idleUntil(() -> cls.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing()));
        return cls.cast(ShadowDialog.getLatestDialog());
    }

    private static void toast(String text) {
        // Puts the latest toast in the failure message so a wrong text shows what appeared
        // instead.
        assertTrue(ShadowToast.getTextOfLatestToast() + "", AppFlow.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static String shown(Activity screen) {
        // The whole window's texts, so asserts can match across a header and list rows at once.
        return AppFlow.texts(screen.getWindow().getDecorView());
    }

    private static View row(Activity screen, int list, int i) {
        // getChildAt counts the shown children only, so i must be a row on screen.
        return ((ListView) screen.findViewById(list)).getChildAt(i);
    }

    @Test
    public void looksUpPartByBarCodeAfterUnknownText() throws Exception {
        LocatorManagementActivity screen = lookUpScreen();
        // Unknown text is refused with a toast and the screen stays, so the scan below still
        // reaches it.
        done(screen.findViewById(R.id.input), "XYZ");
        toast("输入信息错误！");
        AppFlow.scan("6901000100028"); // no such location: the bar code's part 100002
        SkuLocatorDetailActivity part = AppFlow.next(SkuLocatorDetailActivity.class);
        // The expected text lists the part's bar code, name, brand, a number, its location count
        // in brackets, and each location with its 更换 button.
        assertTrue(shown(part), shown(part).contains("6901000100028 | 空气滤清器 | MH 马勒 LX1566 | 6 | （2） | A01-01-01 | 更换 | B02-01-01"));
    }

    @Test
    public void addsAndRemovesPartAtLocation() throws Exception {
        LocatorManagementActivity screen = lookUpScreen();
        // A location code typed here opens that location's screen.
        done(screen.findViewById(R.id.input), "A01-01-01");
        LocatorActivity locator = AppFlow.next(LocatorActivity.class);
        locator.findViewById(R.id.btn_add_sku).performClick();
        // Waiting for the ScanDialog first lets the next scan reach it.
        dialog(ScanDialog.class);
        AppFlow.scan("6901000100035");
        ConfirmAddDialog add = dialog(ConfirmAddDialog.class);
        assertTrue(AppFlow.texts(add.getWindow().getDecorView()).startsWith("商品：前刹车片 TRW 天合 GDB7707 | 添加到A01-01-01 | "));
        add.findViewById(R.id.btn_confirm).performClick();
        toast("添加成功！");
        // The location's part count in brackets rises from 2 to 3 after the add.
        assertTrue(shown(locator), shown(locator).contains("（3）"));
        row(locator, R.id.locator_sku_list, 0).findViewById(R.id.delete_sku_button).performClick();
        dialog(ConfirmDeleteDialog.class).findViewById(R.id.positiveButton).performClick();
        toast("删除成功！");
        // After the first row is removed the count is back to 2 and the air filter leads the list.
        assertTrue(shown(locator), shown(locator).contains("（2） | 空气滤清器"));
        row(locator, R.id.locator_sku_list, 0).findViewById(R.id.sku_list_item_info).performClick();
        assertTrue(shown(AppFlow.next(SkuLocatorDetailActivity.class)).contains("空气滤清器"));
    }

    @Test
    public void addsMovesAndRemovesLocationsOfPart() throws Exception {
        LocatorManagementActivity screen = lookUpScreen();
        done(screen.findViewById(R.id.input), "100002");
        SkuLocatorDetailActivity part = AppFlow.next(SkuLocatorDetailActivity.class);
        part.findViewById(R.id.btn_add_locator).performClick();
        ScanDialog scan = dialog(ScanDialog.class);
        // Switches the ScanDialog from scanning to typed input, so done can enter the location.
        scan.findViewById(R.id.btn_dialog_exchange_state).performClick();
        done(scan.findViewById(R.id.scan_input), "A01-02-01");
        dialog(ConfirmAddDialog.class).findViewById(R.id.btn_confirm).performClick();
        toast("添加成功");
        // The row's 更换 button opens a popup of actions instead of a dialog.
        row(part, R.id.sku_locator_list, 0).findViewById(R.id.exchange_locator_button).performClick();
        PopupWindow popup = shadowOf(AppFlow.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.exchange_to_another_locator).performClick();
        dialog(ScanDialog.class);
        AppFlow.scan("A01-01-02");
        ConfirmUpdateDialog move = dialog(ConfirmUpdateDialog.class);
        // The move dialog names both the old and the new location.
        assertTrue(AppFlow.texts(move.getWindow().getDecorView()).contains("从A01-01-01 | 移动到A01-01-02"));
        move.findViewById(R.id.btn_confirm).performClick();
        toast("更新成功！");
        // Row 2 is the location added above, which the final assert shows is gone.
        row(part, R.id.sku_locator_list, 2).findViewById(R.id.exchange_locator_button).performClick();
        shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_delete_sku_from_locator).performClick();
        dialog(ConfirmDeleteDialog.class).findViewById(R.id.positiveButton).performClick();
        toast("删除成功！");
        // Two locations are left, A01-01-02 after the move and A01-02-01 from the add.
        assertTrue(shown(part), shown(part).contains("（2） | A01-01-02 | 更换 | A01-02-01 | 更换"));
    }

    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        LocatorManagementActivity screen = lookUpScreen();
        done(screen.findViewById(R.id.input), "B02-01-01");
        LocatorActivity locator = AppFlow.next(LocatorActivity.class);
        assertTrue(shown(locator), shown(locator).contains("（6） | 机油滤清器 | BS 博世 0986AF0051 | 1 | 删除"));
        // The header shows 6 parts but the list holds 5 rows.
        assertEquals(5, ((ListView) locator.findViewById(R.id.locator_sku_list)).getAdapter().getCount());
        locator.findViewById(R.id.btn_add_sku).performClick();
        ScanDialog scan = dialog(ScanDialog.class);
        scan.findViewById(R.id.btn_dialog_exchange_state).performClick();
        // Typed input again, this time a part code.
        done(scan.findViewById(R.id.scan_input), "100006"); // the sixth part, beyond the five listed
        dialog(ConfirmAddDialog.class).findViewById(R.id.btn_confirm).performClick();
        // The refusal comes as an AlertDialog, so it is read with ShadowAlertDialog instead of the
        // dialog helper.
        AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("库位B02-01-01已绑定该商品！", shadowOf(refusal).getMessage().toString());
    }

    @Test
    public void rowOfPartNoLongerFoundClosesLoading() throws Exception {
        LocatorManagementActivity screen = lookUpScreen();
        done(screen.findViewById(R.id.input), "A02-01-01");
        LocatorActivity locator = AppFlow.next(LocatorActivity.class);
        row(locator, R.id.locator_sku_list, 0).findViewById(R.id.sku_list_item_info).performClick();
        toast("输入信息错误，不是一个sku！");
        // After the refusal toast the latest dialog, the loading one, must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scanDialogClosedByBackTakesNoMoreScans() throws Exception {
        LocatorManagementActivity screen = lookUpScreen();
        done(screen.findViewById(R.id.input), "A01-01-01");
        LocatorActivity locator = AppFlow.next(LocatorActivity.class);
        locator.findViewById(R.id.btn_add_sku).performClick();
        dialog(ScanDialog.class).onBackPressed();
        // Closing the ScanDialog with back must leave no scan receiver.
        assertTrue(AppFlow.idleUntil(() -> AppFlow.scanReceivers() == 0));
        row(locator, R.id.locator_sku_list, 0).findViewById(R.id.sku_list_item_info).performClick();
        SkuLocatorDetailActivity part = AppFlow.next(SkuLocatorDetailActivity.class);
        part.findViewById(R.id.btn_add_locator).performClick();
        // The same holds for the ScanDialog opened on the part screen.
        dialog(ScanDialog.class).onBackPressed();
        assertTrue(AppFlow.idleUntil(() -> AppFlow.scanReceivers() == 0));
    }
}
