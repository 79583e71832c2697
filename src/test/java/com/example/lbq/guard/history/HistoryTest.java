package com.example.lbq.guard.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lbq.guard.AppTestCase;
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
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The histories of the blood pressure, oximeter, spirometer, glucose and thermometer readings. */
public class HistoryTest extends AppTestCase {
    /** Two readings two days ago, one yesterday, one today. */
    private final long old1 = at(2, 8), old2 = at(2, 20), yesterday = at(1, 9), today = at(0, 0);

    /** Epoch seconds of the given local time, days before today; today's readings a minute ago (today still). */
    private static long at(int daysAgo, int hour) {
        long start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        return daysAgo == 0 ? Math.max(start, System.currentTimeMillis() / 1000 - 60)
                : LocalDate.now().minusDays(daysAgo).atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(time * 1000));
    }

    private static String clock(long time) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(time * 1000));
    }

    /** Saves one device's readings at old1, old2, yesterday and today: one row of values (by item type) each. */
    private void seed(int deviceType, int[] itemTypes, double[]... values) {
        long[] times = {old1, old2, yesterday, today};
        for (int t = 0; t < times.length; t++) {
            for (int i = 0; i < itemTypes.length; i++) {
                server.addReading(ACCOUNT, deviceType, itemTypes[i], values[t][i], times[t]);
            }
        }
    }

    /** The texts of the given views in each row of the page's list (as the list shows them), once it has rows. */
    private static List<String> rows(Activity page, int listId, int... ids) {
        ListView list = page.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder out = new StringBuilder();
            for (int id : ids) {
                out.append(out.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(out.toString());
        }
        return rows;
    }

    /** Taps the tappable area of the list's last row (the oldest day) and opens the page it starts. */
    private static <T extends Activity> T tapLast(Activity page, int listId, int areaId, Class<T> next) {
        ListView list = page.findViewById(listId);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(areaId).performClick();
        return next(page, next);
    }

    /** Signs in and opens the summary page as the archive screen starts it. */
    private <T extends Activity> T open(Class<T> summary) {
        signIn();
        return Robolectric.buildActivity(summary).setup().get();
    }

    @Test
    public void pressureHistoryListsDaysAndTheLastRowOpensItsDay() {
        seed(2, new int[] {4, 3, 2}, new double[] {130, 85, 72}, new double[] {150, 95, 80},
                new double[] {120, 80, 70}, new double[] {110, 70, 65});
        XyjActivity page = open(XyjActivity.class);

        assertEquals(Arrays.asList(
                day(today) + " 110.0 90 140 110.0 110.0 70.0 60 90 70.0 70.0 65.0 60 100 65.0 65.0",
                day(yesterday) + " 120.0 90 140 120.0 120.0 80.0 60 90 80.0 80.0 70.0 60 100 70.0 70.0",
                day(old2) + " 150.0 90 140 150.0 130.0 95.0 60 90 95.0 85.0 80.0 60 100 80.0 72.0"),
                rows(page, R.id.lv_xyjls, R.id.tv_xyjls_shijian, R.id.tv_xyjls_gaoya,
                        R.id.tv_xyjls_cankaofanwei_gaoya_xia, R.id.tv_xyjls_cankaofanwei_gaoya_shang,
                        R.id.tv_xyjls_zuigao_gaoya, R.id.tv_xyjls_zuidi_gaoya, R.id.tv_xyjls_diya,
                        R.id.tv_xyjls_cankaofanwei_diya_xia, R.id.tv_xyjls_cankaofanwei_diya_shang,
                        R.id.tv_xyjls_zuigao_diya, R.id.tv_xyjls_zuidi_diya, R.id.tv_xyjls_xinlvshuzhi,
                        R.id.tv_xyjls_cankaofanwei_xinlv_xia, R.id.tv_xyjls_cankaofanwei_xinlv_shang,
                        R.id.tv_xyjls_zuigao_xinlv, R.id.tv_xyjls_zuidi_xinlv));
        DayXyjActivity dayPage = tapLast(page, R.id.lv_xyjls, R.id.lnlt_xyjls, DayXyjActivity.class);
        assertEquals(Arrays.asList(clock(old2) + " 150.0 90 140 95.0 60 90 80.0 60 100",
                clock(old1) + " 130.0 90 140 85.0 60 90 72.0 60 100"),
                rows(dayPage, R.id.lv_day_xyjls, R.id.tv_day_xyjls_shijian, R.id.tv_day_xyjls_gaoya,
                        R.id.tv_day_xyjls_cankaofanwei_gaoya_xia, R.id.tv_day_xyjls_cankaofanwei_gaoya_shang,
                        R.id.tv_day_xyjls_diya, R.id.tv_day_xyjls_cankaofanwei_diya_xia,
                        R.id.tv_day_xyjls_cankaofanwei_diya_shang, R.id.tv_day_xyjls_xinlvshuzhi,
                        R.id.tv_day_xyjls_cankaofanwei_xinlv_xia, R.id.tv_day_xyjls_cankaofanwei_xinlv_shang));
    }

    @Test
    public void oximeterHistoryListsDaysAndTheLastRowOpensItsDay() {
        seed(1, new int[] {1, 2}, new double[] {97, 70}, new double[] {94, 88}, new double[] {98, 75},
                new double[] {99, 66});
        XyyActivity page = open(XyyActivity.class);

        assertEquals(Arrays.asList(day(today) + " 99.0 95 100 99.0 99.0 66.0 60 100 66.0 66.0",
                day(yesterday) + " 98.0 95 100 98.0 98.0 75.0 60 100 75.0 75.0",
                day(old2) + " 94.0 95 100 97.0 94.0 88.0 60 100 88.0 70.0"),
                rows(page, R.id.lv_xyyls, R.id.tv_xyyls_shijian, R.id.tv_xyyls_xueyang,
                        R.id.tv_xyyls_cankaofanwei_xueyang_xia, R.id.tv_xyyls_cankaofanwei_xueyang_shang,
                        R.id.tv_xyyls_zuigao_xueyang, R.id.tv_xyjls_zuidi_xueyang, R.id.tv_xyyls_xinlv,
                        R.id.tv_xyyls_cankaofanwei_xinlv_xia, R.id.tv_xyyls_cankaofanwei_xinlv_shang,
                        R.id.tv_xyyls_zuigao_xinlv, R.id.tv_xyjls_zuidi_xinlv));
        DayXyyActivity dayPage = tapLast(page, R.id.lv_xyyls, R.id.lnlt_xyyls, DayXyyActivity.class);
        assertEquals(Arrays.asList(clock(old2) + " 94.0 95 100 88.0 60 100", clock(old1) + " 97.0 95 100 70.0 60 100"),
                rows(dayPage, R.id.lv_day_xyyls, R.id.tv_day_xyyls_shijian, R.id.tv_day_xyyls_xueyang,
                        R.id.tv_day_xyyls_cankaofanwei_xuyang_xia, R.id.tv_day_xyyls_cankaofanwei_xueyang_shang,
                        R.id.tv_day_xyyls_xinlv, R.id.tv_day_xyyls_cankaofanwei_xinlv_xia,
                        R.id.tv_day_xyyls_cankaofanwei_xinlv_shang));
    }

    @Test
    public void lungHistoryListsDaysAndTheLastRowOpensItsDay() {
        seed(4, new int[] {15}, new double[] {3000}, new double[] {3500}, new double[] {2800}, new double[] {3200});
        FhlActivity page = open(FhlActivity.class);

        assertEquals(Arrays.asList(day(today) + " 3200.0 2500 5000 3200.0 3200.0",
                day(yesterday) + " 2800.0 2500 5000 2800.0 2800.0", day(old2) + " 3500.0 2500 5000 3500.0 3000.0"),
                rows(page, R.id.lv_fhlls, R.id.tv_fhlls_shijian, R.id.tv_fhlls_feihuoliang,
                        R.id.tv_fhlls_cankaofanwei_xia, R.id.tv_fhlls_cankaofanwei_shang, R.id.tv_fhlls_zuigao,
                        R.id.tv_fhlls_zuidi));
        DayFhlActivity dayPage = tapLast(page, R.id.lv_fhlls, R.id.lnlt_fhlls, DayFhlActivity.class);
        assertEquals(Arrays.asList(clock(old2) + " 3500.0 2500 5000", clock(old1) + " 3000.0 2500 5000"),
                rows(dayPage, R.id.lv_day_fhlls, R.id.tv_day_fhlls_shijian, R.id.tv_day_fhlls_feihuoliang,
                        R.id.tv_day_fhlls_cankaofanwei_xia, R.id.tv_day_fhlls_cankaofanwei_shang));
    }

    @Test
    public void glucoseHistoryListsDaysAndTheLastRowOpensItsDay() {
        seed(5, new int[] {16}, new double[] {6.5}, new double[] {8.2}, new double[] {7.1}, new double[] {5.9});
        XtyActivity page = open(XtyActivity.class);

        assertEquals(Arrays.asList(day(today) + " 5.9 4.4 7.8 5.9 5.9", day(yesterday) + " 7.1 4.4 7.8 7.1 7.1",
                day(old2) + " 8.2 4.4 7.8 8.2 6.5"),
                rows(page, R.id.lv_xtyls, R.id.tv_xtyls_shijian, R.id.tv_xtyls_xuetang,
                        R.id.tv_xtyls_cankaofanwei_xia, R.id.tv_xtyls_cankaofanwei_shang, R.id.tv_xtyls_zuigao,
                        R.id.tv_xtyls_zuidi));
        DayXtyActivity dayPage = tapLast(page, R.id.lv_xtyls, R.id.lnlt_xtyls, DayXtyActivity.class);
        assertEquals(Arrays.asList(clock(old2) + " 8.2 4.4 7.8", clock(old1) + " 6.5 4.4 7.8"),
                rows(dayPage, R.id.lv_day_xtyls, R.id.tv_day_xtyls_shijian, R.id.tv_day_xtyls_xuetang,
                        R.id.tv_day_xtyls_cankaofanwei_xia, R.id.tv_day_xtyls_cankaofanwei_shang));
    }

    @Test
    public void temperatureHistoryListsDaysAndTheLastRowOpensItsDay() {
        seed(8, new int[] {40}, new double[] {36.5}, new double[] {37.8}, new double[] {36.8}, new double[] {36.6});
        EwjActivity page = open(EwjActivity.class);

        assertEquals(Arrays.asList(day(today) + " 36.6 36.0 37.3 36.6 36.6", day(yesterday) + " 36.8 36.0 37.3 36.8 36.8",
                day(old2) + " 37.8 36.0 37.3 37.8 36.5"),
                rows(page, R.id.lv_ewjls, R.id.tv_ewjls_shijian, R.id.tv_ewjls_wendu,
                        R.id.tv_ewjls_cankaofanwei_xia, R.id.tv_ewjls_cankaofanwei_shang, R.id.tv_ewjls_zuigao,
                        R.id.tv_ewjls_zuidi));
        DayEwjActivity dayPage = tapLast(page, R.id.lv_ewjls, R.id.lnlt_ewjls, DayEwjActivity.class);
        assertEquals(Arrays.asList(clock(old2) + " 37.8 36.0 37.3", clock(old1) + " 36.5 36.0 37.3"),
                rows(dayPage, R.id.lv_day_ewjls, R.id.tv_day_ewjls_shijian, R.id.tv_day_ewjls_wendu,
                        R.id.tv_day_ewjls_cankaofanwei_xia, R.id.tv_day_ewjls_cankaofanwei_shang));
    }
}
