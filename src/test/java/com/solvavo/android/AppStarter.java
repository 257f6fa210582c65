package com.solvavo.android;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (build/start.sh APP_DIR) runs this under Robolectric, with the app's
 * application.properties and compiled chunk in the assets: the Application starts the runtime,
 * KonyMain goes through create, start and resume, the looper thread runs message 0 (the app's
 * script), and then the log and the screen's view tree (and a dialog the app shows) are printed. Not a test (surefire does not
 * pick it up by its name); main runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {
    /** How long the VM thread may take for the script and what it posts. */
    private static final long WAIT_SECONDS = 20;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStarter.class);
        // System.err is the app's logger once the app started (ConsoleRedirect): print to the real one
        PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
        for (Failure failure : result.getFailures()) {
            err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        // the app redirects System.out into its log; the report goes to the process's own output
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
        ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class);
        controller.create().start().resume().visible();
        settle();
        out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            out.println(item.tag + ": " + item.msg);
        }
        out.println("== view tree");
        printView(out, controller.get().getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("== dialog");
            printView(out, dialog.getWindow().getDecorView(), "");
        }
    }

    /** Lets the VM thread finish what is queued, then runs what it posted to the UI thread. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_SECONDS * 1000;
        for (int round = 0; round < 3; round++) {
            Handler handler = KonyMain.getHandler();
            while (handler == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                handler = KonyMain.getHandler();
            }
            if (handler != null) {
                CountDownLatch done = new CountDownLatch(1);
                handler.post(done::countDown);
                done.await(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printView(PrintStream out, View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            line.append(" id=");
            try {
                line.append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append("][")
                .append(view.getRight()).append(',').append(view.getBottom()).append(']');
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(out, group.getChildAt(i), indent + "  ");
            }
        }
    }
}
