/*
 * Tests the body fat scale screen for two models, each time with the scale advertising before the
 * screen is opened from its home tile. Live weights replace the main field, and a full measurement
 * of eight values is shown, uploaded as ten readings with two derived values, and confirmed by the
 * saved dialog. Other tests cover a locale writing decimal commas, profile settings the app reads
 * from SharedPreferences, and a dropped connection found again.
 */
package com.example.lbq.guard.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.devices.BodyFatScale;
import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.tizhicheng.activity.FatActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.activity.TzcActivity;
import com.example.lbq.guard.start.AppHost;
import com.example.tz_blutooth.ble.BlutoothClass;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class ScaleTest extends BleTestCase {

    @Test
    public void weighsShowsTheSetUploadsItAndShowsRanges() {
        BodyFatScale scale = new BodyFatScale(1);
        scale.advertise();
        FatActivity fat = open(R.id.lnlo_tzc, FatActivity.class);
        assertEquals("已连接", text(fat, R.id.tv_tzc_lianjie));
        // On connecting, the first model is sent exactly this one frame.
        assertEquals(Arrays.asList("83000114A8"), scale.writtenHex());

        // Each live weight replaces the last; idling runs the main-thread update.
        scale.weigh(77.0);
        AppHost.idle();
        assertEquals("77.0", text(fat, R.id.tv_tzc_shuju));
        scale.weigh(70.5);
        AppHost.idle();
        assertEquals("70.5", text(fat, R.id.tv_tzc_shuju));

        // The first two values show in tv_tzc_tz_shuzhi and tv_tzc_tzl_shuzhi, the other six in
        // the six fields asserted below, in the same order.
        scale.measure(70.5, 18.5, 55.2, 45.1, 1580, 2.9, 8, 30);
        savedDialogsShow(1);
        // the dialog's timer thread ends: no thread is left running the screen's code
        threadsReturn(FatActivity.class);
        // Eight sent values plus two derived ones, in this upload order: 57.5 equals 70.5 × (1 −
        // 0.185) rounded, and 25.0 equals 70.5 / 1.68², 168 being the height TiZhiCheng.h is reset
        // to after each test.
        assertEquals(Arrays.asList("3/14=70.5", "3/12=18.5", "3/6=57.5", "3/11=8", "3/13=25.0", "3/9=45.1",
                "3/8=55.2", "3/5=2.9", "3/10=30", "3/7=1580"), server.readings(ACCOUNT));
        assertShows(fat, "70.5 45 75", R.id.tv_tzc_tz_shuzhi, R.id.tv_tzc_tz_ckfw_xia, R.id.tv_tzc_tz_ckfw_shang);
        assertShows(fat, "18.5 10 25", R.id.tv_tzc_tzl_shuzhi, R.id.tv_tzc_tzl_ckfw_xia, R.id.tv_tzc_tzl_ckfw_shang);
        assertShows(fat, "57.5 40 70", R.id.tv_tzc_qztz_shuzhi, R.id.tv_tzc_qztz_ckfw_xia, R.id.tv_tzc_qztz_ckfw_shang);
        assertShows(fat, "25.0 18.5 23.9", R.id.tv_tzc_bmi_shuzhi, R.id.tv_tzc_bmi_ckfw_xia, R.id.tv_tzc_bmi_ckfw_shang);
        assertShows(fat, "55.2 45.1 2.9 1580 8 30", R.id.tv_tzc_tsf_shuzhi, R.id.tv_tzc_jr_shuzhi, R.id.tv_tzc_gl_shuzhi,
                R.id.tv_tzc_jcdx_shuzhi, R.id.tv_tzc_nzzf_shuzhi, R.id.tv_tzc_tnl_shuzhi);
        assertShows(fat, "2.0 3.5 1 9", R.id.tv_tzc_gl_ckfw_xia, R.id.tv_tzc_gl_ckfw_shang, R.id.tv_tzc_nzzf_ckfw_xia,
                R.id.tv_tzc_nzzf_ckfw_shang);
        iconsGo(fat, R.id.iv_tzc_fh, R.id.iv_tzc_lstz, TzcActivity.class);
    }

    @Test
    public void aPhoneWritingDecimalCommasReadsTheSetAsWell() {
        Locale locale = Locale.getDefault();
        // A German default formats decimals with commas; the derived values must still come out
        // with points, and the finally restores the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            BodyFatScale scale = new BodyFatScale(1);
            scale.advertise();
            FatActivity fat = open(R.id.lnlo_tzc, FatActivity.class);
            scale.measure(70.5, 18.5, 55.2, 45.1, 1580, 2.9, 8, 30);
            savedDialogsShow(1);
            assertShows(fat, "57.5 25.0", R.id.tv_tzc_qztz_shuzhi, R.id.tv_tzc_bmi_shuzhi);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void secondModelSendsItsItemsOneFrameEach() {
        Calendar now = Calendar.getInstance();
        // Stored before the screen opens: sex 1, height 150, and a birth date of 1 January twelve
        // years back, which makes the age 12 on any day of the year.
        prefs("total_xingbie").edit().putInt("total_xingbie", 1).commit();
        prefs("total_shengao").edit().putString("total_shengao", "150").commit();
        prefs("total_birthday").edit().putString("total_nian", "" + (now.get(Calendar.YEAR) - 12))
                .putString("total_yue", "1").putString("total_ri", "1").commit();
        BodyFatScale scale = new BodyFatScale(2);
        scale.advertise();
        FatActivity fat = open(R.id.lnlo_tzc, FatActivity.class);
        assertEquals(Arrays.asList("ACFFFA010000CCC7", "AC761BBC18E96504"), scale.writtenHex());

        scale.weigh(39.6);
        AppHost.idle();
        assertEquals("39.6", text(fat, R.id.tv_tzc_shuju));
        scale.measure(41.3, 21.7, 58.3, 28.4, 1150, 1.8, 2, 12);
        AppHost.idle();
        // The derived fields match the same arithmetic: 41.3 × (1 − 0.217) ≈ 32.3 and 41.3 / 1.50²
        // ≈ 18.4.
        assertShows(fat, "41.3 21.7 32.3 18.4 58.3 28.4 1.8 1150 2 12", R.id.tv_tzc_tz_shuzhi, R.id.tv_tzc_tzl_shuzhi,
                R.id.tv_tzc_qztz_shuzhi, R.id.tv_tzc_bmi_shuzhi, R.id.tv_tzc_tsf_shuzhi, R.id.tv_tzc_jr_shuzhi,
                R.id.tv_tzc_gl_shuzhi, R.id.tv_tzc_jcdx_shuzhi, R.id.tv_tzc_nzzf_shuzhi, R.id.tv_tzc_tnl_shuzhi);
        savedDialogsShow(1);
        assertEquals(10, server.readings(ACCOUNT).size());
    }

    @Test
    public void aLostConnectionShowsAndTheScaleIsFoundAgain() {
        BodyFatScale scale = new BodyFatScale(1);
        scale.advertise();
        FatActivity fat = open(R.id.lnlo_tzc, FatActivity.class);
        assertEquals("已连接", text(fat, R.id.tv_tzc_lianjie));

        // Both the label and BlutoothClass.connected reflect the loss.
        scale.disconnect();
        AppHost.idle();
        assertEquals("未连接", text(fat, R.id.tv_tzc_lianjie));
        assertFalse(BlutoothClass.connected);

        // Advertising again is enough here: with no further startService call, the running service
        // finds the scale.
        scale.advertise();
        AppHost.idle();
        assertEquals("已连接", text(fat, R.id.tv_tzc_lianjie));
        scale.weigh(70.5);
        AppHost.idle();
        assertEquals("70.5", text(fat, R.id.tv_tzc_shuju));
    }
}
