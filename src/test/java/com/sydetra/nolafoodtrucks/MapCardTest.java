/*
 * Tests the map card that flips in over the truck list. A marker appears only for an active truck
 * whose logo loaded, and the camera starts at a fixed default point. Tapping a marker opens the
 * truck's details, refresh redraws the markers, and back returns to the list before leaving.
 * flipToMap waits for the MapView to appear; logosFinished counts image requests finished on the
 * app's queue.
 */
package com.sydetra.nolafoodtrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.android.volley.toolbox.ImageRequest;
import com.sydetra.nolafoodtrucks.network.Globals;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MapCardTest extends AppTestSupport {

    /**
     * The flip is animated, so the map view is waited for instead of being read at once.
     */
    private static GoogleMap flipToMap(CardFlipActivity list, int icon) throws InterruptedException {
        list.findViewById(icon).performClick();
        waitFor(() -> list.findViewById(R.id.map_view) != null);
        return ((MapView) list.findViewById(R.id.map_view)).getMap();
    }

    /**
     * A fragment found by its tag may still be hidden, so it must also be visible.
     */
    private static boolean showing(CardFlipActivity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).isVisible();
    }

    @Test
    public void mapCardShowsTheActiveTrucksAndOpensTheirDetailsAndFlipsBack() throws Exception {
        CardFlipActivity list = launchList();
        // Listening from this point counts only the logos fetched for the map.
        AtomicInteger logos = logosFinished();
        GoogleMap map = flipToMap(list, R.id.img_card_list_mapiView);
        waitFor(() -> map.getMarkers().size() == 2);
        // Two logos for the two active trucks, both finished on the queue from Globals.
        assertEquals("the logos come through the app's one request queue", 2, logos.get());
        Set<String> titles = new TreeSet<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
            assertNotNull(marker.getIcon().bitmap);
        }
        assertEquals("[Bayou Po-Boys, Crescent Tacos]", titles.toString());
        // The camera stands at the default point 29.9511, -90.0715, not at a truck.
        assertEquals(29.9511, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-90.0715, map.getCameraPosition().target.longitude, 1e-9);

        // Marker order is not fixed, so Bayou Po-Boys is picked by its title.
        Marker bayou = map.getMarkers().get(0).getTitle().equals("Bayou Po-Boys") ? map.getMarkers().get(0) : map.getMarkers().get(1);
        map.tapMarker(bayou);
        Intent details = shadowOf(list).getNextStartedActivity();
        // A marker opens details with truck_type "active"; a list row opens them with "inactive".
        assertEquals("active", details.getStringExtra("truck_type"));
        TruckDetails screen = Robolectric.buildActivity(TruckDetails.class, details).setup().get();
        assertEquals("Bayou Po-Boys", ((TextView) screen.findViewById(R.id.detail_trucktitle_txt)).getText().toString());
        assertEquals("Active Now: 1000 Magazine St, New Orleans, LA", ((TextView) screen.findViewById(R.id.deatil_truck_address_txt)).getText().toString());

        // Flips to the list and back again by the status text. Then the first back press returns
        // to the list card and the second finishes the activity.
        list.findViewById(R.id.txt_card_map_truckslist).performClick();
        waitFor(() -> showing(list, "CardList"));
        flipToMap(list, R.id.txt_card_list_trucks_status);
        waitFor(() -> showing(list, "CardMap"));
        list.onBackPressed();
        waitFor(() -> showing(list, "CardList"));
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void refreshRedrawsAndWithNoTruckActiveOneMarkerStandsAtTheDefaultPoint() throws Exception {
        CardFlipActivity list = launchList();
        GoogleMap map = flipToMap(list, R.id.img_card_list_mapiView);
        waitFor(() -> map.getMarkers().size() == 2);
        // Every checked-in truck in the data becomes checked out, so the refresh finds none
        // active.
        restartServerWith("\"checked_in\": true", "\"checked_in\": false");
        list.findViewById(R.id.txt_card_map_refresh).performClick();
        waitFor(() -> map.getMarkers().size() == 1);
        // With no active truck, a single untitled marker stands at the default point.
        assertNull(map.getMarkers().get(0).getTitle());
        assertEquals(29.9511, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-90.0715, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals("No trucks checked in now", list.statustext.getText().toString());
    }

    @Test
    public void aTruckWhoseLogoCantBeFetchedGetsNoMarker() throws Exception {
        CardFlipActivity list = launchList();
        // Breaks the first active truck's logo URL before the map asks for it.
        MyApplication.activeTrucks.get(0).truckLogo += "-missing";
        String shown = MyApplication.activeTrucks.get(1).truckName;
        GoogleMap map = flipToMap(list, R.id.img_card_list_mapiView);
        waitFor(() -> map.getMarkers().size() == 1);
        // Half a second more shows that no late marker is added for the truck whose logo failed.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, map.getMarkers().size());
        assertEquals(shown, map.getMarkers().get(0).getTitle());
    }

    @Test
    public void aScreenMadeAgainWhileTheLogosAreOnTheirWayStartsAgainOnTheListCard() throws Exception {
        launchList();
        // A second screen over the first; the trucks loaded by launchList stay in MyApplication.
        ActivityController<CardFlipActivity> screen = Robolectric.buildActivity(CardFlipActivity.class).setup();
        AtomicInteger logos = logosFinished();
        // With the queue stopped, the logo requests wait while the screen is recreated.
        Globals.getRequestQueue().stop();
        flipToMap(screen.get(), R.id.img_card_list_mapiView);
        CardFlipActivity again = screen.recreate().get();
        // Once restarted, the old screen's logos arrive after that screen is gone, and the new
        // screen must still show the list card with all five trucks.
        Globals.getRequestQueue().start();
        waitFor(() -> logos.get() == 2 && showing(again, "CardList"));
        assertEquals(5, CardFlipActivity.cardFlipAdapter.getCount());
    }

    /** Counts the image requests that the app's request queue finishes from now on. */
    private static AtomicInteger logosFinished() {
        AtomicInteger logos = new AtomicInteger();
        // The listener's request type is generic, so it is cast to Object before the instanceof
        // test.
        Globals.getRequestQueue().addRequestFinishedListener(request -> logos.addAndGet((Object) request instanceof ImageRequest ? 1 : 0));
        return logos;
    }
}
