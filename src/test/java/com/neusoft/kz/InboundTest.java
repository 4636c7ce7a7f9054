/*
 * Runs the inbound screens end to end under Robolectric: each test opens an order through AppFlow,
 * feeds scans or typed values, and checks row texts, the highlight colour, the s_num field,
 * dialogs and toasts. The helpers at the bottom all act on ShadowAlertDialog's latest dialog, so a
 * test must read or press a dialog before the next one opens. Presses idle the main looper at
 * once, and waits for server replies and redraws go through AppFlow.idleUntil wrapped in an
 * assertion. Most test names give the order each screen needs: count, sync, then finish and
 * confirm. The pause tests check that a screen resumed under an open dialog ends with one scan
 * receiver after that dialog closes.
 */
package com.neusoft.kz;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.kz.activity.CheckInfoActivity;
import com.neusoft.kz.activity.HistoryListActivity;
import com.neusoft.kz.activity.PandianInfoActivity;
import com.neusoft.kz.activity.PhRukuActivity;
import com.neusoft.kz.activity.RukuActivity;
import com.neusoft.kz.activity.SjRukuActivity;
import com.neusoft.kz.activity.WcRukuActivity;
import com.neusoft.kz.activity.WcRukuInfoActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The inbound screens Ruku, PhRuku, SjRuku, WcRuku, and the history and detail screens. */
@RunWith(RobolectricTestRunner.class)
public class InboundTest {
    /**
     * Bar codes named after the part each one counts on in the row texts below.
     */
    static final String OIL_FILTER = "6901000100011", SPARK_PLUG = "6901000100042";
    /**
     * A QR text of only three space-separated fields; every inbound screen tested here refuses it
     * with the nor_sp string.
     */
    static final String THREE_FIELDS = "机油滤清器 博世 100001";

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    @Test
    public void rukuCountsByBarCodeQrAndSubstituteHighlightingTheShownRow() throws Exception {
        // KZ05 through CheckInfoActivity is the plain Ruku order shared by most tests.
        RukuActivity a = ruku();
        AppFlow.scan(SPARK_PLUG); // 100004 has no position: asked for first
        assertEquals("输入仓位", title());
        ((TextView) dialog().findViewById(R.id.dialog_edt)).setText("A01-01-03");
        press();
        // Row columns as the asserts use them: picking code, name, position, amount still to
        // count, amount counted.
        assertEquals("JH0004 | 火花塞 | A01-01-03 | 2 | 1 | ", row(a, 0));
        // lit compares the row background with orage_color; only the last counted row carries it.
        assertTrue(lit(a, 0));
        AppFlow.scan("机油滤清器 博世 100001 JH0001");
        // This bar code also counts on the JH0001 line, so the QR scan plus this scan give 2
        // counted of 3.
        AppFlow.scan("6901000100012");
        assertEquals("JH0001 | 机油滤清器 | A01-01-01 | 3 | 2 | ", row(a, 1));
        assertTrue(lit(a, 1) && !lit(a, 0));
        AppFlow.scan("6901000100097"); // 100009, the old code of 100008
        assertEquals("扫描编码100009是否替换为100008", message());
        press();
        assertEquals("JH0008 | 空调滤清器 | A01-03-01 | 2 | 1 | ", row(a, 2));
        // s_num counts counted lines, not pieces: three rows hold 1 + 2 + 1 = 4 pieces but it
        // shows 3.
        assertEquals("3", text(a, R.id.s_num));
    }

    @Test
    public void rukuRefusesUnknownCodesOverCountBrandMismatchAndThreeFieldQr() throws Exception {
        RukuActivity a = ruku();
        // Each refused call checks that a new dialog appeared with exactly this message, then
        // closes it.
        refused("6901000100073", "拣货码JH0007（冷却液）不在此单中！");
        refused("6900000000000", a.getString(R.string.bar_code_san_not_support));
        refused(THREE_FIELDS, a.getString(R.string.nor_sp));
        refused("机油滤清器 曼牌 100001 JH0001", "康众编码为：100001的品牌与二维码中的品牌不一致！");
        // Three scans fill the plan of 3 exactly; the fourth below is refused and the row stays at
        // 3 counted.
        scan(OIL_FILTER, 3);
        refused(OIL_FILTER, "拣货码为：JH0001实际数量超出应入数量！");
        assertEquals("JH0001 | 机油滤清器 | A01-01-01 | 3 | 3 | ", row(a, 0));
    }

