/*
 * Tests the wristband history in three levels: a list of days, the readings of one day, and a
 * single reading's full set of items. Back navigation must return to each list unchanged. Readings
 * are seeded on the server as steps plus the other band and sleep items at one moment, and the
 * test then walks the screens from the archive row. A day whose only readings are sleep items gets
 * no row, which shifts the row indexes used below.
 */
package com.example.lbq.guard.history;

import static org.junit.Assert.assertEquals;

import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.activity.ShActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.sh_day.activity.DayShActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.sh_once.activity.OnceShActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

public class BandHistoryTest extends HistoryTestCase {
    /**
     * Summary columns in order: date, latest steps, lower and upper range, highest and lowest of
     * the day.
     */
    private static final int[] SUMMARY = {R.id.tv_shls_shijian, R.id.tv_shls_bushu, R.id.tv_shls_cankaofanwei_xia,
            R.id.tv_shls_cankaofanwei_shang, R.id.tv_shls_zuigao, R.id.tv_shls_zuidi};

    /** Heart rate, energy, distance and the night's sleep the band gives with its steps. */
    private void band(long time, double steps) {
        // Steps are saved first, then the sleep items, then heart rate, energy and distance, all
        // at the same time.
        server.addReading(ACCOUNT, 7, 32, steps, time);
        sleep(time);
        // Pairs of {item type, value}; the item type is cast back to int when saved.
        double[][] items = {{2, 72}, {33, 300}, {34, 5000}};
        for (double[] item : items) {
            server.addReading(ACCOUNT, 7, (int) item[0], item[1], time);
        }
    }

    private void sleep(long time) {
        // A night of 28800 in total with parts 100, 200 and 20. On its own it gives no summary
        // row.
        double[][] items = {{29, 28800}, {35, 100}, {30, 200}, {28, 20}};
        for (double[] item : items) {
            server.addReading(ACCOUNT, 7, (int) item[0], item[1], time);
        }
    }

    /** Day 2's newest steps are not its highest; day 1 has a night's sleep but no steps, so no row. */
    @Test
    public void listsDaysThenReadingsThenOneMomentAndGoesBack() throws Exception {
        // Day 2 has 9000 at 12:00 and 4000 at 21:30. Its row shows the latest (4000), the highest
        // (9000) and the lowest (4000).
        band(at(2, 12, 0), 9000);
        band(at(2, 21, 30), 4000);
        sleep(at(1, 7, 0));
        band(at(0, 10, 0), 3000);
        ShActivity sh = history(R.id.rl_zhjk_sh, ShActivity.class);
        // Newest day first. Day 0 has one reading, so latest, highest and lowest are all 3000.
        assertEquals(Arrays.asList(day(0) + " 3000.0 6000 30000 3000.0 3000.0",
                day(2) + " 4000.0 6000 30000 9000.0 4000.0"), texts(sh, R.id.lv_shls, SUMMARY));
        // The latest steps, 3000, fall below the lower bound 6000, hence the deviation line.
        waitFor(() -> text(sh, R.id.health_advic_shtv).contains("步数:步数偏离，请每天适量步行。\n"));
        String advice = text(sh, R.id.health_advic_shtv);
        // The advice must hold exactly eight lines.
        assertEquals(advice, 8, advice.split("\n").length);

        // Row 1 is day 2, because day 1 has no row.
        ActivityController<DayShActivity> dayC = tap(sh, row(sh, R.id.lv_shls, 1), DayShActivity.class);
        DayShActivity day = dayC.get();
        int[] ids = {R.id.tv_day_shls_shijian, R.id.tv_day_shls_bushu, R.id.tv_day_shls_cankaofanwei_xia,
                R.id.tv_shls_cankaofanwei_shang};
        // Within a day, newest first, so row 1 is the 12:00 reading of 9000.
        List<String> rows = Arrays.asList("21:30:00 4000.0 6000 30000", "12:00:00 9000.0 6000 30000");
        assertEquals(rows, texts(day, R.id.lv_day_shls, ids));

        OnceShActivity once = tap(day, row(day, R.id.lv_day_shls, 1), OnceShActivity.class).get();
        waitFor(() -> text(once, R.id.tv_once_shls_bushu_shuzhi).equals("9000.0"));
        // Each item reads "value lower~upper" from its _shuzhi, _ckfw_xia and _ckfw_shang views.
        assertEquals("9000.0 6000~30000", item(once, "tv_once_shls_bushu"));
        assertEquals("72.0 60~100", item(once, "tv_once_shls_xinlv"));
        assertEquals("300.0 150~1000", item(once, "tv_once_shls_nengliang"));
        assertEquals("5000.0 3000~20000", item(once, "tv_once_shls_juli"));
        assertEquals("28800.0 25200~36000", item(once, "tv_once_shls_shuimian"));
        assertEquals("100.0 60~240", item(once, "tv_once_shls_shenshui"));
        assertEquals("200.0 120~360", item(once, "tv_once_shls_qianshui"));
        assertEquals("20.0 0~60", item(once, "tv_once_shls_qingxing"));

        // Back from the single reading must reach the day list as a singleTop delivery, and that
        // list keeps its rows.
        once.onBackPressed();
        backTo(once, dayC);
        assertEquals(rows, texts(day, R.id.lv_day_shls, ids));

        // The day screen's back icon starts a new history screen, and its row 1 is still day 2
        // with the same figures.
        click(day, R.id.iv_day_shls_fh);
        ShActivity again = next(day, ShActivity.class);
        assertEquals(day(2) + " 4000.0 6000 30000 9000.0 4000.0", texts(again, R.id.lv_shls, SUMMARY).get(1));
    }
}
