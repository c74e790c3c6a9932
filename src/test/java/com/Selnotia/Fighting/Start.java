/*
 * Runs one scripted session of the game's activity under Robolectric and reports, after each call,
 * the dialog left showing and every activity it started. The helpers all read the same shared
 * state: Robolectric's main looper, its latest AlertDialog and its queue of started intents. Each
 * call must therefore be followed by print so that work posted to the UI thread runs and the
 * intent queue is emptied before the next call. The other test classes also use await and dialog,
 * so changing either one changes what they check.
 */
package com.Selnotia.Fighting;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import promoserver.PromoServer;

/**
 * Starts the program. Robolectric hosts Android here, so this does the hosts' part and no more: it
 * starts the promotion server's stand-in for XTAD, creates UnityPlayerActivity as Android does and
 * plays the Unity game's part once per job, printing the log and what each call put up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Both properties must be set before JUnitCore runs the test, because XTAD reads xtad.server
     * when it is constructed during the activity's setup; the server address turns both list
     * addresses into the local port while keeping their paths and queries.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        PromoServer server = new PromoServer();
        System.setProperty("xtad.server", server.address());
        // Running this class through JUnitCore lets the Robolectric runner host Android; the exit
        // code is 0 only if the session test passed.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs what the background threads posted to the UI thread until done holds, for ten seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each 20 ms sleep and looper idle, so there are at most
        // 500 rounds, about ten seconds; a dialog posted by XTAD's worker thread appears only
        // after an idle runs its runOnUiThread task.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition met in the very last idle still counts
        // as done.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static AlertDialog dialog() {
        // Returns null for a dismissed dialog as well as for none at all, so callers waiting on
        // dialog() != null wait for a dialog that is actually up.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void print(String call) {
        // Idles first, so that anything the call posted to the UI thread has run before the screen
        // is read.
        shadowOf(getMainLooper()).idle();
        System.out.println("== after " + call);
        AlertDialog dialog = dialog();
        if (dialog != null) {
            ShadowAlertDialog shown = shadowOf(dialog);
            // Only a dialog with items has a list view; in that case its items are printed,
            // otherwise its message, or nothing if it has none.
            System.out.println("   dialog: " + shown.getTitle() + " " + (dialog.getListView() != null
                    ? Arrays.toString(shown.getItems()) : shown.getMessage() == null ? "" : shown.getMessage()));
        }
        // getNextStartedActivity removes each intent as it returns it, so every started activity
        // is printed once, under the call that started it.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("   intent: " + intent.toUri(0));
        }
    }

    private static void click(int button, String call) {
        // Needs a showing dialog, because dialog() returns null otherwise and this line would
        // throw.
        dialog().getButton(button).performClick();
        print(call);
    }

    @Test
    public void session() throws Exception {
        // Sends the Unity, Ads and XTAD log lines to the console, interleaved with the printed
        // reports.
        ShadowLog.stream = System.out;
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        print("launch");

        activity.levelStart(1);
        print("levelStart(1)");
        click(DialogInterface.BUTTON_POSITIVE, "Close");

        activity.Ads_show();
        print("Ads_show()");
        click(DialogInterface.BUTTON_POSITIVE, "Close");

        activity.playVedio(1);
        print("playVedio(1)");
        click(DialogInterface.BUTTON_POSITIVE, "Get reward");

        activity.moreGame(1);
        // moreGame downloads on XTAD's worker thread, so the session waits for the dialog before
        // printing; the other calls put their dialogs up without a wait.
        await(() -> dialog() != null);
        print("moreGame(1)");
        // Item 0 is the first name in the list, so the printed intent opens that game's store
        // page.
        shadowOf(dialog()).clickOnItem(0);
        print("choosing the first game");

        activity.moreGame2(1);
        print("moreGame2(1)");

        activity.Test("hello");
        print("Test(\"hello\")");
        System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());

        activity.exit(1);
        print("exit(1)");
        click(DialogInterface.BUTTON_NEGATIVE, "Rate Now");
        System.out.println("   finishing: " + activity.isFinishing());

        controller.pause().stop().destroy();
        print("pause, stop, destroy");
    }
}
