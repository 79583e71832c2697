/*
 * Tests the history screens of the blood pressure, oximeter, spirometer, glucose and thermometer
 * devices. Each test seeds readings on the server and opens the history screen from its archive
 * row. It then checks the day rows (latest, range, highest, lowest), the advice line, and the day
 * screen that the last row opens. Rows are read newest first, so index 2 is the day two days ago.
 * A day row shows its newest value next to its highest and lowest, and the advice judges only the
 * newest reading overall.
 */
package com.example.lbq.guard.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_ewenji.activity.EwjActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_ewenji.ewj_day.activity.DayEwjActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_feihuoliang.activity.FhlActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_feihuoliang.fhl_day.activity.DayFhlActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xuetangyi.activity.XtyActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xuetangyi.xty_day.activity.DayXtyActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyaji.activity.XyjActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyaji.xyj_day.activity.DayXyjActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyangyi.activity.XyyActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyangyi.xyy_day.activity.DayXyyActivity;

import org.junit.Test;

import java.util.Arrays;

/** The histories of the blood pressure, oximeter, spirometer, glucose and thermometer readings. */
public class HistoryTest extends HistoryTestCase {
    /** Two readings two days ago (at 08:00 and 20:00), one yesterday, one today. */
    private final long[] times = {at(2, 8, 0), at(2, 20, 0), at(1, 9, 0), at(0, 7, 30)};

    /** Saves one device's readings at the four times: one row of values (by item type) each. */
    private void seed(int deviceType, int[] itemTypes, double[]... values) {
        // values must hold one row per time and one value per item type, in the same order as
        // itemTypes. Shorter arrays throw ArrayIndexOutOfBoundsException.
        for (int t = 0; t < times.length; t++) {
            for (int i = 0; i < itemTypes.length; i++) {
                server.addReading(ACCOUNT, deviceType, itemTypes[i], values[t][i], times[t]);
            }
        }
    }

    /** The summary's advice line, once the reply has filled it. */
    private static void assertAdvice(String advice, Activity page, int id) {
        // Every advice line ends with a newline, so a trailing one shows the reply has filled the
        // view before the full text is compared.
        waitFor(() -> text(page, id).endsWith("\n"));
        assertEquals(advice, text(page, id));
    }

    @Test
    public void pressureHistoryListsDaysAndTheLastRowOpensItsDay() {
        // Item types 4, 3 and 2 land in the systolic, diastolic and heart-rate columns, going by
        // the views asserted below.
        seed(2, new int[] {4, 3, 2}, new double[] {130, 85, 72}, new double[] {150, 95, 80},
                new double[] {120, 80, 70}, new double[] {110, 70, 65});
        XyjActivity page = history(R.id.rl_zhjk_xyj, XyjActivity.class);

        // Day 2 has 130/85/72 at 08:00 and 150/95/80 at 20:00. Its row shows the latest 150 as
        // both value and highest, with 130 the lowest; likewise 95 and 85, 80 and 72.
        assertEquals(Arrays.asList(
                day(0) + " 110.0 90 140 110.0 110.0 70.0 60 90 70.0 70.0 65.0 60 100 65.0 65.0",
                day(1) + " 120.0 90 140 120.0 120.0 80.0 60 90 80.0 80.0 70.0 60 100 70.0 70.0",
                day(2) + " 150.0 90 140 150.0 130.0 95.0 60 90 95.0 85.0 80.0 60 100 80.0 72.0"),
                texts(page, R.id.lv_xyjls, R.id.tv_xyjls_shijian, R.id.tv_xyjls_gaoya,
                        R.id.tv_xyjls_cankaofanwei_gaoya_xia, R.id.tv_xyjls_cankaofanwei_gaoya_shang,
                        R.id.tv_xyjls_zuigao_gaoya, R.id.tv_xyjls_zuidi_gaoya, R.id.tv_xyjls_diya,
                        R.id.tv_xyjls_cankaofanwei_diya_xia, R.id.tv_xyjls_cankaofanwei_diya_shang,
                        R.id.tv_xyjls_zuigao_diya, R.id.tv_xyjls_zuidi_diya, R.id.tv_xyjls_xinlvshuzhi,
                        R.id.tv_xyjls_cankaofanwei_xinlv_xia, R.id.tv_xyjls_cankaofanwei_xinlv_shang,
                        R.id.tv_xyjls_zuigao_xinlv, R.id.tv_xyjls_zuidi_xinlv));
        // Judged on today's 110/70/65, all inside their ranges. The advice order is heart rate,
        // diastolic, then systolic.
        assertAdvice("心率:现阶段很健康！\n舒张压:现阶段很健康！\n收缩压:现阶段很健康！\n", page, R.id.health_advic_xyjtv);
        // Row 2 is two days ago; its day screen lists 20:00 before 08:00.
        DayXyjActivity dayPage = tap(page, row(page, R.id.lv_xyjls, 2), DayXyjActivity.class).get();
        assertEquals(Arrays.asList("20:00:00 150.0 90 140 95.0 60 90 80.0 60 100",
                "08:00:00 130.0 90 140 85.0 60 90 72.0 60 100"),
                texts(dayPage, R.id.lv_day_xyjls, R.id.tv_day_xyjls_shijian, R.id.tv_day_xyjls_gaoya,
                        R.id.tv_day_xyjls_cankaofanwei_gaoya_xia, R.id.tv_day_xyjls_cankaofanwei_gaoya_shang,
                        R.id.tv_day_xyjls_diya, R.id.tv_day_xyjls_cankaofanwei_diya_xia,
                        R.id.tv_day_xyjls_cankaofanwei_diya_shang, R.id.tv_day_xyjls_xinlvshuzhi,
                        R.id.tv_day_xyjls_cankaofanwei_xinlv_xia, R.id.tv_day_xyjls_cankaofanwei_xinlv_shang));
    }

