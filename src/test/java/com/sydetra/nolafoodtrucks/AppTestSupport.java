/*
 * Base class for the app's Robolectric tests. Before each test it starts the API server; after
 * each test it stops the server and clears the static request queue and image loader, so the next
 * test runs like a new launch. Its helpers run the main looper, wait for requests to finish and
 * open the list screen from the splash, as a user would.
 */
package com.sydetra.nolafoodtrucks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.sydetra.nolafoodtrucks.network.Globals;
import com.sydetra.nolafoodtrucks.network.MySingleTon;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import trucksapi.TrucksApiServer;

/** Runs the app under Robolectric against the stub trucks API on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected TrucksApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new TrucksApiServer(Paths.get("stubs/server"), TrucksApiServer.PORT).start();
        // isSearching is a static of the activity, so a search left on by an earlier test would
        // otherwise carry over.
        CardFlipActivity.isSearching = false;
    }

    /** Each test is a new start of the app: requests left from another test must not answer here. */
    @After
    public void stopServerAndQueues() throws Exception {
        server.stop();
        // Stopping the queue first keeps its threads from delivering a late answer. Clearing the
        // private static fields by reflection leaves the next test without this test's queue or
        // image cache.
        Globals.getRequestQueue().stop();
        Field queue = Globals.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Field images = MySingleTon.class.getDeclaredField("instance");
        images.setAccessible(true);
        images.set(null, null);
    }

    /** Restarts the stub server on a copy of its data with one text replaced. */
    protected void restartServerWith(String text, String replacement) throws Exception {
        server.stop();
        // Uses a fresh temporary folder on each call, so the shared data file is never changed.
        Path data = Files.createTempDirectory("trucks");
        String trucks = new String(Files.readAllBytes(Paths.get("stubs/server/trucks.json")), StandardCharsets.UTF_8);
        Files.write(data.resolve("trucks.json"), trucks.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        // The images are linked, not copied, so logo and photo URLs keep working after the
        // restart.
        Files.createSymbolicLink(data.resolve("images"), Paths.get("stubs/server/images").toAbsolutePath());
        server = new TrucksApiServer(data, TrucksApiServer.PORT).start();
    }

    /** Lets the main looper and its clock run, as on the device, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows ten seconds of wall-clock time; after that the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the paused main looper's clock forward and runs whatever became due,
            // which delayed posts need; the sleep gives Volley's background threads real time to
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            Thread.sleep(5);
        }
    }

    /** Does the action and lets the app handle the answer to the request that it sends. */
    protected static void doAndWaitForResponse(Runnable action) throws InterruptedException {
        // Counts finished requests from this point only. Any request that finishes, including a
        // failed one, ends the wait.
        AtomicInteger finished = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> listener = request -> finished.incrementAndGet();
        Globals.getRequestQueue().addRequestFinishedListener(listener);
        action.run();
        waitFor(() -> finished.get() > 0);
        Globals.getRequestQueue().removeRequestFinishedListener(listener);
    }

    /** The list screen, started from the launcher: the splash hands over after its 2 s. */
    protected static CardFlipActivity openList() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash's delayed hand-over without waiting two real seconds.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Robolectric does not follow a started intent, so the list screen is built from the
        // intent the splash started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(CardFlipActivity.class, next).setup().get();
    }

    /** The list screen once it shows the trucks and the check-in status, and its loading is over. */
    protected static CardFlipActivity launchList() throws InterruptedException {
        CardFlipActivity list = openList();
        // The latest dialog is taken to be the loading dialog, so this assumes no other dialog
        // opened while launching.
        waitFor(() -> list.statustext.getText().length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /** The alert shown last, once one is showing. */
    protected static AlertDialog waitForAlert() throws InterruptedException {
        // A ProgressDialog is also an AlertDialog, so the loading dialog is excluded; an alert
        // that has already closed does not count.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
