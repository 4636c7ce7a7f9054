package com.neusoft.kz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.neusoft.kz.activity.CheckInfoActivity;
import com.neusoft.kz.activity.RukuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InboundTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    @Test
    public void probe() throws Exception {
        RukuActivity a = AppFlow.openWork("KZ05", CheckInfoActivity.class, R.id.ok_, RukuActivity.class);
        ListView list = a.findViewById(R.id.addView);
        AppFlow.scan("6901000100011");
        System.out.println("ROWS " + AppFlow.texts(list) + " children " + list.getChildCount() + " s_num " + AppFlow.texts(a.findViewById(R.id.s_num)));
        AppFlow.scan("6901000100042");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DLG " + shadowOf(d).getTitle() + " " + d.isShowing());
        AppFlow.type(a, 0, "");
    }
}
