/*
 * Tests the hand screen against a Wristband test device. The band advertises first, the screen
 * opens from the main row and connects, and then real-time and sleep data sent by the band are
 * checked in three places: on screen, in the readings stored on the server, and in how many saved
 * dialogs appear. Replies arrive asynchronously, so each test runs AppHost.idle or waitFor before
 * asserting. The last test skips the screen and feeds reply strings straight into ShouHuan.sh_get,
 * then reads that class's static fields.
 */
package com.example.lbq.guard.ble;

import static org.junit.Assert.assertEquals;

import com.example.devices.Wristband;
import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.shouhuan.activity.HandActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.activity.ShActivity;
import com.example.lbq.guard.start.AppHost;
import com.example.tz_blutooth.ble.ShouHuan;

import org.junit.Test;

import java.util.Arrays;

public class WristbandTest extends BleTestCase {
    /**
     * Order matches the asserted values: the sleep total twice (summary and detail view), then the
     * three parts in the order band.sleep takes them.
     */
    private static final int[] SLEEP = {R.id.tv_sh_shuimian_shuju, R.id.tv_sh_shuimian_shuimian_shuzhi,
        R.id.tv_sh_shuimian_shenshui_shuzhi,
        R.id.tv_sh_shuimian_qianshui_shuzhi, R.id.tv_sh_shuimian_qingxing_shuzhi};

    @Test
    public void showsStepsAndSleepAndUploadsThem() {
        Wristband band = new Wristband();
        // The band advertises before the screen opens, and both connection labels must then read
        // connected.
        band.advertise();
        HandActivity hand = open(R.id.lnlo_sh, HandActivity.class);
        assertShows(hand, "已连接 已连接", R.id.tv_sh_jibu_lianjie, R.id.tv_sh_shuimian_lianjie);

        // The assert maps these values to views: 8000 to both step views, 72 to heart rate, 5600
        // to distance and 320 to energy.
        band.realTime(8000, 72, 5600, 320);
        // Runs the posted UI updates so the values are on screen before the assert reads them.
        AppHost.idle();
        assertShows(hand, "8000 8000 72 5600 320", R.id.tv_sh_jibu_shuju, R.id.tv_sh_jb_bushu_shuzhi,
                R.id.tv_sh_jb_xinlv_shuzhi, R.id.tv_sh_jb_juli_shuzhi, R.id.tv_sh_jb_nengliang_shuzhi);

        click(hand, R.id.rbtn_sh_shuimian);
        // The expected total is the three parts summed times 60: (100 + 300 + 20) * 60 = 25200.
        band.sleep(100, 300, 20);
        savedDialogsShow(1);
        assertShows(hand, "25200 25200 100 300 20", SLEEP);
        // Readings are listed as device/item=value: the real-time items first, then the three
        // sleep parts, with the 25200 total last.
        assertEquals(Arrays.asList("7/32=8000", "7/2=72", "7/34=5600", "7/33=320", "7/35=100", "7/30=300", "7/28=20",
                "7/29=25200"), server.readings(ACCOUNT));
        // The reference ranges appear only once the save has replied, so they are asserted after
        // the upload.
        assertShows(hand, "6000 30000 60 240", R.id.tv_sh_jb_bushu_ckfw_xia, R.id.tv_sh_jb_bushu_ckfw_shang,
                R.id.tv_sh_shuimian_shenshui_ckfw_xia, R.id.tv_sh_shuimian_shenshui_ckfw_shang);
        iconsGo(hand, R.id.iv_sh_fh, R.id.iv_sh_lstz, ShActivity.class);
    }

    @Test
    public void eachNightComesInPiecesAndCountsOnItsOwn() {
        Wristband band = new Wristband();
        band.advertise();
        HandActivity hand = open(R.id.lnlo_sh, HandActivity.class);
        // First night: (90 + 280 + 15) * 60 = 23100.
        band.sleep(90, 280, 15);
        AppHost.idle();
        assertShows(hand, "23100 23100 90 280 15", SLEEP);
        savedDialogsShow(1);
        threadsReturn(HandActivity.class);
        // The second night is shown on its own rather than added to the first: (120 + 250 + 10) *
        // 60 = 22800, not 45900.
        band.sleep(120, 250, 10);
        AppHost.idle();
        assertShows(hand, "22800 22800 120 250 10", SLEEP);
        savedDialogsShow(2);
        assertEquals(Arrays.asList("7/35=90", "7/30=280", "7/28=15", "7/29=23100", "7/35=120", "7/30=250", "7/28=10",
                "7/29=22800"), server.readings(ACCOUNT));
        // Two nights were received, so exactly two writes starting with this prefix are expected.
        assertEquals(2, band.writtenHex().stream().filter(w -> w.startsWith("68230B00")).count());
    }

    @Test
    public void noSavedDialogOnceTheScreenIsLeft() {
        Wristband band = new Wristband();
        band.advertise();
        HandActivity hand = open(R.id.lnlo_sh, HandActivity.class);
        band.sleep(90, 280, 15);
        // Waits for the range text, which the save's reply fills, and only then leaves the screen,
        // so the dialog would come after the screen is gone.
        waitFor(() -> text(hand, R.id.tv_sh_shuimian_shenshui_ckfw_xia).length() > 0); // the save's reply
        leftBeforeTheSavedDialog(hand, R.id.iv_sh_fh);
    }

    @Test
    public void aReminderReplyInPiecesIsReadWithItsDays() {
        // The reply arrives in two pieces, and the fields are asserted only once the second piece
        // has been given.
        ShouHuan.sh_get("6889090001020302071e1200");
        ShouHuan.sh_get("82bb16");
        assertEquals("2 喝水 07:30、18:00 星期一", ShouHuan.no + " " + ShouHuan.ttype + " " + ShouHuan.time + " " + ShouHuan.repeat);
        // The same leading bytes given in one call, with a different tail, leave repeat empty.
        ShouHuan.sh_get("6889090001020302071e120080b916");
        assertEquals("", ShouHuan.repeat);
    }
}
