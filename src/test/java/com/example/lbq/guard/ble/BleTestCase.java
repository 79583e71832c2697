package com.example.lbq.guard.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.example.lbq.guard.AppTestCase;
import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.start.AppHost;
import com.example.lbq.guard.widget.CommomDialog;
import com.example.tz_blutooth.ble.BlutoothClass;
import com.example.tz_blutooth.ble.ShouHuan;
import com.example.tz_blutooth.ble.TiZhiCheng;
import com.example.tz_blutooth.ble.XueTang;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A device screen opened from its home tile, with Bluetooth on and sound playing, as the host would. */
public abstract class BleTestCase extends AppTestCase {
    /**
     * One controller per test: created on the first start, reused on later ones.
     */
    private ServiceController<BlutoothClass> service;

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the host's media player plays the notification sound each screen rings when connected
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopService() {
        if (service != null) {
            // Destroyed so its callbacks cannot reach the next test.
            service.destroy();
        }
        // the protocol classes keep their state in statics, which outlive a test
        XueTang.temData = new byte[0];
        TiZhiCheng.s = "男";
        TiZhiCheng.h = 168;
        TiZhiCheng.a = 20;
        TiZhiCheng.sign = "";
        TiZhiCheng.weight = 0.0;
        ShouHuan.stepTem = 99999999;
        ShouHuan.stepJudge = 0;
        // Cleared so the next test's service connects anew.
        BlutoothClass.tzcClient = null;
        BlutoothClass.shClient = null;
        BlutoothClass.xyjClient = null;
        BlutoothClass.xyyClient = null;
        BlutoothClass.fhyClient = null;
        BlutoothClass.xtyClient = null;
        BlutoothClass.ewClient = null;
    }

    /** Signs in, presses the tile, opens the screen it starts and the Bluetooth service that screen starts. */
    protected <T extends Activity> T open(int tile, Class<T> screen) {
        MainActivity main = signIn();
        click(main, tile);
        T activity = next(main, screen);
        // The screen asks for the Bluetooth service as it starts; startService plays Android's
        // part.
        startService(activity);
        return activity;
    }

    /** Each view shows the word in the same place of the space-separated words. */
    protected static void assertShows(Activity activity, String words, int... ids) {
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            // Joined with single spaces and compared whole: an empty view shows as two spaces in a
            // row, and a text with its own space shifts the words after it.
            shown.append(shown.length() > 0 ? " " : "").append(text(activity, id));
        }
        assertEquals(words, shown.toString());
    }

    /** Waits for the screen to show the given number of 保存数据成功 dialogs (CommomDialog), one a save. */
    protected static void savedDialogsShow(int count) {
        // At least that many showing CommomDialogs; more still pass.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommomDialog && d.isShowing()).count() >= count);
        // Only the newest dialog's text is checked; it must have a content view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("保存数据成功!", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
    }

    /** No 保存数据成功 dialog (CommomDialog) has shown. */
    protected static void noSavedDialog() {
        // Counts every dialog shown during the test, dismissed or not.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof CommomDialog));
    }

    /** The back icon closes the screen right after a save: the 保存数据成功 dialog, due 2 s after it, never shows. */
    protected static void leftBeforeTheSavedDialog(Activity activity, int back) {
        click(activity, back);
        // Three seconds covers the 2 s delay with 1 s to spare.
        AppHost.idle(3000);
        noSavedDialog();
    }

    /** The back icon opens the home screen, the history icon the device's history; both close the screen. */
    protected static void iconsGo(Activity activity, int back, int history, Class<? extends Activity> historyScreen) {
        click(activity, back);
        assertStarted(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
        // The screen is already finishing, yet its history icon still starts the history screen.
        click(activity, history);
        assertStarted(activity, historyScreen);
    }

    /** Starts the service the activity asked for, as Android would. */
    protected void startService(Activity activity) {
        // Consumes the oldest started-service intent; with none started this throws.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(BlutoothClass.class.getName(), intent.getComponent().getClassName());
        // A later start, from a second screen or a refresh, reaches the already-created service,
        // as Android would.
        if (service == null) {
            service = Robolectric.buildService(BlutoothClass.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }
}
