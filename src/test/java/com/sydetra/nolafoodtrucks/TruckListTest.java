/*
 * Robolectric tests of the app's start and truck list against the trucks server from
 * AppTestSupport: the splash hands off to CardFlipActivity after a delay, the list fills from the
 * server's data, server UTC times keep their instant in another zone, and an error outcome, a
 * failed request and a missing network each end in an alert or toast. The checks read the static
 * adapter, list view and truck lists that CardFlipActivity and MyApplication share.
 */
package com.sydetra.nolafoodtrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sydetra.nolafoodtrucks.models.ActiveTruck;
import com.sydetra.nolafoodtrucks.models.TruckObject;

import java.time.Duration;
import java.time.Instant;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TruckListTest extends AppTestSupport {

    @Test
    public void splashOpensTheListAndFinishes() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1900 ms leaves the looper 100 ms short of 2000 ms, so the peek shows nothing started
        // yet; the next 100 ms crosses the mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // Peek leaves the intent queued; the get below consumes it.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CardFlipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void listShowsTheServersTrucksAndTheCheckInStatus() throws Exception {
        CardFlipActivity list = launchList();
        assertEquals("2 trucks checked in now", list.statustext.getText().toString());
        // Position 0 is the featured header and positions 1 to 4 are truck rows, hence 5.
        assertEquals(5, CardFlipActivity.cardFlipAdapter.getCount());
        for (int i = 1; i < 5; i++) {
            View row = CardFlipActivity.cardFlipAdapter.getView(i, null, CardFlipActivity.listView);
            String name = ((TextView) row.findViewById(R.id.txt_trucktitle)).getText().toString();
            boolean shown = row.findViewById(R.id.txt_truckaddress).getVisibility() == View.VISIBLE;
            // Only the two checked-in trucks show an address; the truck's name is the failure
            // message.
            assertEquals(name, name.equals("Crescent Tacos") || name.equals("Bayou Po-Boys"), shown);
        }
        View header = CardFlipActivity.cardFlipAdapter.getView(0, null, CardFlipActivity.listView);
        String featured = ((TextView) header.findViewById(R.id.header_trucktitle_txt)).getText().toString();
        assertEquals(MyApplication.trucks.get(0).truckName, featured);
    }

    @Test
    public void theServersUtcTimesStayTheSameInstantsOnADeviceInAnotherZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In December Chicago is UTC-6, so reading 10:00Z as local time would give 16:00Z.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        try {
            launchList();
        } finally {
            // Restored in finally so that a failed launch leaves no other test in Chicago time.
            TimeZone.setDefault(zone);
        }
        for (ActiveTruck truck : MyApplication.activeTrucks) {
            if (truck.truckName.equals("Crescent Tacos")) {
                assertEquals(Instant.parse("2026-12-16T10:00:00Z"), truck.checkin_at.toInstant());
            }
        }
        for (TruckObject truck : MyApplication.trucks) {
            if (truck.truckName.equals("Gumbo Wagon")) {
                assertEquals(Instant.parse("2026-12-15T14:00:00Z"), truck.checkout_at.toInstant());
            }
        }
    }

    @Test
    public void anErrorOutcomeShowsTheServersMessage() throws Exception {
        restartServerWith("local-stub-token", "another-token");
        openList();
        assertEquals("Invalid API token", shadowOf(waitForAlert()).getMessage().toString());
        // A rejected request must leave no truck list behind.
        assertNull(MyApplication.trucks);
    }

    @Test
    public void aFailedRequestShowsRetryWhichReloads() throws Exception {
        server.stop();
        CardFlipActivity list = openList();
        AlertDialog retry = waitForAlert();
        assertEquals("Retry", shadowOf(retry).getTitle().toString());
        // The server must be back before Retry is clicked, or the reload fails again.
        startServer();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reload is asynchronous; a non-empty status text marks it done.
        waitFor(() -> list.statustext.getText().length() > 0);
        assertEquals(5, CardFlipActivity.cardFlipAdapter.getCount());
    }

    @Test
    public void withNoNetworkTheListAsksForAConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openList();
        assertEquals("An internet connection is required", ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.trucks);
    }
}
