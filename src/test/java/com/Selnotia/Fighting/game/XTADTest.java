/*
 * Tests XTAD through the activity, against a local PromoServer that answers every path with the
 * same three-game list and records each request. The xtad.server setting is shared, process-wide
 * state: launch sets it before the activity is built, and stopServer puts back the unreachable
 * address afterwards, so the order of these steps matters. Downloads run on XTAD's worker thread,
 * so the tests wait with Start.await instead of assuming timing.
 */
package com.Selnotia.Fighting.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.Selnotia.Fighting.Start;
import com.Selnotia.Fighting.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import promoserver.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class XTADTest {
    // The build points xtad.server at a loopback port where nothing listens.
    private final String unreachable = System.getProperty("xtad.server");
    private PromoServer server;

    /**
     * The setting must change before setup, because XTAD reads it in its constructor;
     * launch(false) leaves the unreachable address in place.
     */
    private ActivityController<UnityPlayerActivity> launch(boolean withServer) throws Exception {
        if (withServer) {
            server = new PromoServer();
            System.setProperty("xtad.server", server.address());
        }
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void stopServer() {
        // Restores the unreachable address so that the next test does not reach a server stopped
        // here.
        System.setProperty("xtad.server", unreachable);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void moreGameShowsTheDownloadedGamesAndOpensTheChosenOne() throws Exception {
        launch(true).get().moreGame(1);
        Start.await(() -> Start.dialog() != null);
        assertEquals("More Games", shadowOf(Start.dialog()).getTitle());
        // The same list is served for both the new and the all request, and putIfAbsent keeps the
        // first entry for each package, so the three names appear once, in file order.
        assertArrayEquals(new CharSequence[] {"Sky Racer", "Puzzle Farm", "Ninja Run"}, shadowOf(Start.dialog()).getItems());
        // Index 1 picks packages[1], so the started intent opens that package's details page.
        shadowOf(Start.dialog()).clickOnItem(1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.puzzlefarm", intent.getDataString());
    }

    @Test
    public void theAllListIsDownloadedOnlyAtTheFirstDialog() throws Exception {
        UnityPlayerActivity activity = launch(true).get();
        // Only the new list is fetched at launch; the path and query from the app's address are
        // kept on the local server.
        Start.await(() -> server.requests.size() == 1);
        // The pause gives any unexpected second request time to arrive before the count is
        // checked.
        Thread.sleep(300);
        assertEquals("/app?cid=003001", server.requests.get(0));
        assertEquals(1, server.requests.size());
        for (int i = 0; i < 2; i++) {
            activity.start(1);
            Start.await(() -> Start.dialog() != null);
            // The all list is fetched at the first dialog; the second dialog finds both lists
            // downloaded, so the count stays at 2.
            assertEquals(2, server.requests.size());
            // Dismissing the dialog lets the next await wait for a new dialog instead of this one.
            Start.dialog().dismiss();
        }
    }

    @Test
    public void anUnreachableServerShowsNoDialog() throws Exception {
        launch(false).get().showmoregameUI();
        // Both fetches fail, the game map stays empty, and the worker logs its "no dialog" line
        // instead of posting a dialog, so the test waits on that line.
        Start.await(() -> ShadowLog.getLogsForTag("XTAD").stream().anyMatch(log -> log.msg.endsWith("no dialog")));
        assertNull(Start.dialog());
    }

    @Test
    public void destroyStopsXtadAndDismissesItsDialog() throws Exception {
        ActivityController<UnityPlayerActivity> controller = launch(true);
        controller.get().moreGame(1);
        Start.await(() -> Start.dialog() != null);
        AlertDialog dialog = Start.dialog();
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
