/*
 * Tests of the login screen. A successful login stores the user name, token and account in
 * SharedPreferences; with cb_jzmima ticked, the next launch refills both fields. A wrong password
 * leaves the screen open with an error toast, and without the tick no password is kept. The update
 * dialog appears only after the server's latest version is raised, and its positive button opens
 * the download url.
 */
package com.example.lbq.guard.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.example.lbq.guard.AppTestCase;
import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.land.begin.activity.BeginActivity;
import com.example.lbq.guard.start.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


public class LoginTest extends AppTestCase {

    @Test
    public void logsInRemembersTheAccountAndOpensHome() {
        BeginActivity begin = launch();
        type(begin, R.id.et_dl_shoujihao, ACCOUNT);
        type(begin, R.id.et_dl_mima, PASSWORD);
        click(begin, R.id.cb_jzmima);
        click(begin, R.id.btn_dl_bg_denglu);
        MainActivity main = next(begin, MainActivity.class);

        assertEquals("张三", main.getSharedPreferences("userName", 0).getString("userName", null));
        // The stored token must be the one the server issued for this login.
        assertEquals(server.account(ACCOUNT).getString("token"), main.getSharedPreferences("token", 0).getString("token", null));
        SharedPreferences saved = main.getSharedPreferences("mima", 0);
        assertEquals(ACCOUNT, saved.getString("account", null));

        // A fresh launch refills account and password because cb_jzmima was clicked before logging
        // in.
        BeginActivity again = launch();
        assertEquals(ACCOUNT, text(again, R.id.et_dl_shoujihao));
        assertEquals(PASSWORD, text(again, R.id.et_dl_mima));
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() {
        BeginActivity begin = launch();
        type(begin, R.id.et_dl_shoujihao, ACCOUNT);
        type(begin, R.id.et_dl_mima, "wrong");
        click(begin, R.id.btn_dl_bg_denglu);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // Matched by suffix, so a prefix the toast carries before the message does not matter.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("账号/密码不正确！"));
        assertNull(shadowOf(begin).getNextStartedActivity());
        assertFalse(begin.isFinishing());
        threadsReturn(BeginActivity.class);
    }

    @Test
    public void keepsNoPasswordUnlessAskedToRemember() {
        signIn();
        assertEquals(ACCOUNT, prefs("mima").getString("account", null));
        // signIn leaves the remember box unticked, so "mima" keeps the account but has no
        // "password" key.
        assertFalse(prefs("mima").contains("password"));
        threadsReturn(BeginActivity.class);
    }

    @Test
    public void offersANewerVersionOnly() {
        launch();
        // With the server's default version, the app only logs "已是最新版本" under the tag "print" and
        // shows no dialog.
        waitFor(() -> ShadowLog.getLogsForTag("print").stream().anyMatch(log -> log.msg.startsWith("已是最新版本")));
        assertNull(ShadowDialog.getLatestDialog());

        // Raising the server's version code to 2 makes the next launch offer the update.
        server.setLatestVersion(2, "1.1", "http://127.0.0.1/guard.apk");
        BeginActivity begin = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        ((AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent open = shadowOf(begin).getNextStartedActivity();
        // The positive button opens the given url with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/guard.apk", open.getDataString());
    }
}
