/*
 * Tests the health archive screen. Every row starts its own history or advice screen. The back
 * icon returns to the main screen with CLEAR_TOP set and finishes the archive. The advice text
 * judges each device item by its latest reading, gives that item's message, and warns when the
 * value is outside its reference range.
 */
package com.example.lbq.guard.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.HealthActivity;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.modules.zonghepingjia.activity.AssessActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_ewenji.activity.EwjActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_feihuoliang.activity.FhlActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.activity.ShActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.activity.TzcActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xuetangyi.activity.XtyActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyaji.activity.XyjActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyangyi.activity.XyyActivity;

import org.junit.Test;

public class ArchiveTest extends HistoryTestCase {

    @Test
    public void eachRowOpensItsHistoryAndBackReturnsHome() {
        AssessActivity assess = archive();
        // rows and opens are index-aligned: a row added to one array needs its screen class at the
        // same index in the other.
        int[] rows = {R.id.rl_zhjk_tzc, R.id.rl_zhjk_sh, R.id.rl_zhjk_xyj, R.id.rl_zhjk_xyy, R.id.rl_zhjk_fhl,
                R.id.rl_zhjk_xty, R.id.rl_zhjk_ewj, R.id.rl_health};
        Class<?>[] opens = {TzcActivity.class, ShActivity.class, XyjActivity.class, XyyActivity.class,
                FhlActivity.class, XtyActivity.class, EwjActivity.class, HealthActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Every click is made on the same archive screen and checked against the screen it
            // started before the next row is clicked.
            click(assess, rows[i]);
            assertStarted(assess, opens[i]);
        }

        click(assess, R.id.iv_jkda_fh);
        Intent home = assertStarted(assess, MainActivity.class);
        // CLEAR_TOP makes the existing home screen come forward and drops the screens started
        // above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(assess.isFinishing());
    }

    @Test
    public void adviceGivesEachDevicesLatestItemsAdviceWhenOutOfRange() {
        // Weight 70 yesterday and 80 today: only the latest, 80, is judged, and it lies above the
        // scale range 45~75, hence the weight warning.
        server.addReading(ACCOUNT, 3, 14, 70, at(1, 8, 0));
        server.addReading(ACCOUNT, 3, 14, 80, at(0, 8, 0));
        // BMI 22 lies inside 18.5~23.9, so it reads healthy.
        server.addReading(ACCOUNT, 3, 13, 22, at(0, 8, 0));
        // Two step readings share one moment. The healthy verdict shows 8000, the one saved last,
        // is used, since 4321 would fall below 6000.
        server.addReading(ACCOUNT, 7, 32, 4321, at(0, 9, 0));
        server.addReading(ACCOUNT, 7, 32, 8000, at(0, 9, 0));
        server.addReading(ACCOUNT, 8, 40, 36.2, at(1, 9, 0));
        // Temperature 38.4 today is above 37.3, so the warning is given even though yesterday's
        // 36.2 was normal.
        server.addReading(ACCOUNT, 8, 40, 38.4, at(0, 9, 0));
        AssessActivity assess = archive();
        click(assess, R.id.rl_health);
        HealthActivity health = next(assess, HealthActivity.class);
        // The thermometer section comes last, so once it appears the whole text has arrived.
        waitFor(() -> text(health, R.id.mTextView).contains("额温计"));
        String advice = text(health, R.id.mTextView);
        assertTrue(advice, advice.contains("体脂秤(详细情况如下)\n\nBMI:现阶段很健康！\n体重:体重异常，请调整饮食、坚持运动。\n"));
        assertTrue(advice, advice.contains("手环(详细情况如下)\n\n步数:现阶段很健康！\n"));
        assertTrue(advice, advice.endsWith("额温计(详细情况如下)\n\n体温:体温异常，请多喝水、注意休息，持续发热请就医。\n"));
        // With no pressure readings, its heading is followed by an empty body and runs straight
        // into the oximeter heading.
        assertTrue(advice, advice.contains("血压计(详细情况如下)\n\n\n血氧仪"));

        // The archive still lies beneath, so its scale row can be clicked. The scale screen shows
        // the same advice as the archive's scale section.
        click(assess, R.id.rl_zhjk_tzc);
        TzcActivity tzc = next(assess, TzcActivity.class);
        waitFor(() -> text(tzc, R.id.health_advic_tzctv).startsWith("BMI"));
        assertEquals("BMI:现阶段很健康！\n体重:体重异常，请调整饮食、坚持运动。\n", text(tzc, R.id.health_advic_tzctv));
    }
}
