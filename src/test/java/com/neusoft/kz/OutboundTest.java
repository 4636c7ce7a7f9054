package com.neusoft.kz;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.kz.activity.CheckInfoActivity;
import com.neusoft.kz.activity.ChukuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OutboundTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    @Test
    public void probe() throws Exception {
        ChukuActivity a = AppFlow.openWork("KZ06", CheckInfoActivity.class, R.id.ok_, ChukuActivity.class);
        ListView list = a.findViewById(R.id.addView);
        AppFlow.scan("6901000100011");
        System.out.println("ROWS " + AppFlow.texts(list) + " s_num " + AppFlow.texts(a.findViewById(R.id.s_num)));
        AppFlow.scan("机油滤清器 曼牌 100001 JH0001");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DLG " + shadowOf(d).getMessage() + " " + d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idleUntil(() -> true);
        AppFlow.scan("6901000100028");
        System.out.println("ROWS " + AppFlow.texts(list));
        a.findViewById(R.id.update_).performClick();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        EditText e = box.findViewById(R.id.dialog_edt);
        e.setText("");
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idleUntil(() -> true);
        System.out.println("ERR " + e.getError() + " showing " + box.isShowing());
        e.setText("BOX-01");
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idleUntil(() -> "同步成功，正在获取最新数据！".equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.idleUntil(() -> list.getCount() == 0);
        System.out.println("AFTER " + ShadowToast.getTextOfLatestToast() + " rows " + list.getCount() + " showing " + box.isShowing());
        a.findViewById(R.id.ok_).performClick();
        AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != box);
        AlertDialog w = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("WARN " + shadowOf(w).getTitle() + " " + AppFlow.texts(w.findViewById(R.id.addView)));
        w.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != w);
        AlertDialog c = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("C " + shadowOf(c).getMessage());
        c.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != c);
        AlertDialog r = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("R " + shadowOf(r).getTitle() + " " + AppFlow.texts(r.findViewById(R.id.addView)));
        r.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idleUntil(() -> true);
        System.out.println("T " + ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) r.findViewById(R.id.rb2)).setChecked(true);
        android.widget.Spinner sp = r.findViewById(R.id.spinner_more);
        sp.setSelection(1);
        AppFlow.idleUntil(() -> true);
        r.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idleUntil(() -> a.isFinishing());
        System.out.println("END " + ShadowToast.getTextOfLatestToast() + " fin " + a.isFinishing());
    }
}
