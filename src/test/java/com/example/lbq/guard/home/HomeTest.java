/*
 * Robolectric tests of the main screen. Each test stores readings on the server for ACCOUNT and
 * signs in. Every tile's mark, date, time, state text and colour are built into one string the
 * same way on both sides and compared. Other tests toggle the side menu through lnlo_sz and check
 * its scroll offset, save personal data and read it back from the server's account and the
 * SharedPreferences files, and log out. Times are whole epoch seconds taken once per test
 * instance, so a reading placed at now - 600 lands on a known second that the expected tile string
 * formats back into a date and a time.
 */
package com.example.lbq.guard.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.AppTestCase;
import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.land.begin.activity.BeginActivity;
import com.example.lbq.guard.modules.ewenji.activity.WarmActivity;
import com.example.lbq.guard.modules.feihuoyi.activity.LungActivity;
import com.example.lbq.guard.modules.gerenziliao.PersonalActivity;
import com.example.lbq.guard.modules.shouhuan.activity.HandActivity;
import com.example.lbq.guard.modules.tizhicheng.activity.FatActivity;
import com.example.lbq.guard.modules.xuetangyi.activity.SweetActivity;
import com.example.lbq.guard.modules.xueyaji.activity.PressActivity;
import com.example.lbq.guard.modules.xueyangyi.activity.OximeterActivity;
import com.example.lbq.guard.modules.zonghepingjia.activity.AssessActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The home screen's tiles, its side menu, personal data and logging out, against the stand-in. */
public class HomeTest extends AppTestCase {
    /**
     * Expected colours of the state text. They are compared as Integer.toHexString output, so
     * 0xFF20D771 must match "ff20d771" exactly, with lowercase letters and alpha included.
     */
    private static final int GREEN = 0xFF20D771, ORANGE = 0xFFFF9966;
    /**
     * In seconds, the unit addReading takes; tile(int, long, ...) multiplies it back by 1000 for
     * Date.
     */
    private final long now = System.currentTimeMillis() / 1000;

    /**
     * Returns the resource id the ImageView's drawable was created from, so a mark can be compared
     * with an R.mipmap or R.drawable id. A view that is not an ImageView fails with
     * ClassCastException.
     */
    private static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A tile: its mark, date, time, state text and that text's colour. */
    private static String tile(Activity main, int mark, int riqi, int shijian, int state) {
        // Joins every part with single spaces so one assertEquals shows the whole mismatch. The
        // field order must stay the same as in the expected overload below.
        return image(main, mark) + " " + text(main, riqi) + " " + text(main, shijian) + " " + text(main, state)
                + " " + Integer.toHexString(((TextView) main.findViewById(state)).getCurrentTextColor());
    }

    /**
     * Builds the expected form of a tile. Both formatters use the JVM's default time zone, so a
     * reading at now - 600 shows the local date and clock time of that second.
     */
    private static String tile(int mark, long time, String state, int colour) {
        Date at = new Date(time * 1000);
        return mark + " " + new SimpleDateFormat("yyyy-MM-dd").format(at) + " " + new SimpleDateFormat("HH:mm:ss").format(at)
                + " " + state + " " + Integer.toHexString(colour);
    }

    /** Logs in and waits for the tiles of the readings saved for the blood-pressure meter. */
    private MainActivity home() {
        MainActivity main = signIn();
        // Waits until the xyj time is no longer the "--:--:--" placeholder. A test with no
        // device-2 readings can't use this helper, because that wait would never end.
        waitFor(() -> !"--:--:--".equals(text(main, R.id.tv_xyj_shijian)));
        return main;
    }

    /** The side menu's scroll: 0 when open, the menu panel's width when closed. */
    private static void assertMenu(MainActivity main, boolean open) {
        View menu = main.findViewById(R.id.id_menu);
        // The width of the menu panel, the first child of the menu's first child. It is the scroll
        // offset expected when the menu is closed.
        int closed = ((ViewGroup) ((ViewGroup) menu).getChildAt(0)).getChildAt(0).getWidth();
        // Without a laid-out width, closed would be 0 and the open and closed checks would both
        // expect scroll 0, so neither could fail.
        assertTrue(closed > 0);
        assertEquals(open ? 0 : closed, menu.getScrollX());
    }

