/*
 * Runs its one test through JUnit from main and prints what the list screen shows: the status, the
 * featured header, and every truck row, with the address added for checked-in trucks.
 */
package com.sydetra.nolafoodtrucks;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app here: the stub trucks API, then the launcher under Robolectric (the app's host on
 * this machine). Prints what the list screen shows once the splash has handed over.
 */
public class StartApp extends AppTestSupport {

    public static void main(String[] args) {
        // Running the class through JUnit means the @Before and @After of AppTestSupport start and
        // stop the server.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exits with 0 on success and 1 otherwise, after printing each failure's trace.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        CardFlipActivity list = launchList();
        System.out.println("Status: " + list.statustext.getText());
        for (int i = 0; i < CardFlipActivity.cardFlipAdapter.getCount(); i++) {
            View row = CardFlipActivity.cardFlipAdapter.getView(i, null, CardFlipActivity.listView);
            // Row 0 is the featured header, which has its own title and content views.
            if (i == 0) {
                System.out.println("Featured: " + text(row, R.id.header_trucktitle_txt) + " - " + text(row, R.id.header_truckcontent_txt));
            } else {
                TextView address = row.findViewById(R.id.txt_truckaddress);
                System.out.println("Row " + i + ": " + text(row, R.id.txt_trucktitle)
                        + (address.getVisibility() == View.VISIBLE ? " (checked in at " + address.getText() + ")" : ""));
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
