/*
 * Tests the blood pressure, oximeter, spirometer and thermometer screens. In each, the device
 * advertises before the screen opens so the Bluetooth service connects, then sends values; the
 * tests check the fields and ranges shown, the readings the server received and the saved dialog,
 * and some wait with threadsReturn until no thread runs the screen's inner classes. Three tests
 * leave a screen within 2 s of a save and expect no dialog.
 */
package com.example.lbq.guard.ble;

import static org.junit.Assert.assertEquals;


import com.example.devices.BloodPressureMonitor;
import com.example.devices.Oximeter;
import com.example.devices.Spirometer;
import com.example.devices.Thermometer;
import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.ewenji.activity.WarmActivity;
import com.example.lbq.guard.modules.feihuoyi.activity.LungActivity;
import com.example.lbq.guard.modules.xueyaji.activity.PressActivity;
import com.example.lbq.guard.modules.xueyangyi.activity.OximeterActivity;
import com.example.lbq.guard.start.AppHost;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The blood pressure monitor, oximeter, spirometer and thermometer screens, each opened from its home tile. */
public class VitalSignsTest extends BleTestCase {

    @Test
    public void bloodPressureShowsTheCuffThenTheResultUploadsItAndShowsRanges() {
        BloodPressureMonitor monitor = new BloodPressureMonitor();
        PressActivity press = pressure(monitor);
        // Cuff pressure during a measurement shows in the main field.
        monitor.cuff(85);
        AppHost.idle();
        assertEquals("85", text(press, R.id.tv_xyj_shuju));

        monitor.result(120, 80, 72);
        savedDialogsShow(1);
        threadsReturn(PressActivity.class);
        // Three readings in this order, checked after threadsReturn so every reply handler has
        // finished.
        assertEquals(Arrays.asList("2/4=120", "2/3=80", "2/2=72"), server.readings(ACCOUNT));
        assertShows(press, "120 90 140", R.id.tv_xyj_ssy_shuzhi, R.id.tv_xyj_ssy_ckfw_xia, R.id.tv_xyj_ssy_ckfw_shang);
        assertShows(press, "80 60 90", R.id.tv_xyj_szy_shuzhi, R.id.tv_xyj_szy_ckfw_xia, R.id.tv_xyj_szy_ckfw_shang);
        assertShows(press, "72 60 100", R.id.tv_xyj_xl_shuzhi, R.id.tv_xyj_xl_ckfw_xia, R.id.tv_xyj_xl_ckfw_shang);
    }

    @Test
    public void oximeterShowsUploadsOnlyAMeasuredReadingAndConnectsAgain() {
        Oximeter oximeter = new Oximeter();
        oximeter.advertise();
        OximeterActivity oxi = open(R.id.lnlo_xyy, OximeterActivity.class);
        assertEquals("已连接", text(oxi, R.id.tv_xy_lianjie));
        // Before any measurement the upload button only shows this toast; the server later holds
        // exactly two readings.
        click(oxi, R.id.update_btn);
        assertEquals("请测量好数据再上传！", ShadowToast.getTextOfLatestToast());

        // A measurement only shows here; this screen uploads when the button is pressed.
        oximeter.measure(98, 72);
        AppHost.idle();
        assertShows(oxi, "98 98 72", R.id.tv_xy_shuju, R.id.tv_xyy_xy_shuzhi, R.id.tv_xyy_xl_shuzhi);
        click(oxi, R.id.update_btn);
        savedDialogsShow(1);
        threadsReturn(OximeterActivity.class);
        assertEquals(Arrays.asList("1/1=98", "1/2=72"), server.readings(ACCOUNT));
        assertShows(oxi, "95 100 60 100", R.id.tv_xyy_xy_ckfw_xia, R.id.tv_xyy_xy_ckfw_shang,
                R.id.tv_xyy_xl_ckfw_xia, R.id.tv_xyy_xl_ckfw_shang);

        // Unlike the scale, reconnecting takes the refresh button, which asks for the service
        // again; startService feeds that request to the same service controller as another start
        // command.
        oximeter.disconnect();
        AppHost.idle();
        assertEquals("未连接", text(oxi, R.id.tv_xy_lianjie));
        oximeter.advertise();
        click(oxi, R.id.refresh_btn);
        startService(oxi);
        AppHost.idle();
        assertEquals("已连接", text(oxi, R.id.tv_xy_lianjie));
        oximeter.measure(96, 80);
        AppHost.idle();
        // The new values replace the earlier ones.
        assertShows(oxi, "96 80", R.id.tv_xyy_xy_shuzhi, R.id.tv_xyy_xl_shuzhi);
    }