    /** A pressure and an oximeter reading at one time, with or without heart rate. */
    private void pressureAndOximeter(long time, boolean heartRate) {
        server.addReading(ACCOUNT, 2, 4, 120, time);
        server.addReading(ACCOUNT, 1, 1, 97, time);
        // Heart rate goes to both devices, or to neither.
        if (heartRate) {
            server.addReading(ACCOUNT, 2, 2, 70, time);
            server.addReading(ACCOUNT, 1, 2, 70, time);
        }
    }

    /**
     * Eight readings yesterday and one on each of the eight days before, the oldest of each without heart rate:
     * their rows, in reused views, show none.
     */
    @Test
    public void rowsOfAReadingWithoutHeartRateShowNoneOfAnother() {
        // n = 1 puts yesterday's 01:00 reading without heart rate. n = 8 puts day 9 at 09:00
        // without heart rate. Every other reading has heart rate.
        for (int n = 1; n <= 8; n++) {
            // Yesterday gets readings at 01:00 through 08:00, eight in all.
            pressureAndOximeter(at(1, n, 0), n > 1);
            // Days 2 through 9 each get one reading, so the summary has 9 rows.
            pressureAndOximeter(at(n + 1, 9, 0), n < 8);
        }
        XyjActivity xyj = history(R.id.rl_zhjk_xyj, XyjActivity.class);
        // Row 8 is the oldest day, 9. Its four heart-rate views are empty, so the joined text is
        // 120.0 followed by four spaces.
        assertEquals(day(9) + " 120.0    ", texts(xyj, R.id.lv_xyjls, R.id.tv_xyjls_shijian, R.id.tv_xyjls_gaoya,
                R.id.tv_xyjls_xinlvshuzhi, R.id.tv_xyjls_cankaofanwei_xinlv_xia, R.id.tv_xyjls_zuigao_xinlv,
                R.id.tv_xyjls_zuidi_xinlv).get(8));
        // Row 0 is yesterday. Its eighth row, index 7, is 01:00, the earliest, and its three
        // heart-rate views are empty.
        DayXyjActivity dayXyj = tap(xyj, row(xyj, R.id.lv_xyjls, 0), DayXyjActivity.class).get();
        assertEquals("01:00:00 120.0   ", texts(dayXyj, R.id.lv_day_xyjls, R.id.tv_day_xyjls_shijian,
                R.id.tv_day_xyjls_gaoya, R.id.tv_day_xyjls_xinlvshuzhi, R.id.tv_day_xyjls_cankaofanwei_xinlv_xia,
                R.id.tv_day_xyjls_cankaofanwei_xinlv_shang).get(7));

        XyyActivity xyy = history(R.id.rl_zhjk_xyy, XyyActivity.class);
        // The oximeter history shows the same gaps: day 9 has saturation 97 with no pulse.
        assertEquals(day(9) + " 97.0    ", texts(xyy, R.id.lv_xyyls, R.id.tv_xyyls_shijian, R.id.tv_xyyls_xueyang,
                R.id.tv_xyyls_xinlv, R.id.tv_xyyls_cankaofanwei_xinlv_xia, R.id.tv_xyyls_zuigao_xinlv,
                R.id.tv_xyjls_zuidi_xinlv).get(8));
        DayXyyActivity dayXyy = tap(xyy, row(xyy, R.id.lv_xyyls, 0), DayXyyActivity.class).get();
        assertEquals("01:00:00 97.0   ", texts(dayXyy, R.id.lv_day_xyyls, R.id.tv_day_xyyls_shijian,
                R.id.tv_day_xyyls_xueyang, R.id.tv_day_xyyls_xinlv, R.id.tv_day_xyyls_cankaofanwei_xinlv_xia,
                R.id.tv_day_xyyls_cankaofanwei_xinlv_shang).get(7));
    }

