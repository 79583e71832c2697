package com.example.lbq.guard.history;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.zonghepingjia.activity.AssessActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.activity.TzcActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.tzc_day.activity.DayTzcActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.tzc_once.OnceTzcActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ScaleHistoryTest extends HistoryTestCase {
    /** The views of OnceTzcActivity, the items the scale saves, a value of each and its range in the stand-in. */
    private static final String[] VIEWS = {"gl", "qztz", "jcdx", "tsf", "jr", "tnl", "nzzf", "tzl", "bmi"};
    private static final int[] ITEMS = {5, 6, 7, 8, 9, 10, 11, 12, 13};
    private static final double[] VALUES = {2.8, 55, 1500, 55, 45, 30, 5, 20, 22.5};
    private static final String[] RANGES = {"2.0~3.5", "40~70", "1200~2000", "50~65", "30~60", "18~60", "1~9", "10~25", "18.5~23.9"};

    /** A full weighing: weight and the nine other items, all at one moment. */
    private void weigh(long time, double weight) {
        server.addReading(ACCOUNT, 3, 14, weight, time);
        for (int i = 0; i < ITEMS.length; i++) {
            server.addReading(ACCOUNT, 3, ITEMS[i], VALUES[i], time);
        }
    }

    private TzcActivity summary() {
        AssessActivity assess = archive();
        click(assess, R.id.rl_zhjk_tzc);
        return next(assess, TzcActivity.class);
    }

    private static String summaryRow(View row) {
        return text(row, R.id.tv_tzcls_shijian) + " " + text(row, R.id.tv_tzcls_tizhong) + " "
                + text(row, R.id.tv_tzcls_cankaofanwei_xia) + "~" + text(row, R.id.tv_tzcls_cankaofanwei_shang) + " "
                + text(row, R.id.tv_tzcls_zuigao) + "/" + text(row, R.id.tv_tzcls_zuidi);
    }

    @Test
    public void listsDaysThenReadingsThenOneWeighingAndGoesBack() throws Exception {
        weigh(at(2, 8, 0), 70.5);
        weigh(at(2, 20, 15), 72.0);
        weigh(at(1, 9, 0), 76.0);
        weigh(at(0, 7, 30), 71.0);
        TzcActivity tzc = summary();
        assertEquals(day(0) + " 71.0 45~75 71.0/71.0", summaryRow(row(tzc, R.id.lv_tzcls, 0)));
        assertEquals(day(1) + " 76.0 45~75 76.0/76.0", summaryRow(row(tzc, R.id.lv_tzcls, 1)));
        assertEquals(day(2) + " 72.0 45~75 72.0/70.5", summaryRow(row(tzc, R.id.lv_tzcls, 2)));
        waitFor(() -> text(tzc, R.id.health_advic_tzctv).contains("体重:现阶段很健康！\n"));

        ActivityController<DayTzcActivity> dayC = tap(tzc, row(tzc, R.id.lv_tzcls, 2), DayTzcActivity.class);
        DayTzcActivity day = dayC.get();
        View evening = row(day, R.id.lv_day_tzcls, 0);
        View morning = row(day, R.id.lv_day_tzcls, 1);
        assertEquals(2, rows(day, R.id.lv_day_tzcls));
        assertEquals("20:15:00 72.0 45~75", text(evening, R.id.tv_day_tzcls_shijian) + " "
                + text(evening, R.id.tv_day_tzcls_tizhong) + " " + text(evening, R.id.tv_day_tzcls_cankaofanwei_xia)
                + "~" + text(evening, R.id.tv_day_tzcls_cankaofanwei_shang));
        assertEquals("08:00:00 70.5", text(morning, R.id.tv_day_tzcls_shijian) + " " + text(morning, R.id.tv_day_tzcls_tizhong));

        OnceTzcActivity once = tap(day, morning, OnceTzcActivity.class).get();
        waitFor(() -> text(once, R.id.tv_once_tzcls_tz_shuzhi).equals("70.5"));
        assertEquals("70.5 45~75", item(once, "tv_once_tzcls_tz"));
        for (int i = 0; i < VIEWS.length; i++) {
            assertEquals(VALUES[i] + " " + RANGES[i], item(once, "tv_once_tzcls_" + VIEWS[i]));
        }

        click(once, R.id.iv_once_tzcls_fh);
        backTo(once, dayC);
        assertEquals(2, rows(day, R.id.lv_day_tzcls));
        assertEquals("08:00:00", text(row(day, R.id.lv_day_tzcls, 1), R.id.tv_day_tzcls_shijian));

        day.onBackPressed();
        TzcActivity again = next(day, TzcActivity.class);
        assertEquals(day(2) + " 72.0 45~75 72.0/70.5", summaryRow(row(again, R.id.lv_tzcls, 2)));
    }

    @Test
    public void readingsOfTwoDaysMakeTwoRowsWithTheirOwnHighestAndLowest() {
        server.addReading(ACCOUNT, 3, 14, 68.2, at(3, 7, 0));
        server.addReading(ACCOUNT, 3, 14, 69.9, at(3, 12, 0));
        server.addReading(ACCOUNT, 3, 14, 67.5, at(3, 21, 0));
        server.addReading(ACCOUNT, 3, 14, 70.0, at(0, 6, 0));
        server.addReading(ACCOUNT, 3, 14, 71.5, at(0, 7, 0));
        TzcActivity tzc = summary();
        assertEquals(day(0) + " 71.5 45~75 71.5/70.0", summaryRow(row(tzc, R.id.lv_tzcls, 0)));
        assertEquals(day(3) + " 67.5 45~75 69.9/67.5", summaryRow(row(tzc, R.id.lv_tzcls, 1)));
        assertEquals(2, rows(tzc, R.id.lv_tzcls));
    }
}
