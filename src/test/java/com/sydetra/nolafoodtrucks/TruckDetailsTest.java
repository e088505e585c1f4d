/*
 * Tests the truck details screen. For an active truck it shows texts, images and a fixed map. It
 * also has social buttons with their links, and a favourite button that subscribes this device to
 * the truck at the server. openDetails taps a list row and builds the activity from the intent
 * that tap started.
 */
package com.sydetra.nolafoodtrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sydetra.nolafoodtrucks.models.TruckObject;
import com.zeropush.sdk.ZeroPush;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TruckDetailsTest extends AppTestSupport {

    /** Taps the list row of the named truck and opens the details it starts. */
    private static TruckDetails openDetails(CardFlipActivity list, String name) {
        for (int i = 0; i < CardFlipActivity.cardFlipAdapter.getCount(); i++) {
            // Matched by name, so the test does not rely on row order.
            if (CardFlipActivity.cardFlipAdapter.getItem(i).truckName.equals(name)) {
                CardFlipActivity.cardFlipAdapter.getView(i, null, CardFlipActivity.listView).performClick();
                return Robolectric.buildActivity(TruckDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();
            }
        }
        // Fails the test when no row has that name.
        throw new AssertionError(name + " is not in the list");
    }

    private static String text(TruckDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static int favouriteIcon(TruckDetails details) {
        // The resource the favourite icon's drawable was made from, which tells the on icon from
        // the off icon.
        return shadowOf(((ImageView) details.findViewById(R.id.detail_subscribe_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailsShowTheTruckWithItsImagesAndItsMapOnlyWhenActive() throws Exception {
        CardFlipActivity list = launchList();
        TruckDetails active = openDetails(list, "Crescent Tacos");
        // Opened from the list, the extra is "inactive", yet the screen shows Active Now and the
        // map because this truck is checked in.
        assertEquals("inactive", active.getIntent().getStringExtra("truck_type"));
        assertEquals("Crescent Tacos", text(active, R.id.detail_trucktitle_txt));
        assertEquals("Street tacos, fresh daily", text(active, R.id.detail_truck_tag_txt));
        assertEquals("Active Now: 700 Canal St, New Orleans, LA", text(active, R.id.deatil_truck_address_txt));
        assertTrue(text(active, R.id.detail_truck_desc_txt).startsWith("Corn tortillas"));
        assertEquals(View.VISIBLE, active.findViewById(R.id.lay_detail_MapView).getVisibility());
        GoogleMap map = ((SupportMapFragment) active.getSupportFragmentManager().findFragmentById(R.id.detail_MapView)).getMap();
        assertEquals(1, map.getMarkers().size());
        assertEquals(29.952, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        // The small map is fixed: scrolling is turned off.
        assertFalse(map.getUiSettings().isScrollGesturesEnabled());
        ImageView logo = (ImageView) active.findViewById(R.id.detail_truck_logo);
        ImageView photo = (ImageView) active.findViewById(R.id.detail_truck_img);
        // The logo and photo load by URL, so the test waits for both.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && photo.getDrawable() instanceof BitmapDrawable);

        active.findViewById(R.id.detail_back_txt).performClick();
        assertTrue(active.isFinishing());

        TruckDetails inactive = openDetails(list, "Gumbo Wagon");
        // A checked-out truck shows its last address after Last Seen and has no map.
        assertEquals("Last Seen: 400 Esplanade Ave, New Orleans, LA", text(inactive, R.id.deatil_truck_address_txt));
        assertEquals(View.GONE, inactive.findViewById(R.id.lay_detail_MapView).getVisibility());

        // After the process is made again, the truck handed over in MyApplication is gone.
        MyApplication.truckDetails = null;
        TruckDetails lost = Robolectric.buildActivity(TruckDetails.class,
                new Intent(list, TruckDetails.class).putExtra("truck_type", "inactive")).setup().get();
        // With no truck handed over, the screen still opens, with an empty title and the social
        // buttons hidden.
        assertEquals("", text(lost, R.id.detail_trucktitle_txt));
        assertEquals(View.GONE, lost.findViewById(R.id.detail_bottom_facebook_txt).getVisibility());
    }

    @Test
    public void socialButtonsShowForAcceptedHandlesAndOpenTheWebOrTheApp() throws Exception {
        TruckDetails details = openDetails(launchList(), "Bayou Po-Boys");
        View facebook = details.findViewById(R.id.detail_bottom_facebook_txt);
        View twitter = details.findViewById(R.id.detail_bottom_twitter_txt);
        // Only Bayou Po-Boys' Twitter handle is accepted, so the other two buttons are hidden.
        assertEquals(View.GONE, facebook.getVisibility());
        assertEquals(View.VISIBLE, twitter.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.detail_bottom_instagram_txt).getVisibility());

        twitter.performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Without the Twitter app installed, the tap opens the web page.
        assertEquals("https://www.twitter.com/bayoupoboys", web.getDataString());

        // Once a package with the Twitter app's name is installed, the same tap opens that app
        // through its own URI scheme instead.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.twitter.android";
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(details.getPackageManager()).installPackage(app);
        twitter.performClick();
        assertEquals("twitter://user?screen_name=bayoupoboys", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void favouriteSubscribesAndUnsubscribesAtTheServerForThisDevice() throws Exception {
        CardFlipActivity list = launchList();
        // Subscribing uses this device's push token, which ZeroPush obtains after launch, so the
        // test waits until it exists.
        waitFor(() -> ZeroPush.getInstance().getDeviceToken() != null);
        TruckDetails details = openDetails(list, "Gumbo Wagon");
        assertEquals(R.drawable.button_favorite_off, favouriteIcon(details));

        details.findViewById(R.id.detail_subscribe_img).performClick();
        waitFor(() -> favouriteIcon(details) == R.drawable.button_favorite_on);
        // The truck's id, 3, is in the shared list once the icon has turned on.
        assertTrue(MyApplication.subscriptionsTruckIds.contains(3));

        // A new start of the app loads this device's subscriptions from the server.
        MyApplication.subscriptionsTruckIds.clear();
        CardFlipActivity again = launchList();
        waitFor(() -> MyApplication.subscriptionsTruckIds.contains(3));
        TruckDetails later = openDetails(again, "Gumbo Wagon");
        assertEquals(R.drawable.button_favorite_on, favouriteIcon(later));

        later.findViewById(R.id.detail_subscribe_img).performClick();
        waitFor(() -> favouriteIcon(later) == R.drawable.button_favorite_off);
        assertFalse(MyApplication.subscriptionsTruckIds.contains(3));
        // Opening the details again after unsubscribing still shows the off icon, so the change
        // lasts in the shared list.
        assertEquals(R.drawable.button_favorite_off, favouriteIcon(openDetails(again, "Gumbo Wagon")));
    }

    @Test
    public void aFavouriteThatFailsOrIsRefusedStaysAsItWas() throws Exception {
        CardFlipActivity list = launchList();
        waitFor(() -> ZeroPush.getInstance().getDeviceToken() != null);
        TruckObject unknown = MyApplication.trucks.get(0);
        // An id the server does not know, so it refuses the subscription and the icon stays off.
        unknown.truckID = 99;
        MyApplication.truckDetails = unknown;
        TruckDetails refused = Robolectric.buildActivity(TruckDetails.class,
                new Intent(list, TruckDetails.class).putExtra("truck_type", "inactive")).setup().get();
        doAndWaitForResponse(refused.findViewById(R.id.detail_subscribe_img)::performClick);
        assertEquals(R.drawable.button_favorite_off, favouriteIcon(refused));

        TruckDetails failed = openDetails(list, "Beignet Bus");
        // With the server down, the subscription request fails and no id is added.
        server.stop();
        doAndWaitForResponse(failed.findViewById(R.id.detail_subscribe_img)::performClick);
        assertEquals(R.drawable.button_favorite_off, favouriteIcon(failed));
        assertTrue(MyApplication.subscriptionsTruckIds.isEmpty());
    }
}