    @Test
    public void oximeterHistoryListsDaysAndTheLastRowOpensItsDay() {
        // Item 1 is saturation and item 2 is pulse, going by the columns asserted.
        seed(1, new int[] {1, 2}, new double[] {97, 70}, new double[] {94, 88}, new double[] {98, 75},
                new double[] {99, 66});
        XyyActivity page = history(R.id.rl_zhjk_xyy, XyyActivity.class);

        // Day 2 has 97/70 at 08:00 and 94/88 at 20:00. Saturation shows latest 94, highest 97,
        // lowest 94. Pulse shows latest 88, highest 88, lowest 70.
        assertEquals(Arrays.asList(day(0) + " 99.0 95 100 99.0 99.0 66.0 60 100 66.0 66.0",
                day(1) + " 98.0 95 100 98.0 98.0 75.0 60 100 75.0 75.0",
                day(2) + " 94.0 95 100 97.0 94.0 88.0 60 100 88.0 70.0"),
                texts(page, R.id.lv_xyyls, R.id.tv_xyyls_shijian, R.id.tv_xyyls_xueyang,
                        R.id.tv_xyyls_cankaofanwei_xueyang_xia, R.id.tv_xyyls_cankaofanwei_xueyang_shang,
                        R.id.tv_xyyls_zuigao_xueyang, R.id.tv_xyjls_zuidi_xueyang, R.id.tv_xyyls_xinlv,
                        R.id.tv_xyyls_cankaofanwei_xinlv_xia, R.id.tv_xyyls_cankaofanwei_xinlv_shang,
                        R.id.tv_xyyls_zuigao_xinlv, R.id.tv_xyjls_zuidi_xinlv));
        // Judged on today's 99 and 66, inside 95~100 and 60~100.
        assertAdvice("血氧饱和度:现阶段很健康！\n脉率:现阶段很健康！\n", page, R.id.health_advic_xytv);
        DayXyyActivity dayPage = tap(page, row(page, R.id.lv_xyyls, 2), DayXyyActivity.class).get();
        assertEquals(Arrays.asList("20:00:00 94.0 95 100 88.0 60 100", "08:00:00 97.0 95 100 70.0 60 100"),
                texts(dayPage, R.id.lv_day_xyyls, R.id.tv_day_xyyls_shijian, R.id.tv_day_xyyls_xueyang,
                        R.id.tv_day_xyyls_cankaofanwei_xuyang_xia, R.id.tv_day_xyyls_cankaofanwei_xueyang_shang,
                        R.id.tv_day_xyyls_xinlv, R.id.tv_day_xyyls_cankaofanwei_xinlv_xia,
                        R.id.tv_day_xyyls_cankaofanwei_xinlv_shang));
    }

