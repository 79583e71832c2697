package com.example.lbq.guard.history;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.zonghepingjia.activity.AssessActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.activity.ShActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.sh_day.activity.DayShActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.sh_once.activity.OnceShActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class BandHistoryTest extends HistoryTestCase {

    /** Heart rate, energy, distance and the night's sleep the band gives with its steps. */
    private void band(long time, double steps) {
        server.addReading(ACCOUNT, 7, 32, steps, time);
        sleep(time);
        double[][] items = {{2, 72}, {33, 300}, {34, 5000}};
        for (double[] item : items) {
            server.addReading(ACCOUNT, 7, (int) item[0], item[1], time);
        }
    }

    private void sleep(long time) {
        double[][] items = {{29, 28800}, {35, 100}, {30, 200}, {28, 20}};
        for (double[] item : items) {
            server.addReading(ACCOUNT, 7, (int) item[0], item[1], time);
        }
    }

    private ShActivity summary() {
        AssessActivity assess = archive();
        click(assess, R.id.rl_zhjk_sh);
        return next(assess, ShActivity.class);
    }

    private static String summaryRow(View row) {
        return text(row, R.id.tv_shls_shijian) + " " + text(row, R.id.tv_shls_bushu) + " "
                + text(row, R.id.tv_shls_cankaofanwei_xia) + "~" + text(row, R.id.tv_shls_cankaofanwei_shang) + " "
                + text(row, R.id.tv_shls_zuigao) + "/" + text(row, R.id.tv_shls_zuidi);
    }

    @Test
    public void listsDaysThenReadingsThenOneMomentAndGoesBack() throws Exception {
        band(at(1, 12, 0), 4000);
        band(at(1, 21, 30), 9000);
        band(at(0, 10, 0), 3000);
        ShActivity sh = summary();
        assertEquals(day(0) + " 3000.0 6000~30000 3000.0/3000.0", summaryRow(row(sh, R.id.lv_shls, 0)));
        assertEquals(day(1) + " 9000.0 6000~30000 9000.0/4000.0", summaryRow(row(sh, R.id.lv_shls, 1)));
        waitFor(() -> text(sh, R.id.health_advic_shtv).contains("步数:步数偏离，请每天适量步行。\n"));
        String advice = text(sh, R.id.health_advic_shtv);
        assertEquals(advice, 8, advice.split("\n").length);

        ActivityController<DayShActivity> dayC = tap(sh, row(sh, R.id.lv_shls, 1), DayShActivity.class);
        DayShActivity day = dayC.get();
        View night = row(day, R.id.lv_day_shls, 0);
        View noon = row(day, R.id.lv_day_shls, 1);
        assertEquals(2, rows(day, R.id.lv_day_shls));
        assertEquals("21:30:00 9000.0 6000~30000", text(night, R.id.tv_day_shls_shijian) + " "
                + text(night, R.id.tv_day_shls_bushu) + " " + text(night, R.id.tv_day_shls_cankaofanwei_xia)
                + "~" + text(night, R.id.tv_shls_cankaofanwei_shang));
        assertEquals("12:00:00 4000.0", text(noon, R.id.tv_day_shls_shijian) + " " + text(noon, R.id.tv_day_shls_bushu));

        OnceShActivity once = tap(day, noon, OnceShActivity.class).get();
        waitFor(() -> text(once, R.id.tv_once_shls_bushu_shuzhi).equals("4000.0"));
        assertEquals("4000.0 6000~30000", item(once, "tv_once_shls_bushu"));
        assertEquals("72.0 60~100", item(once, "tv_once_shls_xinlv"));
        assertEquals("300.0 150~1000", item(once, "tv_once_shls_nengliang"));
        assertEquals("5000.0 3000~20000", item(once, "tv_once_shls_juli"));
        assertEquals("28800.0 25200~36000", item(once, "tv_once_shls_shuimian"));
        assertEquals("100.0 60~240", item(once, "tv_once_shls_shenshui"));
        assertEquals("200.0 120~360", item(once, "tv_once_shls_qianshui"));
        assertEquals("20.0 0~60", item(once, "tv_once_shls_qingxing"));

        once.onBackPressed();
        backTo(once, dayC);
        assertEquals(2, rows(day, R.id.lv_day_shls));
        assertEquals("12:00:00", text(row(day, R.id.lv_day_shls, 1), R.id.tv_day_shls_shijian));

        click(day, R.id.iv_day_shls_fh);
        ShActivity again = next(day, ShActivity.class);
        assertEquals(day(1) + " 9000.0 6000~30000 9000.0/4000.0", summaryRow(row(again, R.id.lv_shls, 1)));
    }

    @Test
    public void aDayWithNoStepsHasNoRowAndTheOthersKeepTheirOwn() {
        band(at(2, 9, 0), 7000);
        band(at(2, 18, 0), 12000);
        sleep(at(1, 7, 0));
        band(at(0, 8, 0), 6500);
        ShActivity sh = summary();
        assertEquals(day(0) + " 6500.0 6000~30000 6500.0/6500.0", summaryRow(row(sh, R.id.lv_shls, 0)));
        assertEquals(day(2) + " 12000.0 6000~30000 12000.0/7000.0", summaryRow(row(sh, R.id.lv_shls, 1)));
        assertEquals(2, rows(sh, R.id.lv_shls));
    }
}
