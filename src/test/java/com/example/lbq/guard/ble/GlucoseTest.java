/*
 * Tests the glucose screen for two meter models. choose has the meter advertise, opens the screen
 * from its home tile, presses one button of the choice dialog that screen shows and opens the
 * second SweetActivity the press starts, feeding its service request to the same Bluetooth
 * service. Each test then has the meter send a reading and checks the fields, the uploaded
 * readings and whether the saved dialog shows.
 */
package com.example.lbq.guard.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.devices.GlucoseMeter;
import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.xuetangyi.activity.SweetActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xuetangyi.activity.XtyActivity;
import com.example.lbq.guard.start.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class GlucoseTest extends BleTestCase {

    /** Opens the glucose screen from its tile and picks 空腹 or 餐后 in the choice it shows. */
    private SweetActivity choose(GlucoseMeter meter, int button) {
        meter.advertise();
        SweetActivity first = open(R.id.lnlo_xty, SweetActivity.class);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The screen reached through the dialog is the one that connects and reads; the first only
        // offers the choice.
        SweetActivity sweet = next(first, SweetActivity.class);
        startService(sweet);
        AppHost.idle();
        assertEquals("已连接", text(sweet, R.id.tv_xty_lianjie));
        return sweet;
    }

    @Test
    public void aFastingReadingShowsAndUploadsAsFasting() {
        GlucoseMeter meter = new GlucoseMeter(1);
        SweetActivity sweet = choose(meter, R.id.btn_xty_kflj);
        meter.measure(6.1);
        savedDialogsShow(1);
        threadsReturn(SweetActivity.class);
        // The first four ids take "6.1 6.1 3.9 6.1"; the fifth, the after-meal value, shows "— —",
        // since assertShows joins the texts with single spaces.
        assertShows(sweet, "6.1 6.1 3.9 6.1 — —", R.id.tv_xty_shuju, R.id.tv_xty_kf_shuzhi, R.id.tv_xty_kf_ckfw_xia,
                R.id.tv_xty_kf_ckfw_shang, R.id.tv_xty_ch_shuzhi);
        assertEquals(Arrays.asList("5/26=6.1"), server.readings(ACCOUNT));
        // Exactly two of the writes to the meter begin with that prefix.
        assertEquals(2, meter.writtenHex().stream().filter(w -> w.startsWith("5A0B05")).count());
        iconsGo(sweet, R.id.iv_xty_fh, R.id.iv_xty_lstz, XtyActivity.class);
    }

    @Test
    public void secondModelReadsOnlyAfterItsHandshakeIsAnswered() {
        GlucoseMeter meter = new GlucoseMeter(2);
        SweetActivity sweet = choose(meter, R.id.btn_xty_chlj);
        assertTrue(meter.handshakeAnswered());
        // Its first written frame is exactly this text.
        assertEquals("AA0A100C80012D3C4B5A025F", meter.writtenText().get(0));

        meter.measure(8.2);
        // The after-meal upper range fills in once the save's reply has been handled.
        waitFor(() -> text(sweet, R.id.tv_xty_ch_ckfw_shang).length() > 0);
        assertShows(sweet, "8.2 8.2 4.4 7.8 — —", R.id.tv_xty_shuju, R.id.tv_xty_ch_shuzhi, R.id.tv_xty_ch_ckfw_xia,
                R.id.tv_xty_ch_ckfw_shang, R.id.tv_xty_kf_shuzhi);
        assertEquals(Arrays.asList("5/16=8.2"), server.readings(ACCOUNT));
        AppHost.idle(2500); // only a fasting save starts the timer that shows 保存数据成功 after 2 s
        noSavedDialog();
        assertTrue(meter.writtenText().get(1).startsWith("AA0A11108001"));
    }

    @Test
    public void aReadingNotSavedShowsNoSavedDialog() {
        GlucoseMeter meter = new GlucoseMeter(1);
        SweetActivity sweet = choose(meter, R.id.btn_xty_kflj);
        // Stopping the server first makes the upload fail while the value still shows.
        server.stop(); // the upload fails
        meter.measure(6.1);
        waitFor(() -> text(sweet, R.id.tv_xty_kf_shuzhi).equals("6.1"));
        AppHost.idle(2500); // the failed upload's reply and 2 s more
        noSavedDialog();
    }

    @Test
    public void noSavedDialogOnceTheScreenIsLeft() {
        GlucoseMeter meter = new GlucoseMeter(1);
        SweetActivity sweet = choose(meter, R.id.btn_xty_kflj);
        meter.measure(6.1);
        waitFor(() -> text(sweet, R.id.tv_xty_kf_ckfw_shang).length() > 0); // the save's reply
        leftBeforeTheSavedDialog(sweet, R.id.iv_xty_fh);
    }
}
