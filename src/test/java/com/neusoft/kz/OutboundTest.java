/*
 * Tests three outbound screens, each reached through a CheckInfoActivity header whose ok_ opens
 * the work screen. Scans pick lines and bad scans raise error dialogs. update_ opens a sync dialog
 * whose 同步 sends the picked lines and reloads an empty list, and ok_ starts a chain of finish
 * dialogs. Dialogs are told apart by identity: latest is the newest AlertDialog, after waits until
 * a different one is newest, and refused scans a code and closes the error dialog it causes.
 * Further tests pause and resume a screen while its sync dialog is open, and call
 * DialogRemarkAdapter directly without a screen.
 */
package com.neusoft.kz;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.neusoft.kz.activity.CheckInfoActivity;
import com.neusoft.kz.activity.ChukuActivity;
import com.neusoft.kz.activity.HistoryListActivity;
import com.neusoft.kz.activity.PhChukuActivity;
import com.neusoft.kz.activity.XsChukuActivity;
import com.neusoft.kz.adapter.DialogRemarkAdapter;
import com.neusoft.kz.bean.ProductBean;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Outbound screens: Chuku (flag 6), PhChuku (13), XsChuku (9), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OutboundTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset app, so dialogs, toasts and order state do not carry over
        // between tests.
        AppFlow.reset();
    }

    private static <T extends Activity> T open(String orderId, Class<T> screen) throws Exception {
        // Goes through the CheckInfoActivity header and presses its ok_ to reach the given work
        // screen.
        return AppFlow.openWork(orderId, CheckInfoActivity.class, R.id.ok_, screen);
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(AlertDialog d, int which) {
        // The press only queues the dialog's follow-up work; the wait after it lets that work run
        // before the caller checks results.
        d.getButton(which).performClick();
        AppFlow.idleUntil(() -> true);
    }

    /** Waits for the app's next dialog after old. */
    private static AlertDialog after(AlertDialog old) {
        // Dialogs are compared by identity, so a second dialog with the same message still counts
        // as new.
        AppFlow.idleUntil(() -> latest() != old);
        // If the wait ends without a new dialog, this assertion fails instead of returning the old
        // dialog.
        assertNotSame(old, latest());
        return latest();
    }

    private static void awaitToast(String text) {
        AppFlow.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Scans a code that must be refused; returns the error dialog's message and closes it. */
    private static String refused(String code) {
        // Captured before the scan, so the error dialog is recognised only if it differs from
        // whatever dialog was already newest.
        AlertDialog before = latest();
        AppFlow.scan(code);
        AlertDialog d = after(before);
        String message = shadowOf(d).getMessage().toString();
        // Closing the error dialog keeps it from being mistaken for the next dialog.
        click(d, BUTTON_POSITIVE);
        return message;
    }

    private static void scan(String code, int times) {
        for (int i = 0; i < times; i++) {
            AppFlow.scan(code);
        }
    }

    /** update_, then 同步 in its dialog (after typing the box number, if any). */
    private static void sync(Activity a, String box) {
        a.findViewById(R.id.update_).performClick();
        // Only screens whose sync dialog asks for a box number get one; XsChuku is synced with
        // null.
        if (box != null) {
            ((EditText) latest().findViewById(R.id.dialog_edt)).setText(box);
        }
        synced(a, latest());
    }

    /** Presses 同步 and waits for the reload, which empties the shown list. */
    private static void synced(Activity a, AlertDialog d) {
        click(d, BUTTON_POSITIVE);
        awaitToast("同步成功，正在获取最新数据！");
        ListView list = a.findViewById(R.id.addView);
        // An empty list shows that the reload after the sync has finished. The result is asserted
        // because idleUntil can give up.
        assertTrue(AppFlow.idleUntil(() -> list.getCount() == 0));
    }

    @Test
    public void chukuPicksByCodeAndSyncsUnderABoxNumber() throws Exception {
        ChukuActivity chuku = open("KZ06", ChukuActivity.class);
        // A barcode and a four-field QR code for the same part add to one line, so the JH0001 row
        // reads 2 and 2.
        AppFlow.scan("6901000100011");
        AppFlow.scan("机油滤清器 博世 100001 JH0001");
        assertEquals("JH0001 | 机油滤清器 | 2 | 2 | ", AppFlow.texts(chuku.findViewById(R.id.addView)));
        // s_num counts lines rather than pieces: two scans of one part give 1, and a second part
        // in the next test gives 2.
        assertEquals("1", text(chuku, R.id.s_num));
        // A further scan of the same part goes over the planned quantity and is refused.
        assertEquals("拣货码为：JH0001实际数量超出应出数量！", refused("6901000100012"));
        // This QR names a brand that differs from the part's own brand.
        assertEquals("示例编码为：100002的品牌与二维码中的品牌不一致！", refused("空气滤清器 曼牌 100002 JH0002"));
        // A QR code with only three fields, without the pick code, is refused with nor_sp.
        assertEquals(chuku.getString(R.string.nor_sp), refused("机油滤清器 博世 100001"));
        // A barcode that matches no part is refused with bar_code_san_not_support.
        assertEquals(chuku.getString(R.string.bar_code_san_not_support), refused("6901000100999"));

        chuku.findViewById(R.id.update_).performClick();
        AlertDialog box = latest();
        EditText number = box.findViewById(R.id.dialog_edt);
        // Both a blank box number and one of 21 characters are rejected, and the dialog stays open
        // each time.
        for (String wrong : new String[] {" ", "123456789012345678901"}) {
            number.setText(wrong);
            click(box, BUTTON_POSITIVE);
            assertTrue(box.isShowing());
        }
        // The 21-character value is the last tried, so its error is the one left on the field.
        assertEquals("仓位长度过长！", number.getError().toString());
        // A valid box number lets the sync go through, and the history screen then lists it.
        number.setText("XA-20240301-01");
        synced(chuku, box);
        shadowOf(chuku).clickMenuItem(R.id.menu_next1);
        ListView history = AppFlow.next(HistoryListActivity.class).findViewById(R.id.listView);
        assertTrue(AppFlow.idleUntil(() -> AppFlow.texts(history).contains("XA-20240301-01")));
    }

    @Test
    public void chukuFinishNeedsACancelReasonForEachShortLine() throws Exception {
        ChukuActivity chuku = open("KZ06", ChukuActivity.class);
        AppFlow.scan("6901000100011");
        // This barcode belongs to part 100009. The screen offers to book it as 100008 instead, and
        // accepting adds a second line.
        AppFlow.scan("6901000100097");
        AlertDialog replace = latest();
        assertEquals("扫描编码100009是否替换为100008", shadowOf(replace).getMessage().toString());
        click(replace, BUTTON_POSITIVE);
        assertEquals("2", text(chuku, R.id.s_num));
        // The picked lines are synced first so the finish chain works on sent data.
        sync(chuku, "B1");

        // The sync dialog is kept so after can tell the finish warning apart from it.
        AlertDialog box = latest();
        chuku.findViewById(R.id.ok_).performClick();
        AlertDialog warning = after(box);
        // The warning lists each line with its quantity: JH0001 shows 1 and JH0002 shows 0, both
        // below plan.
        assertEquals("JH0001 | 机油滤清器 | 1 | JH0002 | 空气滤清器 | 0 | ",
                AppFlow.texts(warning.findViewById(R.id.addView)));
        click(warning, BUTTON_POSITIVE);
        AlertDialog anyway = after(warning);
        assertEquals("实际出库数与计划数不一致\n是否仍进行出库确认?", shadowOf(anyway).getMessage().toString());
        click(anyway, BUTTON_POSITIVE);

        // Accepting the short finish opens a dialog that asks for a cancel reason for each line.
        AlertDialog reasons = latest();
        // A reason is set on the first line only, so the second line still lacks one and
        // confirming is refused with a toast.
        ListView lines = reasons.findViewById(R.id.addView);
        ((Spinner) lines.getChildAt(0).findViewById(R.id.sp_single)).setSelection(1);
        AppFlow.idleUntil(() -> true);
        click(reasons, BUTTON_POSITIVE);
        assertEquals("请选择消单原因！", ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.isShowing());
        // rb2 switches to one reason for all lines. Entry 3 of spinner_more gives both lines the
        // same reason, as the final toast shows for parts 100001 and 100002.
        reasons.findViewById(R.id.rb2).performClick();
        ((Spinner) reasons.findViewById(R.id.spinner_more)).setSelection(3);
        AppFlow.idleUntil(() -> true);
        click(reasons, BUTTON_POSITIVE);
        // The toast sums up two kinds and two pieces, then lists each part's reason.
        awaitToast("出库确认成功！共2种2件；100001 客户取消；100002 客户取消");
        assertTrue(chuku.isFinishing());
    }

    @Test
    public void phChukuEndsTheWorkThenConfirmsTheStockOut() throws Exception {
        PhChukuActivity ph = open("KZ13", PhChukuActivity.class);
        // Two scans of one code and four of another give two lines, so s_num is 2.
        scan("6901000100011", 2);
        scan("6901000100042", 4);
        assertEquals("2", text(ph, R.id.s_num));
        assertEquals(ph.getString(R.string.nor_sp), refused("火花塞 NGK 100004"));
        // A double tap on 同步 sends the same submitFlag twice; the repeat is answered "10".
        ShadowToast.reset();
        // ShadowToast.reset beforehand makes the count cover only these two presses.
        ph.findViewById(R.id.update_).performClick();
        latest().getButton(BUTTON_POSITIVE).performClick();
        latest().getButton(BUTTON_POSITIVE).performClick();
        AppFlow.idleUntil(() -> ShadowToast.shownToastCount() >= 2);
        // Exactly two toasts are expected, and neither says the order is already finished.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowToast.showedToast("此单已经完结的铺货单，不可进行出库!"));

        AlertDialog synced = latest();
        // sync left its dialog newest, so the finish prompt is found as the next dialog after it.
        ph.findViewById(R.id.ok_).performClick();
        AlertDialog finish = after(synced);
        assertEquals("是否进行出库确认！", shadowOf(finish).getMessage().toString());
        // Here the negative button is not a plain cancel: it ends the work with a toast and closes
        // the screen while the order stays open.
        click(finish, BUTTON_NEGATIVE);
        awaitToast("工作结束!！");
        assertTrue(ph.isFinishing());

        // The order can still be opened after the work has ended, and this time the positive
        // button confirms the stock-out.
        PhChukuActivity again = open("KZ13", PhChukuActivity.class);
        AlertDialog opened = latest();
        again.findViewById(R.id.ok_).performClick();
        click(after(opened), BUTTON_POSITIVE);
        awaitToast("出库确认成功！");
        assertTrue(again.isFinishing());
    }

    @Test
    public void xsFinishListShowsTheSaleAmount() throws Exception {
        XsChukuActivity xs = open("KZ09", XsChukuActivity.class);
        AppFlow.scan("6901000100028");
        AppFlow.scan("6901000100059");
        assertEquals("2", text(xs, R.id.s_num));
        assertEquals(xs.getString(R.string.nor_sp), refused("雨刮片 博世 100005"));
        // XsChuku's sync takes no box number.
        sync(xs, null);

        AlertDialog before = latest();
        xs.findViewById(R.id.ok_).performClick();
        AlertDialog warning = after(before);
        // Each row shows two quantities. JH0008 was never scanned, so it shows 0 against 1.
        assertEquals("JH0002 | 空气滤清器 | 1 | 2 | JH0005 | 雨刮片 | 1 | 4 | JH0008 | 空调滤清器 | 0 | 1 | ",
                AppFlow.texts(warning.findViewById(R.id.addView)));
        click(warning, BUTTON_POSITIVE);
        AlertDialog confirm = after(warning);
        assertEquals("是否对此单进行出库确认！", shadowOf(confirm).getMessage().toString());
        click(confirm, BUTTON_POSITIVE);
        // The two scanned parts give two kinds and two pieces.
        awaitToast("出库确认成功！共2种2件");
        assertTrue(xs.isFinishing());
    }

    /**
     * The screen pauses (screen off) and resumes while its sync dialog holds the scan receiver
     * off; closing the dialog then leaves exactly one receiver.
     */
    private static void pauseInSyncDialog(Activity a, String code) {
        // A scan first gives the sync dialog something to send.
        AppFlow.scan(code);
        a.findViewById(R.id.update_).performClick();
        AlertDialog d = latest();
        // Pausing and resuming while the dialog is open could otherwise leave the scan receiver
        // doubled or missing once the dialog closes.
        AppFlow.pauseAndResume(a);
        click(d, BUTTON_NEGATIVE);
        // After the dialog is closed, exactly one receiver must be registered.
        assertEquals(1, AppFlow.scanReceivers());
    }

    @Test
    public void chukuPausesWithTheSyncDialogOpen() throws Exception {
        // Each screen is given a code for a part in its own order, so the scan is accepted before
        // the dialog opens.
        pauseInSyncDialog(open("KZ06", ChukuActivity.class), "6901000100011");
    }

    @Test
    public void phChukuPausesWithTheSyncDialogOpen() throws Exception {
        pauseInSyncDialog(open("KZ13", PhChukuActivity.class), "6901000100011");
    }

    @Test
    public void xsChukuPausesWithTheSyncDialogOpen() throws Exception {
        pauseInSyncDialog(open("KZ09", XsChukuActivity.class), "6901000100028");
    }

    private static ArrayList<ProductBean> beans(int n) {
        // Returns n ProductBeans built with the no-argument constructor.
        ArrayList<ProductBean> list = new ArrayList<ProductBean>();
        for (int i = 0; i < n; i++) {
            list.add(new ProductBean());
        }
        return list;
    }

    @Test
    public void remarkAdapterDrawsTheRowsOfASetList() {
        // This constructor takes no list; the rows come from setData.
        DialogRemarkAdapter adapter = new DialogRemarkAdapter(AppFlow.app());
        adapter.setData(beans(2));
        // Row 1's spinner starts at position 0, with no reason chosen.
        Spinner remark = adapter.getView(1, null, new FrameLayout(AppFlow.app())).findViewById(R.id.sp_single);
        assertEquals(0, remark.getSelectedItemPosition());
    }

    @Test
    public void oneRemarkForAllReachesTheBeansOfUndrawnRows() {
        ArrayList<ProductBean> list = beans(3);
        // No row has been drawn, yet index 3 still sets the reason on all three beans. It is the
        // same index as spinner_more's entry 3 in the finish test, which gave the same reason
        // text.
        new DialogRemarkAdapter(AppFlow.app(), list).setSingleRemark(3);
        for (ProductBean pb : list) {
            assertEquals("客户取消", pb.getRemark());
        }
    }
}
