/*
 * Tests the truck owner's control panel. A long press on the panel icon of the list or map card
 * opens a PIN dialog, and the right PIN starts ControlPanelActivity for that truck. Its button
 * checks the truck in, at the device's last known location or at the map centre, and checks it out
 * again. Each test checks both the screen and what the server reports afterwards.
 */
package com.sydetra.nolafoodtrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sydetra.nolafoodtrucks.models.ActiveTruck;
import com.sydetra.nolafoodtrucks.models.TruckObject;
import com.sydetra.nolafoodtrucks.network.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ControlPanelTest extends AppTestSupport {

    /** Long-presses the control-panel icon, types the PIN and taps OK; returns the PIN dialog. */
    private static Dialog enterPin(CardFlipActivity list, int icon, String pin) {
        // A long press, not a tap, opens the PIN dialog.
        list.findViewById(icon).performLongClick();
        // Taken to be the PIN dialog, so nothing else may open a dialog between the long press and
        // here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_edt)).setText(pin);
        dialog.findViewById(R.id.ok_bt).performClick();
        return dialog;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** The control panel for the truck with this PIN, opened from the list as a user does. */
    private static ControlPanelActivity openControlPanel(CardFlipActivity list, String pin) throws InterruptedException {
        enterPin(list, R.id.img_card_list_controlPanel, pin);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The started intent is not followed under Robolectric, so the panel is built from it by
        // hand.
        ControlPanelActivity panel = Robolectric.buildActivity(ControlPanelActivity.class, intent).setup().get();
        // Waiting here means a check-in pressed later finds the location client already connected.
        waitFor(() -> panel.googleApiClient.isConnected());
        return panel;
    }

    private static ActiveTruck activeAtServer(CardFlipActivity list, String name) throws InterruptedException {
        // Returning RESULT_OK from the control panel makes the list fetch the active trucks again.
        // The wait covers that request, so MyApplication.activeTrucks then reflects the server.
        doAndWaitForResponse(() -> shadowOf(list).receiveResult(new Intent(list, ControlPanelActivity.class), Activity.RESULT_OK, null));
        for (ActiveTruck truck : MyApplication.activeTrucks) {
            if (truck.truckName.equals(name)) {
                return truck;
            }
        }
        // Null when no active truck has this name, meaning the server has it checked out.
        return null;
    }

    @Test
    public void pinDialogAsksForAPinRefusesAWrongOneAndOpensTheTrucksControlPanel() throws Exception {
        CardFlipActivity list = launchList();
        // An empty PIN is refused with an alert, and the PIN dialog is then cancelled by hand.
        Dialog empty = enterPin(list, R.id.img_card_list_controlPanel, "");
        assertEquals("Required PIN", shadowOf(waitForAlert()).getMessage().toString());
        empty.cancel();

        // A PIN that matches no truck turns the same dialog into a message: OK is hidden and
        // Cancel is relabelled OK to close it.
        Dialog wrong = enterPin(list, R.id.img_card_list_controlPanel, "9999");
        assertEquals("Invalid PIN", text(wrong.findViewById(R.id.pin_title_txt)));
        assertEquals("No truck has this PIN.", text(wrong.findViewById(R.id.pin_text_txt)));
        assertEquals(View.GONE, wrong.findViewById(R.id.ok_bt).getVisibility());
        assertEquals("OK", text(wrong.findViewById(R.id.cancel_bt)));
        wrong.findViewById(R.id.cancel_bt).performClick();

        // The map card has its own control-panel icon, which exists only once the flip to the map
        // has happened.
        list.findViewById(R.id.img_card_list_mapiView).performClick();
        waitFor(() -> list.findViewById(R.id.img_card_map_controlPanel) != null);
        Dialog right = enterPin(list, R.id.img_card_map_controlPanel, "3333");
        // The right PIN closes the dialog and stores the matching truck in
        // MyApplication.controlTruckObject for the panel to use.
        assertFalse(right.isShowing());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ControlPanelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Gumbo Wagon", MyApplication.controlTruckObject.truckName);
    }

    @Test
    public void checkInAtTheDevicesFixThenCheckOut() throws Exception {
        // The last known GPS location is set before launch, so the panel's map starts centred
        // there.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.97);
        fix.setLongitude(-90.05);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        CardFlipActivity list = launchList();
        ControlPanelActivity panel = openControlPanel(list, "3333");
        GoogleMap map = ((SupportMapFragment) panel.getSupportFragmentManager().findFragmentById(R.id.checkIn_MapView)).getMap();
        assertEquals(29.97, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("Gumbo Wagon", text(panel.findViewById(R.id.control_panel_title_txt)));
        Button button = (Button) panel.findViewById(R.id.control_check_in_out_bt);
        assertEquals("Check In", text(button));

        // Each press sends one check-in or check-out request, and the label changes only after the
        // server answers.
        doAndWaitForResponse(button::performClick);
        assertEquals("Check Out", text(button));
        TruckObject truck = Globals.getTruckByPin("3333");
        assertTrue(truck.active());
        assertEquals("29.97", truck.latitude);
        // Whole hours between check-in and planned check-out: a check-in lasts four hours, so
        // 14400000 ms / 3600000 gives 4.
        long hours = (truck.checkout_at.getTime() - truck.checkin_at.getTime()) / 3600000;
        assertEquals(4, hours);
        assertEquals("-90.05", activeAtServer(list, "Gumbo Wagon").longitude);
        // The count is the two trucks the data already has checked in, plus this one.
        assertEquals("3 trucks checked in now", list.statustext.getText().toString());

        doAndWaitForResponse(button::performClick);
        assertEquals("Check In", text(button));
        // Checking out clears the stored position and the active state.
        assertTrue(truck.latitude == null && !truck.active());
        assertEquals(null, activeAtServer(list, "Gumbo Wagon"));
        assertEquals("2 trucks checked in now", list.statustext.getText().toString());
    }

    @Test
    public void checkInWithoutAFixIsAtTheSpotTheMapIsMovedTo() throws Exception {
        CardFlipActivity list = launchList();
        ControlPanelActivity panel = openControlPanel(list, "4444");
        GoogleMap map = ((SupportMapFragment) panel.getSupportFragmentManager().findFragmentById(R.id.checkIn_MapView)).getMap();
        // With no last known location, the check-in uses the point the map camera faces, so moving
        // the camera sets the spot.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.96, -90.06), 16));
        doAndWaitForResponse(panel.findViewById(R.id.control_check_in_out_bt)::performClick);
        assertEquals("Check Out", text(panel.findViewById(R.id.control_check_in_out_bt)));
        ActiveTruck atServer = activeAtServer(list, "Beignet Bus");
        assertEquals("29.96", atServer.latitude);
        assertEquals("-90.06", atServer.longitude);
    }

    @Test
    public void aRefusedOrFailedCheckInOrOutShowsWhy() throws Exception {
        CardFlipActivity list = launchList();
        ControlPanelActivity active = openControlPanel(list, "1111");
        // The server now has a different PIN for the truck with 1111, which is already checked in.
        // Its check-out is therefore refused and the button keeps saying Check Out.
        restartServerWith("\"pin\": \"1111\"", "\"pin\": \"1112\"");
        doAndWaitForResponse(active.findViewById(R.id.control_check_in_out_bt)::performClick);
        AlertDialog refused = waitForAlert();
        assertEquals("Invalid PIN for this truck", shadowOf(refused).getMessage().toString());
        assertEquals("Check Out", text(active.findViewById(R.id.control_check_in_out_bt)));
        refused.dismiss();

        ControlPanelActivity panel = openControlPanel(list, "5555");
        View button = panel.findViewById(R.id.control_check_in_out_bt);
        // The same holds for a check-in: it is refused, so the label stays Check In.
        restartServerWith("\"pin\": \"5555\"", "\"pin\": \"5556\"");
        doAndWaitForResponse(button::performClick);
        assertEquals("Invalid PIN for this truck", shadowOf(waitForAlert()).getMessage().toString());
        assertEquals("Check In", text(button));

        // With no server the request fails instead of being refused, and a different message is
        // shown.
        server.stop();
        doAndWaitForResponse(button::performClick);
        assertEquals("The request failed. Please try again.", shadowOf(waitForAlert()).getMessage().toString());
        assertEquals("Check In", text(button));
    }
}
