/*
 * Robolectric tests that walk A orders from login through the order lookup, the header screen, the
 * scanning screen and the finish dialogs against a seeded local server. The helpers read row
 * counts, wait for the next alert dialog, confirm a dialog after checking its message, and wait
 * for a toast. Each wait keeps running the main looper so that server replies can arrive.
 */
package com.neusoft.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.kz.activity.MainHomeActivity;
import com.neusoft.kz.activity.aliactivity.ACheckInfoActivity;
import com.neusoft.kz.activity.aliactivity.APandianInfoActivity;
import com.neusoft.kz.activity.aliactivity.ARuChukuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** "A" orders: MainHome's lookup, ACheckInfo, ARuChuku, APandianInfo on the fixed host names. */
@RunWith(RobolectricTestRunner.class)
public class AOrderTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with fresh server data and cleared app singletons, so counts synced in
        // one test never reach another.
        AppFlow.reset();
    }

    private static ARuChukuActivity work(String orderId) throws Exception {
        // Pressing ok_ on the header screen opens the order's operation screen.
        return AppFlow.openWork(orderId, ACheckInfoActivity.class, R.id.ok_, ARuChukuActivity.class);
    }

    /** The counted amount shown in the order's row i. */
    private static String count(ARuChukuActivity a, int i) {
        // getChildAt counts only rows the ListView has laid out, so i must be a row that is on
        // screen.
        return ((TextView) ((ListView) a.findViewById(R.id.addView)).getChildAt(i)
                .findViewById(R.id._snum)).getText().toString();
    }

    /** Waits for a new alert dialog (after the one given) and returns it. */
    private static AlertDialog dialogAfter(AlertDialog before) {
        // Passing null waits for any showing dialog; passing the previous dialog skips it, for
        // when one confirmation leads straight to the next.
        AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog confirm(AlertDialog dialog, String message) {
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returned so the caller can pass it to dialogAfter and wait for the dialog that follows.
        return dialog;
    }

    private static void toast(String text) {
        // Fails, with the expected text as the message, when no toast with that text appears in
        // time.
        assertTrue(text, AppFlow.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void lookUpShowsInboundHeaderAndCancelReleasesAndCloses() throws Exception {
        ACheckInfoActivity header = AppFlow.openOrder("A10001", ACheckInfoActivity.class);
        assertTrue(AppFlow.texts(header.findViewById(android.R.id.content)).contains(
                "入库单号: | A10001 | 发货方 | 博世汽配供应商 | 入库仓 | 一号仓库 | 2 | 5 | 张伟 | 采购入库"));
        header.findViewById(R.id.cancel_).performClick();
        assertTrue(AppFlow.idleUntil(header::isFinishing));
    }

    @Test
    public void scansCountRowsRowTakesLocationAndSyncResets() throws Exception {
        ARuChukuActivity a = work("A10001");
        // The label of the count column follows the order's direction: 实入 here, 实出 for A20001.
        assertEquals("实入", ((TextView) a.findViewById(R.id.tv_label4)).getText().toString());
        AppFlow.scan("6901000100011");
        assertTrue(AppFlow.idleUntil(() -> count(a, 0).equals("1")));
        // A scanned text line, not only a barcode, adds one to a row; here it lands on row 1.
        AppFlow.scan("空气滤清器 马勒 100002 JH0002");
        assertTrue(AppFlow.idleUntil(() -> count(a, 1).equals("1")));
        ((ListView) a.findViewById(R.id.addView)).getChildAt(0).performClick();
        // Tapping row 0 has opened an alert with a text field; the location typed into it then
        // shows in the list.
        AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) where.findViewById(R.id.dialog_edt)).setText("A01-01-02");
        where.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppFlow.idleUntil(() -> AppFlow.texts(a.findViewById(R.id.addView)).contains("A01-01-02")));
        a.findViewById(R.id.update_).performClick();
        toast("同步成功");
        // After a successful sync, both displayed counts go back to 0.
        assertTrue(AppFlow.idleUntil(() -> count(a, 0).equals("0") && count(a, 1).equals("0")));
    }

    @Test
    public void typedCountOverPlanWarnsAndIsCapped() throws Exception {
        ARuChukuActivity a = work("A10001");
        // Only waits for the list to load; the result is not asserted.
        AppFlow.idleUntil(() -> count(a, 0).equals("0"));
        ((TextView) ((ListView) a.findViewById(R.id.addView)).getChildAt(0).findViewById(R.id._snum)).setText("5");
        // Row 0's plan is 3, so typing 5 raises the warning and the count is set back to 3.
        confirm(dialogAfter(null), "拣货码为:JH0001实际数量超出应入数量!");
        assertTrue(AppFlow.idleUntil(() -> count(a, 0).equals("3")));
    }

    @Test
    public void partNotInOrderIsRefused() throws Exception {
        ARuChukuActivity a = work("A10001");
        AppFlow.scan("6901000100073");
        toast("该预单没有该商品！");
        assertEquals("0", count(a, 0));
    }

    @Test
    public void finishWithoutDifferencesBooksAndReturnsHome() throws Exception {
        ARuChukuActivity a = work("A20001");
        assertEquals("实出", ((TextView) a.findViewById(R.id.tv_label4)).getText().toString());
        // Waits until the second row is shown before typing into both rows.
        AppFlow.idleUntil(() -> count(a, 1).equals("0"));
        ListView list = a.findViewById(R.id.addView);
        ((TextView) list.getChildAt(0).findViewById(R.id._snum)).setText("4");
        ((TextView) list.getChildAt(1).findViewById(R.id._snum)).setText("1");
        a.findViewById(R.id.update_).performClick();
        toast("同步成功");
        a.findViewById(R.id.ok_).performClick();
        // With counts typed to match the plan there is no difference dialog, so the end
        // confirmation leads straight to the 出库 question.
        AlertDialog end = confirm(dialogAfter(null), "是否确认工作结束？");
        confirm(dialogAfter(end), "是否对此单进行确认出库?");
        MainHomeActivity home = AppFlow.next(MainHomeActivity.class);
        AppFlow.type(home, R.id.input, "A20001");
        home.findViewById(R.id.ok_).performClick();
        // Opening the booked order again is refused with a completed message, which shows the
        // confirmation reached the server.
        toast("单据A20001已完成！");
    }

    @Test
    public void finishWithDifferencesListsThemThenConfirms() throws Exception {
        ARuChukuActivity a = work("A10001");
        AppFlow.scan("6901000100011");
        assertTrue(AppFlow.idleUntil(() -> count(a, 0).equals("1")));
        a.findViewById(R.id.update_).performClick();
        toast("同步成功");
        a.findViewById(R.id.ok_).performClick();
        AlertDialog end = confirm(dialogAfter(null), "是否确认工作结束？");
        AlertDialog diff = dialogAfter(end);
        // Each difference is counted minus planned: JH0001 synced 1 against 3 gives -2, and JH0002
        // counted 0 against 2 gives -2. Resetting the displayed counts after the sync does not
        // drop the synced 1.
        assertEquals("JH0001 | 机油滤清器 | -2 | JH0002 | 空气滤清器 | -2 | ",
                AppFlow.texts(diff.findViewById(R.id.addView)));
        diff.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm(dialogAfter(diff), "是否对此单进行确认入库?");
        AppFlow.next(MainHomeActivity.class);
    }

    @Test
    public void detailListsCountedLines() throws Exception {
        ARuChukuActivity a = work("A10001");
        AppFlow.scan("6901000100011");
        assertTrue(AppFlow.idleUntil(() -> count(a, 0).equals("1")));
        a.findViewById(R.id.update_).performClick();
        toast("同步成功");
        shadowOf(a).clickMenuItem(R.id.menu_summary);
        APandianInfoActivity detail = AppFlow.next(APandianInfoActivity.class);
        View list = detail.findViewById(R.id.listView);
        // Only lines with a synced count are listed, so JH0002, still at 0, does not appear.
        assertTrue(AppFlow.idleUntil(() -> AppFlow.texts(list).equals("JH0001 | 机油滤清器 | 1 | ")));
    }
}
