package com.neusoft.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.neusoft.kz.activity.LoginMainActivity;
import com.neusoft.kz.db.DBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    @Test
    public void loginOpensMainMenuWithUserAndLocatorEntry() throws Exception {
        LoginMainActivity main = AppFlow.login();
        assertEquals(AppFlow.USER, ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.scan_locator).getVisibility());
        assertNotNull(DBUtil.getInstance(main).getAccInfoByBarCode("6901000100028", 1));
    }
}
