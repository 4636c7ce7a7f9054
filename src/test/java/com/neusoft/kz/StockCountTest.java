/*
 * Tests the stock count screens. From a count header, zheng_p opens one of four count screens,
 * depending on the order and on which header was used. Scans raise counts or error dialogs, which
 * answer reads and dismisses. update_ syncs the counted lines, and the blind counts first ask for
 * a location. History and info screens show what was synced. rows waits for pending UI work before
 * reading a list, so asserts see the latest state.
 */
package com.neusoft.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.kz.activity.HistoryListActivity;
import com.neusoft.kz.activity.PandianActivity;
import com.neusoft.kz.activity.PandianInfoActivity;
import com.neusoft.kz.activity.PandianPhActivity;
import com.neusoft.kz.activity.PandianPhSeActivity;
import com.neusoft.kz.activity.PandianSeActivity;
import com.neusoft.kz.activity.PandianZpActivity;
import com.neusoft.kz.activity.PandianZpPhActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The stock count screens, from the start through the count header. */
@RunWith(RobolectricTestRunner.class)
public class StockCountTest {
    /**
     * A four-field QR code whose brand differs from part 100001's own brand. Both screens that get
     * it refuse it with the same message.
     */
    private static final String BRAND_MISMATCH = "机油滤清器 曼牌 100001 JH0001";

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    @Test
    public void countAgainstOrderSyncsCountedLinesAndFinishes() throws Exception {
        // A count against an order lists every order line from the start, each with 0 counted.
        PandianActivity pd = AppFlow.openWork("KZ01", PandianZpActivity.class, R.id.zheng_p,
                PandianActivity.class);
        assertEquals("JH0001 | 机油滤清器 | A01-01-01 | 0 | JH0002 | 空气滤清器 | A01-01-02 | 0 | "
                + "JH0003 | 前刹车片 | A01-02-01 | 0 | ", rows(pd));
        AppFlow.scan("6901000100011");
        // The scanned row is highlighted with orage_color. The cast assumes the row background is
        // a ColorDrawable.
        assertEquals(pd.getColor(R.color.orage_color),
                ((ColorDrawable) list(pd).getChildAt(0).getBackground()).getColor());
        // Both bad scans open a dialog and leave the counts unchanged.
        AppFlow.scan(BRAND_MISMATCH);
        assertEquals("康众编码为：100001的品牌与二维码中的品牌不一致！", answer(AlertDialog.BUTTON_POSITIVE));
        // This barcode belongs to a part that is not in KZ01.
        AppFlow.scan("6901000100066");
        assertEquals("拣货码JH0006（正时皮带）不在此单中！", answer(AlertDialog.BUTTON_POSITIVE));
        ((TextView) list(pd).getChildAt(1).findViewById(R.id._snum)).setText("4");
        // A count typed into row 1 is synced along with the scanned count.
        pd.findViewById(R.id.update_).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppFlow.idleUntil(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast())));
        // After the sync the screen shows 0 on every line again; the synced counts appear in the
        // info screen.
        assertEquals("JH0001 | 机油滤清器 | A01-01-01 | 0 | JH0002 | 空气滤清器 | A01-01-02 | 0 | "
                + "JH0003 | 前刹车片 | A01-02-01 | 0 | ", rows(pd));
        shadowOf(pd).clickMenuItem(R.id.menu_next);
        PandianInfoActivity info = AppFlow.next(PandianInfoActivity.class);
        // The info list fills after a load, so wait until it has rows.
        assertTrue(AppFlow.idleUntil(() -> !rows(info, R.id.listView).isEmpty()));
        assertEquals("JH0001 | 机油滤清器 | 1 | JH0002 | 空气滤清器 | 4 | ", rows(info, R.id.listView));
        // The count screen is still open behind the info screen, and its ok_ finishes the count.
        pd.findViewById(R.id.ok_).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppFlow.idleUntil(pd::isFinishing));
    }

    @Test
    public void countSyncKeepsScansMadeWhileItIsSent() throws Exception {
        PandianActivity pd = AppFlow.openWork("KZ01", PandianZpActivity.class, R.id.zheng_p,
                PandianActivity.class);
        AppFlow.scan("6901000100011");
        // The positive press sends the sync; the scan queued next arrives while the sync is still
        // in flight.
        pd.findViewById(R.id.update_).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.queueScan("6901000100011");
        assertTrue(AppFlow.idleUntil(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast())));
        // The line sent by the sync is cleared, but the scan made during sending is kept as 1 on
        // JH0001.
        assertEquals("JH0001 | 机油滤清器 | A01-01-01 | 1 | JH0002 | 空气滤清器 | A01-01-02 | 0 | "
                + "JH0003 | 前刹车片 | A01-02-01 | 0 | ", rows(pd));
    }

    @Test
    public void blindCountSyncsWithScannedLocation() throws Exception {
        PandianSeActivity se = AppFlow.openWork("KZ02", PandianZpActivity.class, R.id.zheng_p,
                PandianSeActivity.class);
        // A blind count starts empty and adds a row for each new part scanned.
        assertEquals("", rows(se));
        AppFlow.scan("6901000100011");
        AppFlow.scan("6901000100028");
        AppFlow.scan("6901000100011");
        // Two scans of one part and one of another give counts 2 and 1.
        assertEquals("JH0001 | 机油滤清器 | 2 | JH0002 | 空气滤清器 | 1 | ", rows(se));
        AppFlow.scan("6901000100059");
        // This part is refused as already confirmed, and no row is added.
        assertEquals("此商品已经被确认！", answer(AlertDialog.BUTTON_POSITIVE));
        se.findViewById(R.id.update_).performClick();
        AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
        // With the sync dialog open, a scan fills its location field instead of counting a part.
        AppFlow.scan("A01-01-01");
        assertEquals("A01-01-01", location(sync).getText().toString());
        sync.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppFlow.idleUntil(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast())));
        // The synced rows are removed from the screen.
        assertEquals("", rows(se));
        shadowOf(se).clickMenuItem(R.id.menu_next1);
        HistoryListActivity history = AppFlow.next(HistoryListActivity.class);
        // The last history row ends with the location, then 2 lines and 3 pieces (2 + 1).
        assertTrue(AppFlow.idleUntil(() -> rows(history, R.id.listView).endsWith("A01-01-01 | 2 | 3 | ")));
        ListView batches = (ListView) history.findViewById(R.id.listView);
        // Clicking a batch in the history opens its detail lines.
        batches.performItemClick(batches.getChildAt(0), 0, 0);
        PandianInfoActivity info = AppFlow.next(PandianInfoActivity.class);
        assertTrue(AppFlow.idleUntil(() -> !rows(info, R.id.listView).isEmpty()));
        assertEquals("JH0001 | 机油滤清器 | 2 | JH0002 | 空气滤清器 | 1 | ", rows(info, R.id.listView));
    }

    @Test
    public void blindCountLocationMustFitFormatAndLength() throws Exception {
        PandianSeActivity se = AppFlow.openWork("KZ02", PandianZpActivity.class, R.id.zheng_p,
                PandianSeActivity.class);
        AppFlow.scan("6901000100011");
        se.findViewById(R.id.update_).performClick();
        AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
        // A location in the wrong format is refused with a dialog, and the field stays empty.
        AppFlow.scan("A1-01-01");
        assertEquals(se.getString(R.string.hint_locator_format_error), answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals("", location(sync).getText().toString());
        // A location with a fourth segment is too long. It is typed, because a scan of it would be
        // checked against the format first.
        location(sync).setText("A01-01-01-01");
        sync.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idleUntil(() -> true);
        // The dialog stays open and shows the length error on the field.
        assertEquals("仓位长度过长！", location(sync).getError().toString());
        // A refused sync leaves the counted rows in place.
        assertEquals("JH0001 | 机油滤清器 | 1 | ", rows(se));
        // The negative button closes the dialog without syncing.
        sync.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFlow.idleUntil(() -> true);
        assertFalse(sync.isShowing());
    }

    @Test
    public void phCountRefusesBrandMismatchAndThreeFieldQr() throws Exception {
        PandianPhActivity ph = AppFlow.openWork("KZ15", PandianZpPhActivity.class, R.id.zheng_p,
                PandianPhActivity.class);
        // The ph count refuses the brand mismatch the same way as the count against an order.
        AppFlow.scan(BRAND_MISMATCH);
        assertEquals("康众编码为：100001的品牌与二维码中的品牌不一致！", answer(AlertDialog.BUTTON_POSITIVE));
        // A three-field QR code, without the pick code, is refused with nor_sp.
        AppFlow.scan("机油滤清器 博世 100001");
        assertEquals(ph.getString(R.string.nor_sp), answer(AlertDialog.BUTTON_POSITIVE));
        // Both scans were refused, so there is nothing to sync and only a toast appears.
        ph.findViewById(R.id.update_).performClick();
        assertEquals("没有需要同步的数据", ShadowToast.getTextOfLatestToast());
        // The count can be finished with no lines synced.
        ph.findViewById(R.id.ok_).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppFlow.idleUntil(ph::isFinishing));
    }

    @Test
    public void blindCountRefusesThreeFieldQr() throws Exception {
        PandianSeActivity se = AppFlow.openWork("KZ02", PandianZpActivity.class, R.id.zheng_p,
                PandianSeActivity.class);
        // The blind count also refuses a three-field code, and no row is added.
        AppFlow.scan("机油滤清器 博世 100001");
        assertEquals(se.getString(R.string.nor_sp), answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals("", rows(se));
    }

    @Test
    public void phBlindCountSyncsWithTypedLocation() throws Exception {
        PandianPhSeActivity se = AppFlow.openWork("KZ16", PandianZpPhActivity.class, R.id.zheng_p,
                PandianPhSeActivity.class);
        // For KZ16 this part is refused as already confirmed.
        AppFlow.scan("6901000100042");
        assertEquals("此商品已经被确认！", answer(AlertDialog.BUTTON_POSITIVE));
        // A four-field QR code is counted like a barcode.
        AppFlow.scan("机油滤清器 博世 100001 JH0001");
        assertEquals("JH0001 | 机油滤清器 | 1 | ", rows(se));
        se.findViewById(R.id.update_).performClick();
        AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
        // A typed location is enough here; no scan is needed.
        location(sync).setText("C01");
        sync.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppFlow.idleUntil(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", rows(se));
    }

    @Test
    public void phBlindCountSyncKeepsScansMadeWhileItIsSent() throws Exception {
        PandianPhSeActivity se = AppFlow.openWork("KZ16", PandianZpPhActivity.class, R.id.zheng_p,
                PandianPhSeActivity.class);
        AppFlow.scan("机油滤清器 博世 100001 JH0001");
        se.findViewById(R.id.update_).performClick();
        AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
        location(sync).setText("C01");
        sync.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both scans are queued while the sync is sent.
        AppFlow.queueScan("机油滤清器 博世 100001 JH0001");
        AppFlow.queueScan("6901000100028");
        assertTrue(AppFlow.idleUntil(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast())));
        // The synced JH0001 line is cleared, and the two scans made meanwhile leave one piece each
        // on JH0001 and JH0002.
        assertEquals("JH0001 | 机油滤清器 | 1 | JH0002 | 空气滤清器 | 1 | ", rows(se));
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.addView);
    }

    private static String rows(Activity a) {
        return rows(a, R.id.addView);
    }

    private static String rows(Activity a, int listId) {
        // Waits first, so a list update still pending from the last scan or sync is drawn before
        // the text is read.
        AppFlow.idleUntil(() -> true);
        return AppFlow.texts(a.findViewById(listId));
    }

    private static TextView location(AlertDialog dialog) {
        return (TextView) dialog.findViewById(R.id.dialog_edt);
    }

    /** The latest dialog's message, after pressing the given button. */
    private static String answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the press, which closes the dialog. String.valueOf gives
        // "null" when the dialog has no message.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        // Each caller names the button, though every call in this class presses the positive one.
        dialog.getButton(button).performClick();
        AppFlow.idleUntil(() -> true);
        return message;
    }
}
