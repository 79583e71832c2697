package com.example.lbq.guard.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lbq.guard.AppTestCase;
import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.modules.zonghepingjia.activity.AssessActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/** Signs in, opens the archive and walks its lists as a user does. */
abstract class HistoryTestCase extends AppTestCase {

    /** Epoch seconds of hour:minute, daysAgo days before today. */
    static long at(int daysAgo, int hour, int minute) {
        return LocalDate.now().minusDays(daysAgo).atTime(hour, minute).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    AssessActivity archive() {
        MainActivity main = signIn();
        click(main, R.id.lnlo_jkda);
        return next(main, AssessActivity.class);
    }

    /** Row i of the list once the replies have filled it, scrolled to as a user would. */
    static View row(Activity activity, int listId, int i) {
        ListView list = (ListView) activity.findViewById(listId);
        waitFor(() -> list.getChildCount() > 0 && rows(activity, listId) > i);
        list.setSelection(i);
        waitFor(() -> list.getFirstVisiblePosition() <= i && i <= list.getLastVisiblePosition());
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The rows the list holds. */
    static int rows(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What a single-reading screen shows for one item: "value lower~upper" of the views named prefix_shuzhi/_ckfw_xia/_ckfw_shang. */
    static String item(Activity a, String prefix) {
        return text(a, id(a, prefix + "_shuzhi")) + " " + text(a, id(a, prefix + "_ckfw_xia")) + "~"
                + text(a, id(a, prefix + "_ckfw_shang"));
    }

    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** Taps a row and opens the screen it starts, keeping its controller. */
    static <T extends Activity> ActivityController<T> tap(Activity from, View row, Class<T> type) {
        row.performClick();
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The back the screen asked for reaches the list screen below it as Android delivers it to a singleTop activity. */
    static void backTo(Activity from, ActivityController<?> below) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(below.get().getClass().getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityInfo info = from.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        below.newIntent(intent);
    }
}