    @Test
    public void rukuSyncSendsTheCountsAndReloadsWhatIsStillToCount() throws Exception {
        RukuActivity a = ruku();
        scan(OIL_FILTER, 2);
        // The Ruku screen asks this question before syncing; sync waits until s_num drops to 0
        // after the reload.
        sync(a, "确认同步？");
        assertEquals("同步成功，正在获取最新数据！", ShadowToast.getTextOfLatestToast());
        AppFlow.scan(OIL_FILTER);
        // Worked numbers: plan 3 minus the 2 synced leaves 1 still to count, and the new scan
        // makes counted 1.
        assertEquals("JH0001 | 机油滤清器 | A01-01-01 | 1 | 1 | ", row(a, 0));
    }

    @Test
    public void rukuFinishListsDifferencesThenBooksAfterConfirmation() throws Exception {
        RukuActivity a = ruku();
        scan(OIL_FILTER, 3);
        sync(a, "确认同步？");
        // ok_ first shows a warning with a list of lines; JH0004 was never scanned so it appears
        // with 0.
        a.findViewById(R.id.ok_).performClick();
        until(() -> "警告！".equals(title()));
        assertTrue(AppFlow.texts(dialog().findViewById(R.id.addView)).contains("JH0004 | 火花塞 | 0"));
        press();
        until(() -> "是否对此单进行入库确认！".equals(message()));
        press();
        until(a::isFinishing);
        // Only JH0001 was counted, so the booking reports 1 kind and 3 pieces.
        assertEquals("入库确认成功！共1种3件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsSyncedBatchesAndOpensOneBatchsLines() throws Exception {
        // Two syncs, so the history holds two batches.
        RukuActivity a = syncedTwice();
        shadowOf(a).clickMenuItem(R.id.menu_next1);
        HistoryListActivity h = AppFlow.next(HistoryListActivity.class);
        ListView list = h.findViewById(R.id.listView);
        // Waits for both batch rows to be drawn before reading them.
        until(() -> list.getChildCount() == 2);
        assertTrue(AppFlow.texts(list.getChildAt(1)).endsWith(" | 1 | 2 | "));
        // Position 1 is the two-piece batch, as the detail text checked below shows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        PandianInfoActivity d = AppFlow.next(PandianInfoActivity.class);
        assertEquals("批次详细", d.getActionBar().getTitle());
        until(() -> AppFlow.texts(d.findViewById(R.id.listView)).equals("JH0001 | 机油滤清器 | 2 | "));
    }

    @Test
    public void detailFromTheMenuShowsTheOrderTotals() throws Exception {
        // menu_next opens the order's summary rather than one batch.
        shadowOf(syncedTwice()).clickMenuItem(R.id.menu_next);
        PandianInfoActivity d = AppFlow.next(PandianInfoActivity.class);
        assertEquals("汇总详细", d.getActionBar().getTitle());
        // The summary adds both batches: 1 + 2 = 3 pieces of JH0001.
        until(() -> AppFlow.texts(d.findViewById(R.id.listView)).equals("JH0001 | 机油滤清器 | 3 | "));
    }

    @Test
    public void phRukuCountsSyncsAndBooksOnConfirmation() throws Exception {
        // PhRuku is reached with KZ14 through CheckInfoActivity.
        PhRukuActivity a = AppFlow.openWork("KZ14", CheckInfoActivity.class, R.id.ok_, PhRukuActivity.class);
        refused(THREE_FIELDS, a.getString(R.string.nor_sp));
        scan(SPARK_PLUG, 2);
        // Two scans of the same part keep one counted line, so s_num stays 1; another part raises
        // it to 2.
        assertEquals("1", text(a, R.id.s_num));
        AppFlow.scan(OIL_FILTER);
        assertEquals("2", text(a, R.id.s_num));
        // PhRuku asks a different sync question from Ruku, so the expected text is passed in.
        sync(a, "是否同步数据？");
        a.findViewById(R.id.ok_).performClick();
        until(() -> "是否进行入库确认！".equals(message()));
        press();
        until(a::isFinishing);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phRukuSyncOfAnOrderFinishedElsewhereSaysSo() throws Exception {
        PhRukuActivity a = AppFlow.openWork("KZ14", CheckInfoActivity.class, R.id.ok_, PhRukuActivity.class);
        AppFlow.scan(SPARK_PLUG);
        // The order is marked finished on the server behind the screen's back, so the next sync is
        // refused with a toast.
        AppFlow.post("/pda/pda_updateDoneList", "orderId=KZ14&finishFlag=0"); // another handheld books it
        a.findViewById(R.id.update_).performClick();
        press();
        until(() -> "此单已经完结的铺货退回单，不可进行入库!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sjRukuAddsNewPartsTakesTypedCountsSyncsAndBooks() throws Exception {
        // SjRuku takes KZ04 and accepts parts that are on no line.
        SjRukuActivity a = AppFlow.openWork("KZ04", CheckInfoActivity.class, R.id.ok_, SjRukuActivity.class);
        refused(THREE_FIELDS, a.getString(R.string.nor_sp));
        AppFlow.scan("6901000100073"); // 100007 is on no line: added as new
        assertEquals("扫到一个捡货码为JH0007新的SKU", ShadowToast.getTextOfLatestToast());
        AppFlow.scan("6901000100028");
        ((TextView) list(a).getChildAt(1).findViewById(R.id._snum)).setText("4");
        // SjRuku asks no question here: the dialog has an empty message and shows the lines that
        // differ from the plan.
        sync(a, ""); // first the lines that differ from the plan
        // dialog() still returns that difference dialog, so its list is read after sync has
        // pressed through it.
        assertEquals("JH0003 | 前刹车片 | -2 | JH0007 | 冷却液 | +1 | ",
                AppFlow.texts(dialog().findViewById(R.id.addView)));
        a.findViewById(R.id.ok_).performClick();
        // The first press passes the difference dialog that ok_ opens, the second the booking
        // question.
        press();
        until(() -> "是否对此单进行入库确认！".equals(message()));
        press();
        until(a::isFinishing);
        // Two lines were counted, and their pieces add to 5, the typed 4 plus the new part's 1.
        assertEquals("入库确认成功！共2种5件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wcRukuHighlightsTheShownRowAndAsksForMissingPositions() throws Exception {
        // WcRuku is opened with KZ10 through its own info screen.
        WcRukuActivity a = AppFlow.openWork("KZ10", WcRukuInfoActivity.class, R.id.ok_, WcRukuActivity.class);
        refused(THREE_FIELDS, a.getString(R.string.nor_sp));
        AppFlow.scan(SPARK_PLUG);
        assertTrue(lit(a, 0));
        AppFlow.scan("6901000100073"); // a part of no line: added as a new shown row
        // The highlight follows each scan, including a newly added row and a QR scan, and leaves
        // only one row lit.
        assertTrue(lit(a, 1) && !lit(a, 0));
        AppFlow.scan("前刹车片 天合 100003 JH0003");
        assertTrue(lit(a, 2) && !lit(a, 1));
        a.findViewById(R.id.update_).performClick();
        // Sync is stopped on the handheld while the new row has no position.
        assertEquals("仍有仓位没有设置，请设置仓位！", message());
        press();
        // Tapping the amount cell of the new row opens the position dialog.
        list(a).getChildAt(1).findViewById(R.id._num).performClick();
        ((TextView) dialog().findViewById(R.id.dialog_edt)).setText("A01-09-01");
        press();
        // The new row has no plan, so it shows 0 still to count and 1 counted.
        assertEquals("JH0007 | 冷却液 | A01-09-01 | 0 | 1 | ", row(a, 1));
        sync(a, "确认同步？");
    }

    @Test
    public void checkInfoOfAReturnOrderLabelsTheReturningUnitAndTheInboundWarehouse() throws Exception {
        CheckInfoActivity c = AppFlow.openOrder("KZ14", CheckInfoActivity.class);
        // The label and value share a parent, so the parent's texts give both.
        assertEquals("退货单位 | 城西门店 | ", AppFlow.texts((android.view.View) c.findViewById(R.id.tv3).getParent()));
        assertEquals("入库仓 | 一号仓库 | ", AppFlow.texts((android.view.View) c.findViewById(R.id.tv4).getParent()));
    }

    @Test
    public void rukuRowRedrawnOverItsAmountWarnsOnlyOnTheEdit() throws Exception {
        RukuActivity a = ruku();
        AppFlow.scan(OIL_FILTER);
        ((TextView) list(a).getChildAt(0).findViewById(R.id._snum)).setText("5");
        assertEquals("此供应商编码:JH0001 SKU数量超出", message());
        press();
        AlertDialog before = dialog();
        // The redraw for another line must not raise the warning again.
        AppFlow.scan("6901000100080"); // another line counted: the list is redrawn
        assertEquals("JH0008 | 空调滤清器 | A01-03-01 | 2 | 1 | ", row(a, 1));
        // Identity check: the latest dialog is still the one closed above.
        assertTrue(dialog() == before);
    }

    // A screen paused while a dialog holds the scan receiver off, then resumed and the dialog
    // closed: no crash, and one receiver again.

    @Test
    public void rukuPausedUnderThePositionDialog() throws Exception {
        RukuActivity a = ruku();
        AppFlow.scan(SPARK_PLUG);
        // The position dialog is open while the screen pauses and resumes.
        AppFlow.pauseAndResume(a);
        ((TextView) dialog().findViewById(R.id.dialog_edt)).setText("A01-01-03");
        press();
        // Closing it must leave one scan receiver, not none and not two.
        assertEquals(1, AppFlow.scanReceivers());
    }

    @Test
    public void phRukuPausedUnderTheSyncQuestion() throws Exception {
        PhRukuActivity a = AppFlow.openWork("KZ14", CheckInfoActivity.class, R.id.ok_, PhRukuActivity.class);
        AppFlow.scan(SPARK_PLUG);
        a.findViewById(R.id.update_).performClick();
        AppFlow.pauseAndResume(a);
        // The sync question is refused with the negative button instead.
        press(BUTTON_NEGATIVE);
        assertEquals(1, AppFlow.scanReceivers());
    }

    @Test
    public void sjRukuPausedUnderThePositionDialogClosedBlank() throws Exception {
        SjRukuActivity a = AppFlow.openWork("KZ04", CheckInfoActivity.class, R.id.ok_, SjRukuActivity.class);
        AppFlow.scan("6901000100028");
        list(a).getChildAt(0).findViewById(R.id._num).performClick();
        AppFlow.pauseAndResume(a);
        // The position dialog is closed with nothing typed.
        press(); // nothing typed
        assertEquals(1, AppFlow.scanReceivers());
    }

    @Test
    public void wcRukuPausedUnderThePositionDialog() throws Exception {
        WcRukuActivity a = AppFlow.openWork("KZ10", WcRukuInfoActivity.class, R.id.ok_, WcRukuActivity.class);
        AppFlow.scan(SPARK_PLUG);
        list(a).getChildAt(0).findViewById(R.id._num).performClick();
        AppFlow.pauseAndResume(a);
        ((TextView) dialog().findViewById(R.id.dialog_edt)).setText("B02-01-02");
        press();
        assertEquals(1, AppFlow.scanReceivers());
    }

    // Helpers

    private static RukuActivity ruku() throws Exception {
        return AppFlow.openWork("KZ05", CheckInfoActivity.class, R.id.ok_, RukuActivity.class);
    }

    /** Ruku with two synced batches of 100001: one piece, then two. */
    private static RukuActivity syncedTwice() throws Exception {
        RukuActivity a = ruku();
        AppFlow.scan(OIL_FILTER);
        sync(a, "确认同步？");
        scan(OIL_FILTER, 2);
        sync(a, "确认同步？");
        return a;
    }

    /** update_, the confirmation (if asked), and the reload that empties the list. */
    private static void sync(Activity a, String question) {
        a.findViewById(R.id.update_).performClick();
        assertEquals(question, message());
        press();
        // The reload after a sync empties the list, which the screen shows as s_num 0.
        until(() -> "0".equals(text(a, R.id.s_num)));
    }

    private static void scan(String code, int times) {
        for (int i = 0; i < times; i++) {
            AppFlow.scan(code);
        }
    }

    /** A scan refused with a dialog saying message; the dialog is then closed. */
    private static void refused(String code, String message) {
        // Kept to prove the refusal opened a new dialog rather than leaving an older one as the
        // latest.
        AlertDialog before = dialog();
        AppFlow.scan(code);
        assertTrue(dialog() != before && dialog().isShowing());
        assertEquals(message, message());
        press();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        // Gives null when there is no dialog or no message, unlike title, which turns null into
        // the text null.
        CharSequence m = dialog() == null ? null : shadowOf(dialog()).getMessage();
        return m == null ? null : m.toString();
    }

    private static String title() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    private static void press() {
        press(BUTTON_POSITIVE);
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Runs the work the click posted before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier cond) {
        // A wait that times out fails the test here instead of letting later asserts fail.
        assertTrue(AppFlow.idleUntil(cond));
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.addView);
    }

    private static String row(Activity a, int i) {
        return AppFlow.texts(list(a).getChildAt(i));
    }

    private static boolean lit(Activity a, int i) {
        // The row background must be a ColorDrawable; any other drawable throws ClassCastException
        // here.
        return ((ColorDrawable) list(a).getChildAt(i).getBackground()).getColor()
                == a.getColor(R.color.orage_color);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
