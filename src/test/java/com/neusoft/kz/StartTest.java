/*
 * Covers the app's start and login. Launching syncs part data from the seed server into a local
 * SQLite database and stores the sync time, starts an update service when the server reports a
 * newer version code, and then shows the login screen. seedWith copies the stub seed files with
 * one text replaced, and AppFlow.reset(Path) serves those changed answers. Later tests check the
 * login form's checks, the main menu it opens, and the hidden server settings reached by tapping
 * tx.
 */
package com.neusoft.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.neusoft.kz.activity.HttpSettingActivity;
import com.neusoft.kz.activity.LoginActivity;
import com.neusoft.kz.activity.LoginMainActivity;
import com.neusoft.kz.db.DBManager;
import com.neusoft.kz.db.DBUtil;
import com.neusoft.kz.service.UpdateService;
import com.neusoft.kz.utils.CacheUtil;
import com.neusoft.kz.utils.Contants;
import com.neusoft.kz.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    private static LoginActivity loginScreen() throws Exception {
        // loginScreen waits until the login screen has started, as every test that uses it needs.
        AppFlow.launch();
        return AppFlow.next(LoginActivity.class);
    }

    /** The seed with one text replaced. */
    private static Path seedWith(String from, String to) throws Exception {
        // A fresh temp directory, so the stub files themselves are never changed.
        Path seed = Files.createTempDirectory("seed");
        // listFiles returns null if stubs/seed is missing, which ends in a NullPointerException
        // here. Files.readString needs every entry to be a regular file.
        for (File f : new File("stubs/seed").listFiles()) {
            // String.replace changes every match in every file, not only the first.
            Files.writeString(seed.resolve(f.getName()), Files.readString(f.toPath()).replace(from, to));
        }
        return seed;
    }

    @Test
    public void startSyncsPartsThenOnlyWhatChanged() throws Exception {
        LoginActivity login = loginScreen();
        // After the first start, barcode 6901000100028 resolves to part 100002 in the local
        // database.
        assertEquals("100002", DBUtil.getInstance(login).getAccInfoByBarCode("6901000100028", 1).getAccId());
        // A second start asks only for parts changed since the last sync: a row removed here stays away.
        SQLiteDatabase db = new DBManager(login).openDatabase();
        // The row is deleted straight in SQLite, so only a full resync could bring it back.
        db.delete("acc_accinfo", "accinfo_id = ?", new String[] {"100002"});
        // The second start asks only for changes, so the deleted row stays away while the
        // untouched 100001 stays in place.
        loginScreen();
        assertNull(DBUtil.getInstance(login).getAccInfoByBarCode("6901000100028", 1));
        assertNotNull(DBUtil.getInstance(login).getAccInfoByBarCode("6901000100011", 1));
    }

    @Test
    public void syncTimeIsStoredOnlyWithItsParts() throws Exception {
        // The database is ready, but another writer holds it while the first batch arrives.
        DBUtil.getInstance(AppFlow.app());
        // getInstance first makes sure the database exists before a second connection opens it and
        // begins a transaction.
        SQLiteDatabase busy = new DBManager(AppFlow.app()).openDatabase();
        busy.beginTransaction();
        AppFlow.launch();
        // The start's progress dialog closes even though the parts could not be written.
        AppFlow.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With no parts stored, no sync time is saved either.
        assertEquals("", SharedPreferencesUtil.getInstance(AppFlow.app()).getStringValue(Contants.UPDATE_TIME));
        // After the lock is released, the sync completes and the login screen appears.
        busy.endTransaction();
        busy.close();
        // Only now is the server's sync time stored.
        AppFlow.next(LoginActivity.class);
        assertEquals("2024-01-05 08:00:00",
                SharedPreferencesUtil.getInstance(AppFlow.app()).getStringValue(Contants.UPDATE_TIME));
    }

    @Test
    public void failedSyncShowsErrorAndGoesOnToLogin() throws Exception {
        // The saved server address is wrong: every request fails.
        SharedPreferencesUtil.getInstance(AppFlow.app()).putValue("ip", "localhost/none");
        // The request fails, yet the login screen still opens, with the network error toast.
        loginScreen();
        assertEquals(AppFlow.app().getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        // The server answers the sync with an error code.
        SharedPreferencesUtil.getInstance(AppFlow.app()).putValue("ip", "");
        // Every seed text that contains the "version" key gets a syncCode field of "1" inserted
        // before it.
        AppFlow.reset(seedWith("\"version\"", "\"syncCode\": \"1\", \"version\""));
        loginScreen();
        assertEquals("数据同步失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // Raising the version code by one makes the server report a newer version than the app's.
        AppFlow.reset(seedWith("\"code\": 80", "\"code\": 81"));
        AppFlow.launch();
        // Robolectric only records service starts, so the intent is taken and the service is built
        // and run by hand.
        AppFlow.idleUntil(() -> shadowOf(AppFlow.app()).peekNextStartedService() != null);
        Intent service = shadowOf(AppFlow.app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        AppFlow.idleUntil(() -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(AppFlow.app()).getNextStartedActivity();
        // The install intent carries the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file goes in the cache's apk directory, the install intent points at it,
        // and it must not be empty.
        File apk = new File(CacheUtil.getCacheDirectory(AppFlow.app(), "apk"), "KzApp11.apk");
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = loginScreen();
        // The empty username is caught before any request.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        AppFlow.type(login, R.id.username, AppFlow.USER);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        AppFlow.type(login, R.id.password, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password needs the server's answer, so the test waits for the toast.
        AppFlow.idleUntil(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
        // No screen is started after the refused login.
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());
    }

    @Test
    public void loginOpensMainMenuWithUserDepartmentAndLocatorEntry() throws Exception {
        LoginMainActivity main = AppFlow.login();
        // The main menu shows the user name and the department "一号仓库".
        assertEquals(AppFlow.USER, ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("一号仓库", ((TextView) main.findViewById(R.id.txt)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.scan_locator).getVisibility());
    }

    @Test
    public void userWithoutLocationManagementSeesNoLocatorEntry() throws Exception {
        LoginActivity login = loginScreen();
        // This user lacks location management, so the locator entry is hidden.
        AppFlow.type(login, R.id.username, "lisi");
        AppFlow.type(login, R.id.password, "654321");
        login.findViewById(R.id.login_btn).performClick();
        LoginMainActivity main = AppFlow.next(LoginMainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.scan_locator).getVisibility());
        // hideControls is a static field of MainViewActivity; for this user it holds seven
        // entries.
        assertEquals(7, MainViewActivity.hideControls.size());
    }

    @Test
    public void elevenTapsOpenServerSettingsAndSavedAddressIsUsed() throws Exception {
        LoginActivity login = loginScreen();
        // Ten taps open nothing.
        for (int i = 0; i < 10; i++) {
            login.findViewById(R.id.tx).performClick();
        }
        assertNull(shadowOf(AppFlow.app()).peekNextStartedActivity());
        // The eleventh tap opens the server settings.
        login.findViewById(R.id.tx).performClick();
        HttpSettingActivity setting = AppFlow.next(HttpSettingActivity.class);
        AppFlow.type(setting, R.id.ip_edittext, "localhost:9");
        AppFlow.type(setting, R.id.ip_ph_edittext, "localhost:8");
        setting.findViewById(R.id.ok_lg).performClick();
        assertTrue(setting.isFinishing());
        // Both addresses are kept for later starts, and the next request goes to the saved one.
        HttpSettingActivity reopened = Robolectric.buildActivity(HttpSettingActivity.class).setup().get();
        assertEquals("localhost:9", ((TextView) reopened.findViewById(R.id.ip_edittext)).getText().toString());
        assertEquals("localhost:8", ((TextView) reopened.findViewById(R.id.ip_ph_edittext)).getText().toString());
        // The login screen from before the settings is reused, and its next request goes to the
        // saved address.
        AppFlow.type(login, R.id.username, AppFlow.USER);
        AppFlow.type(login, R.id.password, AppFlow.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        String networkError = login.getString(R.string.error_network);
        // No server answers at the saved address, so the login ends with the network error toast.
        assertTrue(AppFlow.idleUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast())));
    }
}