    @Test
    public void tilesShowTheLatestReadingsAndOpenTheirScreens() {
        // This reading is an hour older than the three readings below. The expected tile carries
        // now - 3600 and "正常", so the 150 does not decide the tile.
        server.addReading(ACCOUNT, 2, 4, 150, now - 7200);
        // Each pair is {itemType, value}. All three share now - 3600, forming one moment for the
        // tile.
        for (int[] r : new int[][] {{2, 72}, {3, 80}, {4, 120}}) {
            server.addReading(ACCOUNT, 2, r[0], r[1], now - 3600);
        }
        // Two device-3 readings at the same second feed the tzc tile.
        server.addReading(ACCOUNT, 3, 14, 60.5, now - 600);
        server.addReading(ACCOUNT, 3, 13, 21, now - 600);
        MainActivity main = home();

        assertEquals(tile(R.mipmap.lvbiao, now - 3600, "正常", GREEN),
                tile(main, R.id.iv_xyj_zhuangtai, R.id.tv_xyj_riqi, R.id.tv_xyj_shijian, R.id.tv_xyj_zhuangkuang));
        assertEquals(tile(R.mipmap.lvbiao, now - 600, "正常", GREEN),
                tile(main, R.id.iv_tzc_zhuangtai, R.id.tv_tzc_riqi, R.id.tv_tzc_shijian, R.id.tv_tzc_zhuangkuang));
        // No ewj readings were stored, so the tile keeps its placeholder: the mark_none drawable,
        // "暂无记录", "--:--:--", "--" and the colour ffdddddd.
        assertEquals(R.drawable.mark_none + " 暂无记录 --:--:-- -- ffdddddd",
                tile(main, R.id.iv_ewj_zhuangtai, R.id.tv_ewj_riqi, R.id.tv_ewj_shijian, R.id.tv_ewj_zhuangkuang));

        // Pairs of a tile's clickable layout id and the activity it must start. They are held as
        // Object and cast back in the loop.
        Object[][] tiles = {{R.id.lnlo_tzc, FatActivity.class}, {R.id.lnlo_sh, HandActivity.class},
                {R.id.lnlo_xyj, PressActivity.class}, {R.id.lnlo_xyy, OximeterActivity.class},
                {R.id.lnlo_fhy, LungActivity.class}, {R.id.lnlo_xty, SweetActivity.class},
                {R.id.lnlo_ewj, WarmActivity.class}, {R.id.lnlo_jkda, AssessActivity.class}};
        for (Object[] t : tiles) {
            click(main, (Integer) t[0]);
            assertStarted(main, (Class<?>) t[1]);
        }
    }

    @Test
    public void aReadingOutOfRangeMarksItsTileAbnormal() {
        server.addReading(ACCOUNT, 2, 2, 72, now);
        server.addReading(ACCOUNT, 2, 3, 80, now);
        // Here 165 turns the tile "异常"; in the first test 120 counted as "正常" for the same item.
        server.addReading(ACCOUNT, 2, 4, 165, now);
        server.addReading(ACCOUNT, 8, 40, 38.5, now - 60);
        MainActivity main = home();

        // Both abnormal tiles expect the chengbiao mark and ORANGE. Each expected tile carries the
        // time of its own readings.
        assertEquals(tile(R.mipmap.chengbiao, now, "异常", ORANGE),
                tile(main, R.id.iv_xyj_zhuangtai, R.id.tv_xyj_riqi, R.id.tv_xyj_shijian, R.id.tv_xyj_zhuangkuang));
        assertEquals(tile(R.mipmap.chengbiao, now - 60, "异常", ORANGE),
                tile(main, R.id.iv_ewj_zhuangtai, R.id.tv_ewj_riqi, R.id.tv_ewj_shijian, R.id.tv_ewj_zhuangkuang));
    }

    @Test
    public void aTileShowsTheTimeOfItsDevicesNewestReading() {
        // Two readings of different items on one device. The older one, item 26 at now - 600, must
        // not set the tile's time.
        server.addReading(ACCOUNT, 5, 26, 7.4, now - 600);
        server.addReading(ACCOUNT, 5, 16, 8.6, now - 60);
        MainActivity main = signIn();
        // Waits on the xty tile itself because no device-2 readings exist, so home() would never
        // return.
        waitFor(() -> !"--:--:--".equals(text(main, R.id.tv_xty_shijian)));
        assertEquals(tile(R.mipmap.chengbiao, now - 60, "异常", ORANGE),
                tile(main, R.id.iv_xty_zhuangtai, R.id.tv_xty_riqi, R.id.tv_xty_shijian, R.id.tv_xty_zhuangkuang));
    }

