package com.sydetra.nolafoodtrucks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import trucksapi.TrucksApiServer;

/** Runs the app under Robolectric against the stub trucks API on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected TrucksApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new TrucksApiServer(Paths.get("stubs/server"), TrucksApiServer.PORT).start();
        CardFlipActivity.isSearching = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run, as the device would, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The list screen, started from the launcher: the splash hands over after its 2 s. */
    protected static CardFlipActivity openList() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(CardFlipActivity.class, next).setup().get();
    }

    /** The list screen once it shows the trucks and the check-in status. */
    protected static CardFlipActivity launchList() throws InterruptedException {
        CardFlipActivity list = openList();
        waitFor(() -> list.statustext.getText().length() > 0);
        return list;
    }

    /** The alert shown last, once one is showing. */
    protected static AlertDialog waitForAlert() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
