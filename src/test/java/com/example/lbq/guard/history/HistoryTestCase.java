package com.example.lbq.guard.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Signs in, opens the archive and walks its lists as a user does. */
abstract class HistoryTestCase extends AppTestCase {
    /** One day for seeding and asserting, so a test running over midnight stays whole. */
    private final LocalDate today = LocalDate.now();

    /** Epoch seconds of hour:minute, daysAgo days before today. */
    long at(int daysAgo, int hour, int minute) {
        // Uses the fixed today in the system zone: at(1, 9, 0) is 09:00 local time yesterday, in
        // seconds since the epoch.
        return today.minusDays(daysAgo).atTime(hour, minute).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * The date daysAgo days before today, as eight digits with no separators, the form the summary
     * rows start with.
     */
    String day(int daysAgo) {
        return today.minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    AssessActivity archive() {
        MainActivity main = signIn();
        click(main, R.id.lnlo_jkda);
        return next(main, AssessActivity.class);
    }

    /** Opens the archive and, from its row, the history screen that row starts. */
    <T extends Activity> T history(int archiveRowId, Class<T> type) {
        AssessActivity assess = archive();
        click(assess, archiveRowId);
        return next(assess, type);
    }

    /** Row i of the list once the replies have filled it, scrolled to as a user would. */
    static View row(Activity activity, int listId, int i) {
        ListView list = (ListView) activity.findViewById(listId);
        // Waits for the replies: the list must have views and more than i rows before it is
        // scrolled.
        waitFor(() -> list.getChildCount() > 0 && count(activity, listId) > i);
        list.setSelection(i);
        // setSelection only takes effect after layout, so this waits until row i is actually on
        // screen.
        waitFor(() -> list.getFirstVisiblePosition() <= i && i <= list.getLastVisiblePosition());
        // A ListView holds views only for visible rows, so the child index counts from the first
        // visible position.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The rows the list holds. */
    static int count(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getCount();
    }

    /** Each row's texts of the given views, joined with spaces, once the list has rows. */
    static List<String> texts(Activity a, int listId, int... ids) {
        // Waits for the list to fill before its count is read; the count is read again on each
        // pass.
        row(a, listId, 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(a, listId); i++) {
            View row = row(a, listId, i);
            texts.add(Arrays.stream(ids).mapToObj(id -> text(row, id)).collect(Collectors.joining(" ")));
        }
        return texts;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What a single-reading screen shows for one item: "value lower~upper" of the views named prefix_shuzhi/_ckfw_xia/_ckfw_shang. */
    static String item(Activity a, String prefix) {
        // Ids are looked up by name because each item's prefix is built as a string.
        return text(a, id(a, prefix + "_shuzhi")) + " " + text(a, id(a, prefix + "_ckfw_xia")) + "~"
                + text(a, id(a, prefix + "_ckfw_shang"));
    }

    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** Taps a row and opens the screen it starts, keeping its controller. */
    static <T extends Activity> ActivityController<T> tap(Activity from, View row, Class<T> type) {
        row.performClick();
        return controller(from, type);
    }

    /** The back the screen asked for reaches the list screen below it as Android delivers it to a singleTop activity. */
    static void backTo(Activity from, ActivityController<?> below) throws Exception {
        Intent intent = assertStarted(from, below.get().getClass());
        // Both checks must hold for Android to hand the intent to the existing screen instead of
        // starting another.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityInfo info = from.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        // Delivers the intent to the existing instance, as Android would.
        below.newIntent(intent);
    }
}