    @Test
    public void lungHistoryListsDaysAndTheLastRowOpensItsDay() {
        // One item per reading: 3000 and 3500 two days ago, 2800 yesterday, 3200 today.
        seed(4, new int[] {15}, new double[] {3000}, new double[] {3500}, new double[] {2800}, new double[] {3200});
        FhlActivity page = history(R.id.rl_zhjk_fhl, FhlActivity.class);

        // Day 2 shows its latest, 3500, as the highest, and 3000 as the lowest.
        assertEquals(Arrays.asList(day(0) + " 3200.0 2500 5000 3200.0 3200.0",
                day(1) + " 2800.0 2500 5000 2800.0 2800.0", day(2) + " 3500.0 2500 5000 3500.0 3000.0"),
                texts(page, R.id.lv_fhlls, R.id.tv_fhlls_shijian, R.id.tv_fhlls_feihuoliang,
                        R.id.tv_fhlls_cankaofanwei_xia, R.id.tv_fhlls_cankaofanwei_shang, R.id.tv_fhlls_zuigao,
                        R.id.tv_fhlls_zuidi));
        assertAdvice("肺活量:现阶段很健康！\n", page, R.id.health_advic_fhtv);
        DayFhlActivity dayPage = tap(page, row(page, R.id.lv_fhlls, 2), DayFhlActivity.class).get();
        assertEquals(Arrays.asList("20:00:00 3500.0 2500 5000", "08:00:00 3000.0 2500 5000"),
                texts(dayPage, R.id.lv_day_fhlls, R.id.tv_day_fhlls_shijian, R.id.tv_day_fhlls_feihuoliang,
                        R.id.tv_day_fhlls_cankaofanwei_xia, R.id.tv_day_fhlls_cankaofanwei_shang));
    }

    @Test
    public void glucoseHistoryListsDaysAndTheLastRowOpensItsDay() {
        // Day 2's 8.2 lies above the upper bound 7.8.
        seed(5, new int[] {16}, new double[] {6.5}, new double[] {8.2}, new double[] {7.1}, new double[] {5.9});
        XtyActivity page = history(R.id.rl_zhjk_xty, XtyActivity.class);

        assertEquals(Arrays.asList(day(0) + " 5.9 4.4 7.8 5.9 5.9", day(1) + " 7.1 4.4 7.8 7.1 7.1",
                day(2) + " 8.2 4.4 7.8 8.2 6.5"),
                texts(page, R.id.lv_xtyls, R.id.tv_xtyls_shijian, R.id.tv_xtyls_xuetang,
                        R.id.tv_xtyls_cankaofanwei_xia, R.id.tv_xtyls_cankaofanwei_shang, R.id.tv_xtyls_zuigao,
                        R.id.tv_xtyls_zuidi));
        // Still healthy, because only today's 5.9 is judged and it lies inside 4.4~7.8.
        assertAdvice("餐后血糖:现阶段很健康！\n", page, R.id.health_advic_xtytv);
        DayXtyActivity dayPage = tap(page, row(page, R.id.lv_xtyls, 2), DayXtyActivity.class).get();
        assertEquals(Arrays.asList("20:00:00 8.2 4.4 7.8", "08:00:00 6.5 4.4 7.8"),
                texts(dayPage, R.id.lv_day_xtyls, R.id.tv_day_xtyls_shijian, R.id.tv_day_xtyls_xuetang,
                        R.id.tv_day_xtyls_cankaofanwei_xia, R.id.tv_day_xtyls_cankaofanwei_shang));
    }

    @Test
    public void temperatureHistoryListsDaysAndTheLastRowOpensItsDay() {
        // Day 2's 37.8 lies above 37.3, but today's 36.6 is the one judged.
        seed(8, new int[] {40}, new double[] {36.5}, new double[] {37.8}, new double[] {36.8}, new double[] {36.6});
        EwjActivity page = history(R.id.rl_zhjk_ewj, EwjActivity.class);

        // The bounds keep one decimal (36.0), while the lung and pressure bounds show as whole
        // numbers.
        assertEquals(Arrays.asList(day(0) + " 36.6 36.0 37.3 36.6 36.6", day(1) + " 36.8 36.0 37.3 36.8 36.8",
                day(2) + " 37.8 36.0 37.3 37.8 36.5"),
                texts(page, R.id.lv_ewjls, R.id.tv_ewjls_shijian, R.id.tv_ewjls_wendu,
                        R.id.tv_ewjls_cankaofanwei_xia, R.id.tv_ewjls_cankaofanwei_shang, R.id.tv_ewjls_zuigao,
                        R.id.tv_ewjls_zuidi));
        assertAdvice("体温:现阶段很健康！\n", page, R.id.health_advic_hwjtv);
        DayEwjActivity dayPage = tap(page, row(page, R.id.lv_ewjls, 2), DayEwjActivity.class).get();
        assertEquals(Arrays.asList("20:00:00 37.8 36.0 37.3", "08:00:00 36.5 36.0 37.3"),
                texts(dayPage, R.id.lv_day_ewjls, R.id.tv_day_ewjls_shijian, R.id.tv_day_ewjls_wendu,
                        R.id.tv_day_ewjls_cankaofanwei_xia, R.id.tv_day_ewjls_cankaofanwei_shang));
    }
}
