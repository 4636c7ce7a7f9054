package com.neusoft.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.neusoft.kz.activity.ComboActivity;
import com.neusoft.kz.activity.ComboInfoActivity;
import com.neusoft.kz.activity.DisComboActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Sets: KZ11 (flag 11, assembly) opens DisComboActivity, KZ12 (flag 12, taking apart) ComboActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h280dp") // a handheld's short screen: a set's four lines need scrolling
public class ComboTest {
    /**
     * The bar code of line JH0001. On KZ12 two scans fit and a third is over plan.
     */
    private static final String JH0001 = "6901000100011";

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    private static ComboActivity open12() throws Exception {
        return AppFlow.openWork("KZ12", ComboInfoActivity.class, R.id.ok_, ComboActivity.class);
    }

    /** A scan, with time for the list to scroll to the counted line. */
    private static void scan(String code) {
        AppFlow.scan(code);
        // row() sees only the rows the list has drawn. The one-second idle lets the list scroll to
        // the counted line, so a line below the short screen's fold can be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        // It polls instead of reading at once, because the answer dialog can appear only after
        // more main-looper work.
        AppFlow.idleUntil(() -> dialog() != null && dialog().isShowing());
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        // Idling after the click lets the button's handler finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bottom buttons made in code: 0 jishu_p, 1 toCombo/toDisCombo, 2 _tb (update_). */
    private static Button button(Activity a, int i) {
        return (Button) ((ViewGroup) a.findViewById(R.id.bottomBtn)).getChildAt(i);
    }

    /** The shown row of a picking code, or null. */
    private static View row(Activity a, String code) {
        ListView list = a.findViewById(R.id.addView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match is on the code plus the separator, so JH0001 does not also match a longer
            // code that starts with it.
            if (AppFlow.texts(list.getChildAt(i)).startsWith(code + " | ")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int shownLines(Activity a) {
        // This counts through the adapter rather than the children, so lines scrolled off the
        // short screen are counted too.
        return ((ListView) a.findViewById(R.id.addView)).getAdapter().getCount();
    }

    /** update_ and its confirmation: the counted lines go to the server, then the order is reloaded. */
    private static void sync(Activity a) {
        a.findViewById(R.id.update_).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // It waits for both the toast and an empty list. Later scans must meet the reloaded order,
        // not the old lines.
        assertTrue(AppFlow.idleUntil(() -> "同步成功，正在获取最新数据！".equals(ShadowToast.getTextOfLatestToast())
                && shownLines(a) == 0));
    }

    /**
     * On either screen: after a visit to another screen a scan counts once, a tapped position
     * cell of a scrolled-to line asks for that line's location (a visit meanwhile leaves one
     * scan receiver), a three-field QR text is refused.
     */
    private static void countAndLocate(Activity a, String second, String third) {
        assertEquals("完成 | 同步", button(a, 0).getText() + " | " + button(a, 2).getText());
        // Button 2 is the same view as update_, so sync() can click it by id.
        assertEquals(button(a, 2), a.findViewById(R.id.update_));
        // Off to another screen (the menu's history, say) and back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        // A second receiver left by the resume would count this one scan twice and show 2 instead
        // of 1.
        scan(JH0001);
        assertEquals("JH0001 | 机油滤清器 | A01-01-01 | 1 | ", AppFlow.texts(row(a, "JH0001")));
        scan(second);
        scan(third);
        scan("6901000100059");
        // JH0005 is the fourth line scanned and is reached only after scrolling. Tapping its
        // position cell opens the location dialog.
        row(a, "JH0005").findViewById(R.id._cargo_space).performClick();
        // Off and back again with the location dialog open: its close takes up scanning once.
        AppFlow.pauseAndResume(a);
        ((TextView) dialog().findViewById(R.id.dialog_edt)).setText("C09-09");
        press(DialogInterface.BUTTON_POSITIVE);
        // The location dialog held scanning off across a pause and resume. Closing it must leave
        // exactly one receiver, or every later scan would count twice.
        assertEquals(1, AppFlow.scanReceivers());
        // The list needs time to redraw with the new location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = AppFlow.texts(a.findViewById(R.id.addView));
        assertTrue(shown, shown.contains("JH0005 | 雨刮片 | C09-09 | 1 | "));
        // A three-field QR text carries no picking code and is refused.
        scan("机油滤清器 博世 100001");
        assertEquals("本地无此商品信息！", message());
    }

    @Test
    public void takingApartCountsScannedPartsOnComboScreen() throws Exception {
        ComboActivity a = open12();
        assertEquals("去拆装", button(a, 1).getText());
        countAndLocate(a, "6901000100035", "6901000100080");
    }

    @Test
    public void assemblyCountsScannedPartsAndChecksBrandOnDisComboScreen() throws Exception {
        DisComboActivity a = AppFlow.openWork("KZ11", ComboInfoActivity.class, R.id.ok_, DisComboActivity.class);
        assertEquals("去组装", button(a, 1).getText());
        countAndLocate(a, "6901000100028", "6901000100042");
        // This closes the refusal left by countAndLocate before the next scan.
        press(DialogInterface.BUTTON_POSITIVE);
        // A four-field QR whose brand differs from the part's brand.
        scan("空气滤清器 曼牌 100002 JH0002");
        assertEquals("示例编码为：100002的品牌与二维码中的品牌不一致！", message());
    }

    /**
     * A set past its main stage opens the other stage's screen through this one; when another
     * handheld has booked it meanwhile, this screen stays, with no lines, and takes a scan and a sync.
     */
    private static void refusedNextStage(String orderId, Class<? extends Activity> screen) throws Exception {
        AppFlow.post("/pda/pda_collectionNext", "orderId=" + orderId + "&userId=" + AppFlow.USER + "&ruleAmount=1");
        AppFlow.openOrder(orderId, ComboInfoActivity.class).findViewById(R.id.ok_).performClick();
        // The next screen has been started but has not yet loaded the order. Booking it now makes
        // that load find it already submitted.
        AppFlow.idleUntil(() -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
        AppFlow.post("/pda/pda_innerOuterConfirm", "orderId=" + orderId);
        Activity a = AppFlow.next(screen);
        assertTrue(AppFlow.idleUntil(() -> "此单已提交！".equals(ShadowToast.getTextOfLatestToast())));
        scan(JH0001);
        // With no lines, even JH0001 is not on this order.
        assertEquals("拣货码JH0001（机油滤清器）不在此单中！", message());
        press(DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.update_).performClick();
        // With nothing counted, update_ leaves the list empty and no confirmation is pressed.
        assertEquals(0, shownLines(a));
    }

    @Test
    public void refusedNextStageKeepsAnEmptyScreenOnEitherSide() throws Exception {
        refusedNextStage("KZ12", ComboActivity.class);
        refusedNextStage("KZ11", DisComboActivity.class);
    }

    @Test
    public void substituteCodeAsksOnceThenCountsOnItsLine() throws Exception {
        ComboActivity a = open12();
        scan("6901000100097");
        assertEquals("扫描编码100009是否替换为100008", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Once accepted, the substitute counts without asking again. The line shows 2 after two
        // scans.
        scan("6901000100097");
        assertTrue(AppFlow.texts(row(a, "JH0008")).endsWith("| 2 | "));
    }

    @Test
    public void syncSendsCountsAndReloadsWhatIsLeft() throws Exception {
        ComboActivity a = open12();
        scan(JH0001);
        scan(JH0001);
        // After the sync the line's plan is what is left: 2 planned minus 2 synced leaves 0, so
        // the next scan is over plan.
        sync(a);
        scan(JH0001);
        assertEquals("拣货码为：JH0001实际数量超出应出数量！", message());
    }

    @Test
    public void overPlanScanIsRefusedAndRefusedSyncReloadsThePlan() throws Exception {
        ComboActivity a = open12();
        scan(JH0001);
        scan(JH0001);
        scan(JH0001);
        assertEquals("拣货码为：JH0001实际数量超出应出数量！", message());
        // The refused third scan leaves the count at 2.
        assertTrue(AppFlow.texts(row(a, "JH0001")).endsWith("| 2 | "));
        press(DialogInterface.BUTTON_POSITIVE);
        // Another handheld syncs one JH0001 meanwhile: the server refuses this one's two with "5".
        AppFlow.post("/pda/pda_submitOrder", "tOrder=" + URLEncoder.encode("{\"orderId\":\"KZ12\",\"userId\":\"lisi\","
                + "\"submitFlag\":\"1\",\"orderDetail\":[{\"accId\":\"100001\",\"checkAmount\":1}]}", StandardCharsets.UTF_8));
        a.findViewById(R.id.update_).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The plan was 2 and another handheld booked 1, leaving 1. The server therefore refuses
        // this handheld's 2.
        assertEquals("拣货码为：JH0001的数量超出剩余数量，请重新获取数据！", message());
        // A one-element array, because a lambda or inner class can only change state through an
        // effectively final reference.
        int[] reloads = {0};
        ((ListView) a.findViewById(R.id.addView)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        press(DialogInterface.BUTTON_POSITIVE);
        // The reload keeps the counts and lowers the plan: the next sync is stopped on the handheld.
        assertTrue(AppFlow.idleUntil(() -> reloads[0] > 0));
        a.findViewById(R.id.update_).performClick();
        // The reload lowered the plan to 1 but kept the count at 2. This second refusal comes from
        // the handheld as a toast, before anything is sent.
        assertEquals("拣货码为：JH0001实际数量超出应出数量！", ShadowToast.getTextOfLatestToast());
        assertTrue(AppFlow.texts(row(a, "JH0001")).endsWith("| 2 | "));
    }

    @Test
    public void nextStageListsTheDifferencesThenTheOtherScreenBooksOneSet() throws Exception {
        DisComboActivity a = AppFlow.openWork("KZ11", ComboInfoActivity.class, R.id.ok_, DisComboActivity.class);
        for (String code : new String[] {JH0001, "6901000100028", "6901000100042", "6901000100042",
                "6901000100042", "6901000100042", "6901000100059"}) {
            scan(code); // the parts of one set of two
        }
        sync(a);
        button(a, 1).performClick();
        // It waits for the differences dialog by its own view, since message() cannot read a
        // custom layout.
        AppFlow.idleUntil(() -> dialog() != null && dialog().findViewById(R.id.collectionUseableAmount) != null);
        assertEquals("最多可组装1套,确认把多余的放回仓库吗?",
                ((TextView) dialog().findViewById(R.id.collectionUseableAmount)).getText().toString());
        // One difference line for each of the four parts scanned.
        assertEquals(4, ((ListView) dialog().findViewById(R.id.addView)).getAdapter().getCount());
        press(DialogInterface.BUTTON_POSITIVE);
        ComboActivity b = AppFlow.next(ComboActivity.class);
        scan(JH0001);
        // The single booked set plans one JH0001, so a second scan is over plan.
        scan(JH0001);
        assertEquals("拣货码为：JH0001实际数量超出应出数量！", message());
        press(DialogInterface.BUTTON_POSITIVE);
        sync(b);
        button(b, 1).performClick();
        assertEquals("是否对此单进行入库确认！", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // The screen finishing marks the end of booking. Only then is the toast final.
        assertTrue(AppFlow.idleUntil(b::isFinishing));
        assertEquals("组装确认成功！共1种1件；货位A01-01-01", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishEndsTheWorkAndBooksTheCountedParts() throws Exception {
        ComboActivity a = open12();
        scan(JH0001);
        sync(a);
        // Button 0 (jishu_p) first asks to end the work, then asks for the booking.
        button(a, 0).performClick();
        assertEquals("是否结束对此单的工作！", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("是否对此单进行入库确认！", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppFlow.idleUntil(a::isFinishing));
        assertEquals("拆装确认成功！共1种1件；货位A01-01-01", ShadowToast.getTextOfLatestToast());
    }
}
