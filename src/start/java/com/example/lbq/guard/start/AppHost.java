/*
 * Plays the parts of Android outside the app under Robolectric: answering a pending permission
 * request and rendering a screen as text. grantPermissionRequest finds the request among the
 * activity's started-for-result intents, grants its names on the shadow application and hands back
 * a result that marks each name granted. idle(long) alternates main-looper idling with 20 ms
 * sleeps so that work other threads post can land. describe writes one line per visible view that
 * has a resource id or text, walking the tree depth-first.
 */
package com.example.lbq.guard.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The host's part that Android plays for the app: the user's answer to a permission request, and what a screen shows. */
public final class AppHost {
    /**
     * The platform's permission-request action; matching it separates the request from other
     * activities the app started for a result.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    private AppHost() {
    }

    /** Grants the permission request the activity has pending, if any, as a user would by pressing Allow. */
    public static void grantPermissionRequest(Activity activity) {
        // Idling first lets a request posted to the main thread be started before the queues are
        // read.
        idle();
        ShadowActivity.IntentForResult request;
        // Each call removes its entry, so entries queued ahead of the request are consumed and
        // lost to later checks.
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request != null && !REQUEST_PERMISSIONS.equals(request.intent.getAction()));
        if (request == null) {
            return;
        }
        // The request is also queued among plain started activities; popping it there keeps
        // AppTestCase.assertStarted from taking it for the next screen.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null && REQUEST_PERMISSIONS.equals(started.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(activity.getApplication()).grantPermissions(names);
        // One PERMISSION_GRANTED per name, in the request's order: two names give two granted
        // entries.
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Answered against the original request intent, so the activity receives it as that
        // request's result.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        // Runs the main-thread work that the app's permission callback queued.
        idle();
    }

    /** Runs what the main thread has to do, and lets other threads' work arrive for up to the given time. */
    public static void idle(long millis) {
        // The do-while runs once even for 0 ms: idle, sleep 20 ms, then idle again after the loop.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each visible view's id and text, one line each, as the screen shows them. */
    private static String describe(View root) {
        StringBuilder out = new StringBuilder();
        describe(root, out);
        return out.toString();
    }

    public static String describe(Activity activity) {
        return describe(activity.getWindow().getDecorView());
    }

    public static String describe(Dialog dialog) {
        return describe(dialog.getWindow().getDecorView());
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // View.NO_ID is -1, so only positive ids are looked up; an id with no resource entry makes
        // the lookup throw, and its number is printed instead.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            String name;
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = String.valueOf(view.getId());
            }
            out.append(name);
            if (view instanceof TextView) {
                out.append(": ").append(((TextView) view).getText());
            }
            out.append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("(text): ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
