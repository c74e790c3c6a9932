/*
 * Checks the activity's behaviour through the traces it leaves: the calls logged under "Unity",
 * the ad loads and shows logged under "Ads", the dialog left showing and the activities it
 * started. Each test gets a newly set-up activity from launch. The ad classes used here load at
 * once and show a plain dialog titled with the ad unit id, and closing that dialog reports the ad
 * as closed. Most tests therefore follow this pattern: make a call, idle the main looper, then
 * click a button on the dialog.
 */
package com.Selnotia.Fighting;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.IntConsumer;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    /**
     * setup() runs create, start and resume, so each test begins with the player built and the ads
     * already requested.
     */
    @Before
    public void launch() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    /** What the Unity engine was told: the first word of each call. */
    private static String[] unity() {
        // A message such as "injectEvent KeyEvent { ... }" becomes "injectEvent", so the lists
        // compare which calls were made and in what order, not their arguments.
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg.split(" ")[0]).toArray(String[]::new);
    }

    private static String lastToUnity() {
        // Assumes that at least one Unity line has been logged; with none, get(-1) throws.
        List<ShadowLog.LogItem> told = ShadowLog.getLogsForTag("Unity");
        return told.get(told.size() - 1).msg;
    }

    private static long interstitialLoads() {
        // Counts only the load lines written by InterstitialAd.loadAd, so a difference between two
        // counts is the number of interstitial requests made in between.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("interstitial loadAd")).count();
    }

    private static String started() {
        // Takes the intent off the queue, so a second call returns the next intent started; with
        // none started, intent is null and the assertion throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static void click(int button) {
        Start.dialog().getButton(button).performClick();
        // The idle runs whatever the button's dismiss and click listeners posted before the test
        // checks its results.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launchShowsUnityAndForwardsLifecycleAndInput() {
        // The Unity view must be the only thing directly under the content view, as its first
        // child.
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(activity.mInterstitial01.isLoaded());
        assertTrue(activity.rewardedAd.isLoaded());

        controller.pause().resume();
        activity.onLowMemory();
        // Of the trim levels only the critical one reaches Unity.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onWindowFocusChanged(true);
        long now = SystemClock.uptimeMillis();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // This constructor makes an ACTION_MULTIPLE event carrying the characters "ab", the third
        // kind of key event after down and up.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));
        Intent intent = new Intent("again");
        // The expected list has no entry for the new intent, so it reaches no player call; the
        // activity only has to keep it as its current intent.
        controller.newIntent(intent);
        assertSame(intent, activity.getIntent());
        controller.pause().stop().destroy();

        // The two lowMemory entries come from onLowMemory and from the critical trim level. The
        // five injectEvent entries are the three key events, the touch and the hover. Stopping
        // adds no entry of its own; the trailing entries are the pause and the quit from destroy.
        assertArrayEquals(new String[] {"UnityPlayer", "resume", "pause", "resume", "lowMemory", "lowMemory",
                "configurationChanged", "windowFocusChanged", "injectEvent", "injectEvent", "injectEvent",
                "injectEvent", "injectEvent", "pause", "quit"}, unity());
    }

    @Test
    public void gameEventsShowTheInterstitialAndClosingLoadsTheNext() {
        IntConsumer[] events = {activity::levelStart, activity::gameOver, activity::pass, activity::restart,
                activity::shop, activity::pause};
        // For each event, the count must rise by exactly one while the interstitial is shown and
        // by one more once Close dismisses it; for example, 1 load before the event means 2 after
        // it and 3 after the click.
        for (IntConsumer event : events) {
            long loads = interstitialLoads();
            event.accept(0);
            shadowOf(getMainLooper()).idle();
            assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID", shadowOf(Start.dialog()).getTitle());
            assertEquals(loads + 1, interstitialLoads());
            click(DialogInterface.BUTTON_POSITIVE);
            assertNull(Start.dialog());
            assertEquals(loads + 2, interstitialLoads());
        }
    }

    @Test
    public void withNoInterstitialLoadedOneIsRequested() {
        Runnable[] calls = {() -> activity.gameOver(0), activity::showadmob, activity::showadmobss};
        for (Runnable call : calls) {
            // A fresh InterstitialAd is not loaded, and show() on an unloaded ad puts nothing up;
            // so no dialog appears, and isLoaded turning true proves that the call asked for a
            // load instead.
            activity.mInterstitial01 = new InterstitialAd(activity);
            call.run();
            shadowOf(getMainLooper()).idle();
            assertNull(Start.dialog());
            assertTrue(activity.mInterstitial01.isLoaded());
        }
    }

    @Test
    public void adsShowCyclesThroughTheInterstitials() {
        // These are the values of gameovercount after each of four Ads_show calls, so the counter
        // runs 1, 2, 0 and wraps back to 1.
        int[] counts = {1, 2, 0, 1};
        for (int count : counts) {
            activity.Ads_show();
            shadowOf(getMainLooper()).idle();
            assertNotNull(Start.dialog());
            assertEquals(count, activity.gameovercount);
            click(DialogInterface.BUTTON_POSITIVE);
        }
        // No idle is needed here: after the four closes, an interstitial is loaded again and its
        // dialog is up as soon as showadmob returns.
        activity.showadmob();
        assertNotNull(Start.dialog());
    }

    @Test
    public void rewardedVideoRevivesWhenTheRewardIsTaken() {
        activity.playVedio(1);
        shadowOf(getMainLooper()).idle();
        // The load success reply is expected to be the last thing told to Unity once the rewarded
        // dialog is up.
        assertEquals("UnitySendMessage ShowVedioWindow.LoadVedioSeccessFromJava(true)", lastToUnity());
        // "Get reward" earns the reward and then dismisses the dialog, which closes the ad.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("UnitySendMessage ShowVedioWindow.ReliveFromJava(true)", lastToUnity());
        // A shown RewardedAd never loads again, so isLoaded being true means the activity put a
        // new ad in the field.
        assertTrue(activity.rewardedAd.isLoaded());
    }

    @Test
    public void rewardedVideoClosedWithoutTheRewardRepliesFalseAndNoneLoadedSendsNothing() {
        Runnable[] calls = {() -> activity.playVedio2(1), activity::showrewardadsUI2};
        // Each of these two entry points shows the rewarded dialog, and "Get reward" is taken on
        // each one.
        for (Runnable call : calls) {
            call.run();
            shadowOf(getMainLooper()).idle();
            click(DialogInterface.BUTTON_POSITIVE);
        }
        activity.showrewardadsUI();
        shadowOf(getMainLooper()).idle();
        // The dialog from showrewardadsUI is left open, so no rewarded ad is loaded while
        // playVedio runs; the unchanged count shows that playVedio then told Unity nothing.
        int told = unity().length;
        activity.playVedio(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(told, unity().length);
        // The negative button is Close, which dismisses the dialog without the reward, so the
        // reply must be false.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("UnitySendMessage ShowVedioWindow.ReliveFromJava(false)", lastToUnity());
    }

    @Test
    public void aRewardedAdThatFailedToLoadIsRequestedAgainWhenTheGameAsks() {
        // This ad reports a load failure with error code 2 on its first request only and loads
        // normally on later ones, so the final isLoaded check passes only if the activity asks
        // again.
        activity.rewardedAd = new RewardedAd(activity, "YOUR_REWARDED_AD_UNIT_ID") {
            private boolean failed;

            @Override
            public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
                if (failed) {
                    super.loadAd(request, callback);
                } else {
                    failed = true;
                    callback.onRewardedAdFailedToLoad(2);
                }
            }
        };
        // This is the failing first request; playVedio has to make the second one.
        activity.load_spads();
        activity.playVedio(1);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.rewardedAd.isLoaded());
    }

    @Test
    public void exitAsksForARatingUntilRated() {
        activity.exit(0);
        shadowOf(getMainLooper()).idle();
        assertEquals("Rate Me", shadowOf(Start.dialog()).getTitle());
        // The negative button rates: it must finish the activity, open the app's own store page
        // and store the "rating" flag.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals("market://details?id=com.Selnotia.Fighting", started());
        assertTrue(activity.getSharedPreferences("main", Context.MODE_PRIVATE).getBoolean("rating", false));

        // The flag persists in the same preferences for the rest of the test, so a new activity
        // exits at once with no dialog.
        UnityPlayerActivity later = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        later.exit(0);
        shadowOf(getMainLooper()).idle();
        assertTrue(later.isFinishing());
        assertNull(Start.dialog());
    }

    @Test
    public void rateNowOpensTheStorePageWhereTheStoreLacksItsPinnedActivity() {
        // With activity checks on, an intent that no registered activity resolves is not started;
        // only the plain details intent for this package is registered, so that intent is the one
        // the click has to end in.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.StorePage";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Selnotia.Fighting")), store);
        activity.exit(0);
        shadowOf(getMainLooper()).idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals("market://details?id=com.Selnotia.Fighting", started());
    }

    @Test
    public void maybeLaterFinishesAndAsksAgainNextTime() {
        activity.exit(0);
        shadowOf(getMainLooper()).idle();
        // The positive button declines: the activity finishes, opens nothing and stores no flag,
        // so the next activity asks again.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        UnityPlayerActivity later = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        later.exit(0);
        shadowOf(getMainLooper()).idle();
        assertFalse(later.isFinishing());
        assertEquals("Rate Me", shadowOf(Start.dialog()).getTitle());
    }

    @Test
    public void storeLinksOpenThePublisherAndTheGamePages() {
        // MoreGames opens the publisher's search page; moreGame2 opens one fixed game's details
        // page.
        activity.MoreGames();
        assertEquals("market://search?q=pub:ExamplePublisher", started());
        activity.moreGame2(0);
        assertEquals("market://details?id=kung.fu.Fighting", started());
    }

    @Test
    public void testShowsAToast() {
        activity.Test("hello");
        assertEquals("------------hello----------", ShadowToast.getTextOfLatestToast());
    }
}
