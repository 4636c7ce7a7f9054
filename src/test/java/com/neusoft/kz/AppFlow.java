package com.neusoft.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.kz.activity.LoginActivity;
import com.neusoft.kz.activity.LoginMainActivity;
import com.neusoft.kz.stub.StandInServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** Drives the app as a person would: the stand-in server, started activities, scans, idling. */
public class AppFlow {
    /**
     * login() types these, so the seed must hold this user.
     */
    public static final String USER = "zhangsan";
    public static final String PASSWORD = "123456";

    private static StandInServer server;
    /** The screen in front; it is paused and stopped when the next one comes up, as on a device. */
    private static ActivityController<? extends Activity> front;

    /** A fresh stand-in loaded from the seed, and the app's singletons as at a new start. */
    public static void reset() throws Exception {
        reset(Path.of("stubs/seed"));
    }

    public static void reset(Path seed) throws Exception {
        if (server != null) {
            // The old server is stopped first so the fixed port is free for the new one.
            server.stop();
        }
        server = new StandInServer(seed).start(StandInServer.PORT);
        // These statics outlive a test in the same JVM. Setting them to null makes the next
        // getInstance build afresh. Renaming one of these classes or fields makes reset throw.
        for (String[] f : new String[][] {{"com.neusoft.kz.utils.DataManager", "dm"},
                {"com.neusoft.kz.utils.SharedPreferencesUtil", "instance"},
                {"com.neusoft.kz.utils.MyActivityManager", "instance"},
                {"com.neusoft.kz.net.GxMoblieClient", "gxMoClient"},
                {"com.neusoft.kz.db.DBUtil", "instance"},
                {"com.neusoft.kz.utils.CrashHandler", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Also static and filled at login.
        MainViewActivity.hideControls = null;
        front = null;
    }

    private static <T extends Activity> T bringUp(Class<T> cls, Intent intent) {
        if (front != null) {
            // The previous screen is paused and stopped but not destroyed, so it stays in
            // MyActivityManager's stack, as on a device.
            front.pause().stop();
        }
        // setup() runs create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        front = controller;
        return controller.get();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting network replies arrive, until cond holds (or 10 s pass). */
    public static boolean idleUntil(BooleanSupplier cond) {
        // A 10 s wall-clock limit. On timeout this returns false instead of failing, so callers
        // must assert the result.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Replies are posted from other threads, so the looper is run again on each pass until
            // they arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set. The loop still runs until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Waits for the next activity the app starts, checks its class and brings it up. */
    public static <T extends Activity> T next(Class<T> cls) {
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // peek leaves the intent queued, while get removes it, so each start is taken only once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The class must match exactly; a subclass fails.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return bringUp(cls, intent);
    }

    /** The launcher activity of the manifest, as the device starts it. */
    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return bringUp(cls, intent);
    }

    /** From the start to the main menu with the seeded user. */
    public static LoginMainActivity login() throws Exception {
        // The launcher must start LoginActivity, and next() checks this.
        launch();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.username, USER);
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        return next(LoginMainActivity.class);
    }

    /** From the start to the order's header screen: main menu, scan_, the number typed, ok_. */
    public static <T extends Activity> T openOrder(String orderId, Class<T> header) throws Exception {
        // scan_ on the main menu must open MainHome.
        login().findViewById(R.id.scan_).performClick();
        Activity home = next(com.neusoft.kz.activity.MainHomeActivity.class);
        type(home, R.id.input, orderId);
        home.findViewById(R.id.ok_).performClick();
        return next(header);
    }

    /** From the start through the header screen's confirm to the order's operation screen. */
    public static <T extends Activity> T openWork(String orderId, Class<? extends Activity> header,
            int confirmId, Class<T> screen) throws Exception {
        openOrder(orderId, header).findViewById(confirmId).performClick();
        return next(screen);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The handheld's scanner reports a code. */
    public static void scan(String code) {
        // Idling right away makes the receiver run before scan returns.
        queueScan(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A scan that the screen takes when the main looper next runs, after a tap queued before it. */
    public static void queueScan(String code) {
        // length counts UTF-8 bytes, not characters. "空气滤清器 马勒 100002 JH0002" is 22 characters but
        // 36 bytes, because each Chinese character takes 3.
        byte[] bytes = code.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // The action and the "barocode" and "length" keys must be exactly what the screens'
        // receivers read.
        app().sendBroadcast(new Intent("urovo.rcv.message").putExtra("barocode", bytes)
                .putExtra("length", bytes.length));
    }

    /** Home key and back (or screen off and on): the screen pauses and resumes, a dialog still open on it. */
    public static void pauseAndResume(Activity a) {
        // Pause and resume without stop, so a dialog that is showing stays open.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many receivers take the scanner's broadcast now. */
    public static int scanReceivers() {
        return shadowOf(app()).getReceiversForIntent(new Intent("urovo.rcv.message")).size();
    }

    /** Another handheld's request to the stand-in (form fields), e.g. one that closes an order meanwhile. */
    public static void post(String path, String form) throws Exception {
        // form is sent as given, so the caller encodes it. getResponseCode sends the request, and
        // anything but 200 fails.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** The visible texts of a view tree, in order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A view that is not VISIBLE adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Empty texts are skipped. Each text is followed by " | ", so the result ends with " |
            // ", as the expected strings do.
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
