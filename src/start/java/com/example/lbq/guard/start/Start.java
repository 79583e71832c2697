/*
 * Runs the app end to end outside a device. main reserves a free port, launches
 * com.example.backend.HealthServer on it in a child JVM with this classpath, waits until it
 * accepts connections, sets guard.server to its address and runs this class's test through
 * JUnitCore. show opens the launcher activity, grants its permission request, waits 2 s and prints
 * the screen and any dialog still showing.
 */
package com.example.lbq.guard.start;

import android.app.Dialog;

import com.example.lbq.guard.land.begin.activity.BeginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The start: runs the back-end stand-in as its own process, points the app at it, opens the launcher activity in
 * Robolectric as Android would (granting its permission request as a user would) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        int port;
        // Port 0 picks a free port; the socket is closed again so the child process can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "com.example.backend.HealthServer", String.valueOf(port)).inheritIO().start();
        // Starts at 1 so that an exception before the run still exits with failure.
        int code = 1;
        try {
            waitFor(port);
            // Set before the run, so the address is in place when the activity starts.
            System.setProperty("guard.server", "http://127.0.0.1:" + port);
            Result result = JUnitCore.runClasses(Start.class);
            result.getFailures().forEach(f -> System.err.println(f.getTrace()));
            code = result.wasSuccessful() ? 0 : 1;
        } finally {
            // The child JVM is stopped whether the run passed, failed or threw.
            server.destroy();
        }
        System.exit(code);
    }

    private static void waitFor(int port) throws InterruptedException {
        // 200 tries 50 ms apart give the server about 10 s before this gives up.
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the back-end stand-in did not start");
    }

    @Test
    public void show() {
        BeginActivity activity = Robolectric.buildActivity(BeginActivity.class).setup().get();
        AppHost.grantPermissionRequest(activity);
        // Lets replies from background threads reach the screen before it is printed.
        AppHost.idle(2000);
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(AppHost.describe(activity));
        // The latest dialog may already be closed, so only a showing one is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            System.out.print(AppHost.describe(dialog));
        }
    }
}