    @Test
    public void sideMenuShowsTheUserAndOpensPersonalData() {
        // Stores 1 under total_xingbie before signing in. The avatar then becomes touxiang_nv,
        // while the next test, which leaves it unset, expects touxiang_nan.
        prefs("total_xingbie").edit().putInt("total_xingbie", 1).commit();
        MainActivity main = signIn();
        assertEquals("张三", text(main, R.id.tv_cehua_mingzi));
        assertEquals(R.mipmap.touxiang_nv, image(main, R.id.iv_cehua_touxiang));

        assertMenu(main, false);
        // Each click on lnlo_sz toggles the menu: closed to open, then back to closed.
        click(main, R.id.lnlo_sz);
        assertMenu(main, true);
        click(main, R.id.lnlo_sz);
        assertMenu(main, false);
        click(main, R.id.lnlo_sz);
        // Clicks rllt_grzl while the menu is open. The menu then closes and PersonalActivity
        // starts.
        click(main, R.id.rllt_grzl);
        assertMenu(main, false);
        assertStarted(main, PersonalActivity.class);
    }

    @Test
    public void personalDataGoesToTheStandInAndTheScaleSettings() throws Exception {
        MainActivity main = signIn();
        assertEquals(R.mipmap.touxiang_nan, image(main, R.id.iv_cehua_touxiang));
        click(main, R.id.lnlo_sz);
        click(main, R.id.rllt_grzl);
        PersonalActivity personal = next(main, PersonalActivity.class);
        assertEquals("张三", text(personal, R.id.et_grzl_xingming));
        // Choosing this button is expected to store gender 1 on the server and in total_xingbie.
        click(personal, R.id.rdbtn_grzl_xb_nv);
        // Parallel to fields: typed[i] goes into fields[i], so both arrays must keep the same
        // order.
        String[] typed = {"1990", "5", "20", "172", "65.5"};
        int[] fields = {R.id.et_grzl_sr_nian, R.id.et_grzl_sr_yue, R.id.et_grzl_sr_ri, R.id.et_grzl_shengao, R.id.et_grzl_tizhong};
        for (int i = 0; i < fields.length; i++) {
            type(personal, fields[i], typed[i]);
        }
        click(personal, R.id.tv_grzl_baocun);
        // Waits for the saved height to reach SharedPreferences before the toast is checked.
        waitFor(() -> "172".equals(prefs("total_shengao").getString("total_shengao", null)));
        waitFor(() -> "true:修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        threadsReturn(PersonalActivity.class);
        MainActivity home = next(personal, MainActivity.class);
        // The main screen opened after saving shows touxiang_nv, which reflects the new gender.
        assertEquals(R.mipmap.touxiang_nv, image(home, R.id.iv_cehua_touxiang));

        JSONObject stored = server.account(ACCOUNT);
        assertEquals(1, stored.getIntValue("gender"));
        // The birthday is expected as epoch seconds of local midnight on 20 May 1990, parsed in
        // the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-M-d").parse("1990-5-20").getTime() / 1000, stored.getLongValue("birthday"));
        // Height and weight are held as strings, so the weight is "65.5", not a number.
        assertEquals("172", stored.getString("height"));
        assertEquals("65.5", stored.getString("weight"));
        // what BlutoothClass sends the scale: gender, height and birthday under these files and keys
        assertEquals(1, prefs("total_xingbie").getInt("total_xingbie", 0));
        SharedPreferences birthday = prefs("total_birthday");
        // The three keys hold unpadded parts: month "5" and day "20" join to "1990-5-20", not
        // "1990-05-20".
        assertEquals("1990-5-20", birthday.getString("total_nian", null) + "-" + birthday.getString("total_yue", null)
                + "-" + birthday.getString("total_ri", null));
    }

    @Test
    public void loggingOutDropsTheTokenAndShowsTheLoginScreen() {
        MainActivity main = signIn();
        // A token exists right after signIn, so the later wait for null shows that logging out
        // removed it.
        assertNotNull(server.account(ACCOUNT).getString("token"));
        click(main, R.id.lnlo_sz);
        click(main, R.id.btn_tcdqzh);
        next(main, BeginActivity.class);
        waitFor(() -> server.account(ACCOUNT).getString("token") == null);
        waitFor(() -> "true:成功退出！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
