/*
 * Drives the order lookup from a fresh login. A number typed or scanned into the main menu's input
 * is looked up, and each test checks which header screen opens and what it shows, or which toast
 * or dialog appears instead. Each test resets the app, logs in through home with one of two menu
 * entries, and submits a number with look. text reads header fields and toast waits for a message.
 * Two tests change an order on the server with AppFlow.post after a screen has opened and before
 * it is confirmed, so the expected toast comes from the order's state at confirm time, not at
 * lookup.
 */
package com.neusoft.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.kz.activity.CheckInfoActivity;
import com.neusoft.kz.activity.ComboInfoActivity;
import com.neusoft.kz.activity.MainHomeActivity;
import com.neusoft.kz.activity.PandianZpActivity;
import com.neusoft.kz.activity.PandianZpPhActivity;
import com.neusoft.kz.activity.RukuActivity;
import com.neusoft.kz.activity.WcRukuInfoActivity;
import com.neusoft.kz.response.TorderResponse;
import com.neusoft.kz.utils.Contants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Order lookup and the order header screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OrderLookupTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test. Later tests change order state on the server through
        // AppFlow.post, so each test has to begin from the reset state.
        AppFlow.reset();
    }

    /** Login, then the main menu's entry (scan_ or scan_sp) to the order lookup. */
    private static MainHomeActivity home(int entry) throws Exception {
        // login returns the main menu, and the clicked entry decides which lookup screen follows.
        // scan_sp leads to a PandianZpPh header for KZ15, while scan_ leads to the other headers.
        AppFlow.login().findViewById(entry).performClick();
        return AppFlow.next(MainHomeActivity.class);
    }

    /** Types the number and presses ok_. */
    private static void look(Activity home, String orderId) {
        // Only submits; it does not wait. Callers follow with AppFlow.next or a wait for a toast
        // or dialog.
        AppFlow.type(home, R.id.input, orderId);
        home.findViewById(R.id.ok_).performClick();
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toast(String text) {
        // The expected text doubles as the assertion message, so a failure names the toast that
        // never appeared.
        assertTrue(text, AppFlow.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** KZ92 goes out of 二号仓库 into the user's 一号仓库: the lookup offers a pre-inbound voucher. */
    private static AlertDialog askVoucher() throws Exception {
        look(home(R.id.scan_), "KZ92");
        // The dialog appears only after the lookup's answer, so wait for it before reading it.
        assertTrue(AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the message makes sure the dialog is the voucher question and not some other
        // dialog.
        assertEquals("是否做成此出库单的预入库单!", shadowOf(ask).getMessage().toString());
        return ask;
    }

    @Test
    public void typedNumbersOpenTheHeaderTheFlagNames() throws Exception {
        MainHomeActivity home = home(R.id.scan_);
        look(home, "KZ07");
        PandianZpActivity count = AppFlow.next(PandianZpActivity.class);
        assertEquals("重盘 第2次拆分", text(count, R.id.tv8) + " " + text(count, R.id.tv9));
        // For KZ07 only fu_p responds and zheng_p is disabled. The KZ15 test expects the opposite,
        // with fu_p disabled.
        assertFalse(count.findViewById(R.id.zheng_p).isClickable());
        assertTrue(count.findViewById(R.id.fu_p).isClickable());
        // The same main screen is reused for each number; the headers opened before it are left
        // open.
        look(home, "KZ10");
        WcRukuInfoActivity wc = AppFlow.next(WcRukuInfoActivity.class);
        assertEquals("入库单号 博世汽配供应商 外采成品入库", text(wc, R.id.tt1) + " " + text(wc, R.id.tv3) + " " + text(wc, R.id.tv8));
        // Which header class opens depends on the order looked up: KZ10, KZ12 and KZ13 each open a
        // different screen.
        look(home, "KZ12");
        ComboInfoActivity combo = AppFlow.next(ComboInfoActivity.class);
        assertEquals("拆装人员 王五 拆装", text(combo, R.id.comboUserLabel) + " " + text(combo, R.id.comboUser) + " " + text(combo, R.id.operationType));
        look(home, "KZ13");
        CheckInfoActivity out = AppFlow.next(CheckInfoActivity.class);
        assertEquals("拣货单号 KZ13 收货方 城西门店 铺货出库",
                text(out, R.id.tt1) + " " + text(out, R.id.tv2) + " " + text(out, R.id.tt3) + " " + text(out, R.id.tv4) + " " + text(out, R.id.tv8));
    }

    @Test
    public void scannedNumberOnSecondServerOpensPhCountHeader() throws Exception {
        MainHomeActivity home = home(R.id.scan_sp);
        // A scan only fills the input field; ok_ still has to be pressed to submit it.
        AppFlow.scan("KZ15");
        assertEquals("KZ15", text(home, R.id.input));
        home.findViewById(R.id.ok_).performClick();
        PandianZpPhActivity count = AppFlow.next(PandianZpPhActivity.class);
        assertEquals("动态盘点 整单 城西门店", text(count, R.id.tv8) + " " + text(count, R.id.tv9) + " " + text(count, R.id.tv10));
        assertFalse(count.findViewById(R.id.fu_p).isClickable());
    }

    @Test
    public void unknownNumberShowsToast() throws Exception {
        // An unknown number shows only a toast and opens no screen.
        look(home(R.id.scan_), "KZ99");
        toast("此单不存在或此单已结束！");
    }

    @Test
    public void outboundToOwnWarehouseBecomesPreInboundVoucher() throws Exception {
        // Accepting opens a CheckInfoActivity for a new voucher. Its number is the order id
        // prefixed with YR, and it shows the source warehouse, then the user's own warehouse as
        // destination.
        askVoucher().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CheckInfoActivity in = AppFlow.next(CheckInfoActivity.class);
        assertEquals("YRKZ92 二号仓库 一号仓库 调拨入库",
                text(in, R.id.tv2) + " " + text(in, R.id.tv3) + " " + text(in, R.id.tv4) + " " + text(in, R.id.tv8));
    }

    @Test
    public void headerConfirmStartsTheOperationScreenOfTheFlag() throws Exception {
        CheckInfoActivity header = AppFlow.openOrder("KZ05", CheckInfoActivity.class);
        header.findViewById(R.id.ok_).performClick();
        // Peek waits without consuming the queued intent; getNextStartedActivity then takes it.
        AppFlow.idleUntil(() -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(AppFlow.app()).getNextStartedActivity();
        assertEquals(RukuActivity.class.getName(), intent.getComponent().getClassName());
        // The header passes the whole order as a Serializable extra under Contants.INTENT_DATA.
        // The test expects id KZ05, flag 5 and three detail lines.
        TorderResponse order = (TorderResponse) intent.getSerializableExtra(Contants.INTENT_DATA);
        assertEquals("KZ05 5 3", order.getOrderId() + " " + order.getFlag() + " " + order.getOrderDetail().size());
        // The header finishes itself once it has started the operation screen.
        assertTrue(header.isFinishing());
    }

    @Test
    public void voucherForAnOrderBookedMeanwhileShowsToast() throws Exception {
        AlertDialog ask = askVoucher();
        // The order is closed after the dialog is shown but before it is answered, so the positive
        // button must re-check the order.
        AppFlow.post("/pda/pda_updateDoneList", "orderId=KZ92&finishFlag=0"); // booked on another handheld
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("此单已完结,无法生成预入库单！");
    }

    @Test
    public void headerConfirmOfAnOrderClosedMeanwhileShowsToast() throws Exception {
        PandianZpActivity header = AppFlow.openOrder("KZ01", PandianZpActivity.class);
        // Closing the count from outside after the header opened makes zheng_p refuse with a
        // toast.
        AppFlow.post("/pda/pda_updateDoneList", "orderId=KZ01"); // the count ended on another handheld
        header.findViewById(R.id.zheng_p).performClick();
        toast("此单已提交！");
        // The header stays open on refusal.
        assertFalse(header.isFinishing());
    }
}
