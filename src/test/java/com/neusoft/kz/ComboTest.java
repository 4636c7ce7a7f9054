package com.neusoft.kz;

import com.neusoft.kz.activity.ComboActivity;
import com.neusoft.kz.activity.ComboInfoActivity;
import com.neusoft.kz.activity.DisComboActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComboTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    @Test
    public void probe11() throws Exception {
        DisComboActivity a = AppFlow.openWork("KZ11", ComboInfoActivity.class, R.id.ok_, DisComboActivity.class);
        System.out.println("SCREEN " + AppFlow.texts(a.getWindow().getDecorView()));
        AppFlow.scan("6901000100011");
        System.out.println("SCREEN " + AppFlow.texts(a.getWindow().getDecorView()));
        System.out.println("DIALOG " + ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void probe12() throws Exception {
        ComboActivity a = AppFlow.openWork("KZ12", ComboInfoActivity.class, R.id.ok_, ComboActivity.class);
        System.out.println("SCREEN " + AppFlow.texts(a.getWindow().getDecorView()));
        AppFlow.scan("6901000100011");
        System.out.println("SCREEN " + AppFlow.texts(a.getWindow().getDecorView()));
    }
}