    @Test
    public void spirometerShowsTheBlowThenTheThreeAndUploadsTheLargest() {
        Spirometer spirometer = new Spirometer();
        spirometer.advertise();
        LungActivity lung = open(R.id.lnlo_fhy, LungActivity.class);
        assertEquals("已连接", text(lung, R.id.tv_fhy_lianjie));
        // The live blow value shows in the main field before any result arrives.
        spirometer.blowing(1850);
        AppHost.idle();
        assertEquals("1850", text(lung, R.id.tv_fhy_shuju));

        // Of the three results only the largest, 3500, is uploaded; the third upper range filling
        // in marks the save's reply.
        spirometer.results(3200, 3500, 3400);
        waitFor(() -> !text(lung, R.id.tv_fhy_fhl_dsc_ckfw_shang).isEmpty());
        assertEquals(Arrays.asList("4/15=3500"), server.readings(ACCOUNT));
        assertShows(lung, "3200 2500 5000", R.id.tv_fhy_fhl_dyc_shuzhi, R.id.tv_fhy_fhl_dyc_ckfw_xia, R.id.tv_fhy_fhl_dyc_ckfw_shang);
        assertShows(lung, "3500 2500 5000", R.id.tv_fhy_fhl_dec_shuzhi, R.id.tv_fhy_fhl_dec_ckfw_xia, R.id.tv_fhy_fhl_dec_ckfw_shang);
        assertShows(lung, "3400 2500 5000", R.id.tv_fhy_fhl_dsc_shuzhi, R.id.tv_fhy_fhl_dsc_ckfw_xia, R.id.tv_fhy_fhl_dsc_ckfw_shang);
        // The saved dialog follows that upload.
        savedDialogsShow(1);
        threadsReturn(LungActivity.class);
    }

    @Test
    public void thermometerShowsUploadsAndShowsTheRange() {
        Thermometer thermometer = new Thermometer();
        thermometer.advertise();
        WarmActivity warm = open(R.id.lnlo_ewj, WarmActivity.class);
        assertEquals("已连接", text(warm, R.id.tv_ewj_lianjie));
        thermometer.measure(36.6); // a FLOAT of 366 x 10^-1
        // The upper range is filled once the save's reply has been handled.
        waitFor(() -> !text(warm, R.id.tv_ewj_wd_ckfw_shang).isEmpty());
        assertEquals(Arrays.asList("8/40=36.6"), server.readings(ACCOUNT));
        // Both fields show 36.6, inside a range of 36.0 to 37.3.
        assertShows(warm, "36.6 36.6 36.0 37.3", R.id.tv_ewj_shuju, R.id.tv_ewj_wd_shuzhi, R.id.tv_ewj_wd_ckfw_xia,
                R.id.tv_ewj_wd_ckfw_shang);
        savedDialogsShow(1);
        threadsReturn(WarmActivity.class);
    }

    @Test
    public void thermometerLeftWithinTwoSecondsOfASaveShowsNoDialog() {
        Thermometer thermometer = new Thermometer();
        thermometer.advertise();
        WarmActivity warm = open(R.id.lnlo_ewj, WarmActivity.class);
        thermometer.measure(36.6);
        waitFor(() -> !text(warm, R.id.tv_ewj_wd_ckfw_shang).isEmpty());
        leftBeforeTheSavedDialog(warm, R.id.iv_ewj_fh);
    }

    @Test
    public void spirometerLeftWithinTwoSecondsOfASaveShowsNoDialog() {
        Spirometer spirometer = new Spirometer();
        spirometer.advertise();
        LungActivity lung = open(R.id.lnlo_fhy, LungActivity.class);
        spirometer.results(3200, 3500, 3400);
        waitFor(() -> !text(lung, R.id.tv_fhy_fhl_dsc_ckfw_shang).isEmpty());
        leftBeforeTheSavedDialog(lung, R.id.iv_fhy_fh);
    }

    @Test
    public void oximeterLeftWithinTwoSecondsOfASaveShowsNoDialog() {
        Oximeter oximeter = new Oximeter();
        oximeter.advertise();
        OximeterActivity oxi = open(R.id.lnlo_xyy, OximeterActivity.class);
        oximeter.measure(98, 72);
        AppHost.idle();
        // The upload follows the button press; the tv_xyy_xl_ckfw_shang range filling in marks the
        // save's reply before the screen is left.
        click(oxi, R.id.update_btn);
        waitFor(() -> !text(oxi, R.id.tv_xyy_xl_ckfw_shang).isEmpty());
        leftBeforeTheSavedDialog(oxi, R.id.iv_xyy_fh);
    }

    @Test
    public void aBloodPressureResultWithoutItsTimeStampOrPulse() {
        BloodPressureMonitor monitor = new BloodPressureMonitor();
        // Without its time stamp the result still shows and saves.
        monitor.timeStamp = false;
        PressActivity press = pressure(monitor);
        monitor.result(118, 76, 66);
        AppHost.idle();
        assertShows(press, "118 76 66", R.id.tv_xyj_ssy_shuzhi, R.id.tv_xyj_szy_shuzhi, R.id.tv_xyj_xl_shuzhi);
        savedDialogsShow(1);
        // Without the pulse the third field shows 0 although 66 is passed; the second save makes
        // savedDialogsShow(2) count two dialogs.
        monitor.pulse = false;
        monitor.result(131, 85, 66);
        AppHost.idle();
        assertShows(press, "131 85 0", R.id.tv_xyj_ssy_shuzhi, R.id.tv_xyj_szy_shuzhi, R.id.tv_xyj_xl_shuzhi);
        savedDialogsShow(2);
    }

    /**
     * Advertises before opening so the connection is made as the screen starts its service.
     */
    private PressActivity pressure(BloodPressureMonitor monitor) {
        monitor.advertise();
        PressActivity press = open(R.id.lnlo_xyj, PressActivity.class);
        assertEquals("已连接", text(press, R.id.tv_xyj_lianjie));
        return press;
    }
}
