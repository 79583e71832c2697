/*
 * Tests the scale history in three levels: a list of days, the weighings of one day, and every
 * item of a single weighing. Going back must return to each list unchanged. Each weighing saves
 * weight plus nine other items at one moment, and the single-reading screen is checked item by
 * item through index-aligned arrays. Day 2 has no weighing, so the row indexes skip it.
 */
package com.example.lbq.guard.history;

import static org.junit.Assert.assertEquals;

import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.activity.TzcActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.tzc_day.activity.DayTzcActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.tzc_once.OnceTzcActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

public class ScaleHistoryTest extends HistoryTestCase {
    /**
     * Summary columns in order: date, latest weight, lower and upper range, highest and lowest of
     * the day.
     */
    private static final int[] SUMMARY = {R.id.tv_tzcls_shijian, R.id.tv_tzcls_tizhong, R.id.tv_tzcls_cankaofanwei_xia,
            R.id.tv_tzcls_cankaofanwei_shang, R.id.tv_tzcls_zuigao, R.id.tv_tzcls_zuidi};
    /** The views of OnceTzcActivity, the items the scale saves, a value of each and its range in the stand-in. */
    private static final String[] VIEWS = {"gl", "qztz", "jcdx", "tsf", "jr", "tnl", "nzzf", "tzl", "bmi"};
    /**
     * ITEMS, VALUES and RANGES line up with VIEWS by index, and all four must keep the same
     * length.
     */
    private static final int[] ITEMS = {5, 6, 7, 8, 9, 10, 11, 12, 13};
    private static final double[] VALUES = {2.8, 55, 1500, 55, 45, 30, 5, 20, 22.5};
    private static final String[] RANGES = {"2.0~3.5", "40~70", "1200~2000", "50~65", "30~60", "18~60", "1~9", "10~25", "18.5~23.9"};

    /** A full weighing: weight and the nine other items, all at one moment. */
    private void weigh(long time, double weight) {
        // Weight is item 14, saved before the nine others at the same time.
        server.addReading(ACCOUNT, 3, 14, weight, time);
        for (int i = 0; i < ITEMS.length; i++) {
            server.addReading(ACCOUNT, 3, ITEMS[i], VALUES[i], time);
        }
    }

    /** Days grouped into rows, each with its own highest and lowest (day 3's newest is not its highest), none for day 2. */
    @Test
    public void listsDaysThenReadingsThenOneWeighingAndGoesBack() throws Exception {
        // Day 3 has 72.0 at 08:00 and 70.5 at 20:15. Its row shows latest 70.5, highest 72.0,
        // lowest 70.5.
        weigh(at(3, 8, 0), 72.0);
        weigh(at(3, 20, 15), 70.5);
        weigh(at(1, 9, 0), 76.0);
        weigh(at(0, 7, 30), 71.0);
        TzcActivity tzc = history(R.id.rl_zhjk_tzc, TzcActivity.class);
        // Newest day first, with no row for day 2, so day 3 is row 2.
        assertEquals(Arrays.asList(day(0) + " 71.0 45 75 71.0 71.0", day(1) + " 76.0 45 75 76.0 76.0",
                day(3) + " 70.5 45 75 72.0 70.5"), texts(tzc, R.id.lv_tzcls, SUMMARY));

        // Row 2 is day 3; its day list shows 20:15 before 08:00.
        ActivityController<DayTzcActivity> dayC = tap(tzc, row(tzc, R.id.lv_tzcls, 2), DayTzcActivity.class);
        DayTzcActivity day = dayC.get();
        int[] ids = {R.id.tv_day_tzcls_shijian, R.id.tv_day_tzcls_tizhong, R.id.tv_day_tzcls_cankaofanwei_xia,
                R.id.tv_day_tzcls_cankaofanwei_shang};
        List<String> rows = Arrays.asList("20:15:00 70.5 45 75", "08:00:00 72.0 45 75");
        assertEquals(rows, texts(day, R.id.lv_day_tzcls, ids));

        // Row 1 of the day list is the 08:00 weighing of 72.0.
        OnceTzcActivity once = tap(day, row(day, R.id.lv_day_tzcls, 1), OnceTzcActivity.class).get();
        waitFor(() -> text(once, R.id.tv_once_tzcls_tz_shuzhi).equals("72.0"));
        assertEquals("72.0 45~75", item(once, "tv_once_tzcls_tz"));
        for (int i = 0; i < VIEWS.length; i++) {
            // A double in string concatenation prints as Java's toString: 55 becomes "55.0" and
            // 2.8 stays "2.8". This matches how the screen shows values.
            assertEquals(VALUES[i] + " " + RANGES[i], item(once, "tv_once_tzcls_" + VIEWS[i]));
        }

        click(once, R.id.iv_once_tzcls_fh);
        // The back icon must reach the day list as a singleTop delivery, and that list keeps its
        // two rows.
        backTo(once, dayC);
        assertEquals(rows, texts(day, R.id.lv_day_tzcls, ids));

        // Back from the day screen starts a new scale history, whose row 2 is still day 3.
        day.onBackPressed();
        TzcActivity again = next(day, TzcActivity.class);
        assertEquals(day(3) + " 70.5 45 75 72.0 70.5", texts(again, R.id.lv_tzcls, SUMMARY).get(2));
    }
}
