package com.example.lbq.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.example.backend.HealthServer;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.land.begin.activity.BeginActivity;
import com.example.lbq.guard.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Runs each test against its own back-end stand-in, as the app would reach its server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String ACCOUNT = "13800138000";
    protected static final String PASSWORD = "123456";
    protected HealthServer server;

    @Before
    public void startServer() {
        // A fresh server on a free port for each test, so no readings carry over between tests.
        server = HealthServer.start(0);
        // Set before any activity is built, so the app's requests reach this test's server.
        System.setProperty("guard.server", server.url());
    }

    @After
    public void stopServer() {
        // Cleared so a later test does not reach this stopped server.
        System.clearProperty("guard.server");
        server.stop();
    }

    /** Opens the login screen as the launcher does, its permission request granted. */
    protected BeginActivity launch() {
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        AppHost.grantPermissionRequest(begin);
        return begin;
    }

    /** Logs in through the login screen and opens the home screen it starts. */
    protected MainActivity signIn(String account, String password) {
        BeginActivity begin = launch();
        type(begin, R.id.et_dl_shoujihao, account);
        type(begin, R.id.et_dl_mima, password);
        click(begin, R.id.btn_dl_bg_denglu);
        // Waits up to 10 s for the login reply; fails if the next started activity is not
        // MainActivity.
        return next(begin, MainActivity.class);
    }

    protected MainActivity signIn() {
        return signIn(ACCOUNT, PASSWORD);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails on an id missing from this screen before the click is tried.
        assertNotNull(view);
        view.performClick();
        // Runs what the click posted to the main thread; replies from other threads are not waited
        // for.
        AppHost.idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the app saved under that name. */
    protected static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** The activity started one of that type: the intent it was started with. */
    protected static Intent assertStarted(Activity from, Class<?> type) {
        // Takes the oldest started activity off the queue, so each start is asserted once and in
        // order; with none started the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the activity to start another one, then opens that one as Android would, keeping its controller. */
    protected static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
        // Peeks without taking, so assertStarted below both checks the type and consumes the
        // start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Built from the intent the app sent, so its extras reach the new screen.
        return Robolectric.buildActivity(type, assertStarted(from, type)).setup();
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return controller(from, type).get();
    }

    /** Runs the main thread until the condition holds (other threads' replies arrive meanwhile). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so one already true never fails.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            AppHost.idle(20);
        }
    }

    /** Waits until no thread runs the screen's inner classes (its reply handlers and timer tasks) any more. */
    protected static void threadsReturn(Class<? extends Activity> screen) {
        // Nested and anonymous classes are named Outer$…, so this prefix matches them and not the
        // screen class itself.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
                .anyMatch(frame -> frame.getClassName().startsWith(screen.getName() + "$"))));
    }
}
