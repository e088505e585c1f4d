/*
 * Tests the search box on the list screen. A query filters the five trucks by name or description,
 * ignoring case and surrounding spaces, and replaces the status with a result count. An empty
 * query, or returning from details, brings back the full list and the check-in status.
 */
package com.sydetra.nolafoodtrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class SearchTest extends AppTestSupport {

    /**
     * Builds the row at that position afresh from the static adapter, so it reads what the adapter
     * holds now.
     */
    private static String rowName(int position) {
        View row = CardFlipActivity.cardFlipAdapter.getView(position, null, CardFlipActivity.listView);
        return ((TextView) row.findViewById(R.id.txt_trucktitle)).getText().toString();
    }

    @Test
    public void searchFiltersByNameAndDescriptionAndAnEmptyQueryRestoresTheStatus() throws Exception {
        CardFlipActivity list = launchList();
        list.trucksSearchView.setQuery("  SAUSAGE ", false);
        // The count text ends with a space.
        waitFor(() -> list.statustext.getText().toString().equals("2 results "));
        // The two names are sorted, so the test does not depend on result order.
        assertEquals("[Gumbo Wagon, Red Beans Rig]", sorted(rowName(0), rowName(1)));

        list.trucksSearchView.setQuery("beignet bus", false);
        waitFor(() -> list.statustext.getText().toString().equals("1 results "));
        assertEquals("Beignet Bus", rowName(0));

        // The status comes back at once; the full list returns later, hence the wait below.
        list.trucksSearchView.setQuery("", false);
        assertEquals("2 trucks checked in now", list.statustext.getText().toString());
        assertFalse(CardFlipActivity.isSearching);
        // MyApplication.trucks is back to five as well, so the search did not leave the shared
        // list shrunk.
        waitFor(() -> CardFlipActivity.cardFlipAdapter.getCount() == 5 && MyApplication.trucks.size() == 5);
    }

    @Test
    public void comingBackFromDetailsClearsTheSearch() throws Exception {
        CardFlipActivity list = launchList();
        list.trucksSearchView.setQuery("gumbo", false);
        waitFor(() -> list.statustext.getText().toString().equals("1 results "));
        CardFlipActivity.cardFlipAdapter.getView(0, null, CardFlipActivity.listView).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals("Gumbo Wagon", MyApplication.truckDetails.truckName);

        // Returning from details, even with a cancel, clears the query and restores the full list.
        shadowOf(list).receiveResult(details, Activity.RESULT_CANCELED, null);
        waitFor(() -> CardFlipActivity.cardFlipAdapter.getCount() == 5);
        assertEquals("", list.trucksSearchView.getQuery().toString());
        assertFalse(CardFlipActivity.isSearching);
        assertEquals("2 trucks checked in now", list.statustext.getText().toString());
    }

    private static String sorted(String... names) {
        java.util.Arrays.sort(names);
        return java.util.Arrays.toString(names);
    }
}
