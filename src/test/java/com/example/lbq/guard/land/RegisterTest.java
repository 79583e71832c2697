/*
 * Tests of registering and resetting a password. askCode reads the SMS code the server stored for
 * the mobile, so the test can type the real code. toastOf returns only a toast shown after its own
 * click. A registered account and a changed password are then proved by logging in on the login
 * screen that opens afterwards. Another test checks that the get-code button is enabled only by a
 * mobile number that looks valid.
 */
package com.example.lbq.guard.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.example.lbq.guard.AppTestCase;
import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.land.begin.activity.BeginActivity;
import com.example.lbq.guard.land.forget_mima.activity.ForgetActivity;
import com.example.lbq.guard.land.register.activity.RegisterActivity;
import com.example.lbq.guard.start.AppHost;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Registering and resetting a password with the SMS code the stand-in sends. */
public class RegisterTest extends AppTestCase {
    /**
     * A number not registered before the tests; after a refused registration,
     * server.account(MOBILE) must still be null.
     */
    private static final String MOBILE = "13700001111";

    private RegisterActivity openRegister() {
        BeginActivity begin = launch();
        click(begin, R.id.lnlo_dl_zhuce);
        return next(begin, RegisterActivity.class);
    }

    /** Types the mobile number, presses 获取验证码 and returns the code the stand-in sent to it. */
    private String askCode(Activity screen, int field, int ask, String mobile) {
        type(screen, field, mobile);
        click(screen, ask);
        // The code appears on the server only after the get-code request is handled, so the test
        // waits before reading it.
        waitFor(() -> server.lastCode(mobile) != null);
        return server.lastCode(mobile);
    }

    /** Presses the view and returns the text of the toast that follows. */
    private static String toastOf(Activity screen, int id) {
        // Counts toasts before the click, so a toast left from an earlier step can't be taken for
        // this click's toast.
        int shown = ShadowToast.shownToastCount();
        click(screen, id);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** On the login screen the app returned to, logs in; null when it stays there. */
    private static MainActivity logIn(BeginActivity begin, String account, String password) {
        type(begin, R.id.et_dl_shoujihao, account);
        type(begin, R.id.et_dl_mima, password);
        // A failed login is recognised by the toast's suffix. Any other toast counts as success,
        // and MainActivity must follow.
        if (toastOf(begin, R.id.btn_dl_bg_denglu).endsWith("账号/密码不正确！")) {
            return null;
        }
        return next(begin, MainActivity.class);
    }

    private static BeginActivity loginScreen(Activity from) {
        BeginActivity begin = next(from, BeginActivity.class);
        AppHost.grantPermissionRequest(begin);
        return begin;
    }

    @Test
    public void registersWithTheSmsCodeAndTheNewAccountLogsIn() {
        RegisterActivity register = openRegister();
        String code = askCode(register, R.id.et_zc_shoujihao, R.id.tv_zc_hqyzm, MOBILE);
        // One second after the request the button shows "60秒". Trimming removes padding around the
        // number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("60秒", text(register, R.id.tv_zc_hqyzm).trim());
        // Another 61 seconds takes the countdown past its end, and the label becomes "重新获取验证码".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", text(register, R.id.tv_zc_hqyzm));

        type(register, R.id.et_zc_yanzhengma, code);
        type(register, R.id.et_zc_yonghuming, "王五");
        type(register, R.id.et_zc_mima, "wang55");
        assertEquals("true:注册成功！", toastOf(register, R.id.btn_zc_ljzc));
        threadsReturn(RegisterActivity.class);

        MainActivity main = logIn(loginScreen(register), MOBILE, "wang55");
        AppHost.idle();
        // The side menu shows the name typed at registration, which proves the new account logged
        // in.
        assertEquals("王五", text(main, R.id.tv_cehua_mingzi));
    }

    @Test
    public void refusesAnEmptyFieldAndAWrongCode() {
        RegisterActivity register = openRegister();
        String code = askCode(register, R.id.et_zc_shoujihao, R.id.tv_zc_hqyzm, MOBILE);
        type(register, R.id.et_zc_mima, "wang55");
        // This toast has no "true:" or "false:" prefix, unlike the server replies that follow.
        assertEquals("请填写好完整信息！", toastOf(register, R.id.btn_zc_ljzc));

        type(register, R.id.et_zc_yonghuming, "王五");
        // Always sends a code that differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(register, R.id.et_zc_yanzhengma, code.equals("000000") ? "111111" : "000000");
        assertEquals("false:信息填写错误或已注册！", toastOf(register, R.id.btn_zc_ljzc));
        threadsReturn(RegisterActivity.class);
        assertNull(shadowOf(register).getNextStartedActivity());
        // A refused registration starts no screen and creates no account.
        assertNull(server.account(MOBILE));
    }

    @Test
    public void onlyAMobileNumberEnablesGetCode() {
        RegisterActivity register = openRegister();
        View ask = register.findViewById(R.id.tv_zc_hqyzm);
        assertFalse(ask.isEnabled());
        // "1380013800" has only 10 digits; "12800138000" has 11 but starts with 12. Typing MOBILE
        // first re-enables the button, so each disable comes from the wrong number alone.
        for (String wrong : new String[] {"1380013800", "12800138000"}) {
            type(register, R.id.et_zc_shoujihao, MOBILE);
            assertTrue(ask.isEnabled());
            type(register, R.id.et_zc_shoujihao, wrong);
            assertFalse(wrong, ask.isEnabled());
        }
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() {
        BeginActivity begin = launch();
        click(begin, R.id.tv_dl_wjmima);
        ForgetActivity forget = next(begin, ForgetActivity.class);
        String code = askCode(forget, R.id.et_xgmima_shoujihao, R.id.tv_xgmima_hqyzm, ACCOUNT);
        type(forget, R.id.et_xgmima_yanzhengma, code);
        type(forget, R.id.et_xgmima_xinmima, "new789");
        type(forget, R.id.et_xgmima_qrxinmima, "new789");
        assertEquals("true:修改成功！", toastOf(forget, R.id.btn_xgmima_ljxg));
        threadsReturn(ForgetActivity.class);

        BeginActivity login = loginScreen(forget);
        // After the reset, the old PASSWORD is refused, and the same login screen then accepts the
        // new one.
        assertNull(logIn(login, ACCOUNT, PASSWORD));
        assertEquals("张三", logIn(login, ACCOUNT, "new789").getSharedPreferences("userName", 0).getString("userName", null));
    }
}
