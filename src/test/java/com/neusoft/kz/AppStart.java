package com.neusoft.kz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as the device would: the application from the manifest, then
 * the launcher activity and each activity it starts, until the network calls end; prints the
 * screen it reached. The stand-in server must be running (see README).
 */
public class AppStart {

    /**
     * Nested so that main can run it through JUnitCore with the Robolectric runner.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            Activity screen = AppFlow.launch();
            Intent next;
            // Stops once no activity starts within idleUntil's 10 s, so every run ends with that
            // wait.
            while (AppFlow.idleUntil(() -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null)) {
                next = shadowOf(AppFlow.app()).getNextStartedActivity();
                // Unlike AppFlow.bringUp, earlier screens are not paused or stopped here.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.println("Texts: " + AppFlow.texts(screen.getWindow().getDecorView()));
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
