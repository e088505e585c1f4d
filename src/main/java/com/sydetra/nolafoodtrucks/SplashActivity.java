/*
 * Shows a splash screen, and after 2000 ms opens CardFlipActivity and finishes. loadTrucks and
 * loadMarkers form a chain. loadTrucks GETs the base URL and fills MyApplication.trucks from a
 * "locations" array, then calls loadMarkers, which GETs the active-truck list into
 * MyApplication.activeTrucks. The type string passed to loadMarkers decides what follows: for
 * load_markers it opens CardFlipActivity, for reload_markers it dismisses the loading dialog. A
 * network failure in loadTrucks offers a retry.
 */
package com.sydetra.nolafoodtrucks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import com.sydetra.nolafoodtrucks.models.ActiveTruck;
import com.sydetra.nolafoodtrucks.models.TruckObject;
import com.sydetra.nolafoodtrucks.network.Globals;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity{

    Globals globals;
    private static final String DEBUG_TAG = "noftclog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        globals = new Globals(getApplicationContext());

        // The Handler is bound to the UI thread's looper because onCreate runs there, so run
        // executes on that thread after 2000 ms.
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                /* Create an Intent that will start the CardFlipAcitivity. */
                Intent cardFlipIntent = new Intent(getApplicationContext(),CardFlipActivity.class);
                startActivity(cardFlipIntent);

            /* Finish splash activity so user cant go back to it. */
                finish();
            }
        }, 2000);

    }

    /**
     * Shows a loading dialog that loadMarkers or a catch block must later dismiss.
     */
    public void loadTrucks(){

        Dialogs.showLoading(this);

        HashMap<String,String> headers = new HashMap<String,String>();
        headers.put("token",getResources().getString(R.string.API_TOKEN));

       Globals.GET(Globals.getStringResourceByName(getApplicationContext(),"API_BASE_URL"), headers, new Globals.VolleyCallback() {
           @Override
           public void onSuccess(String result) {

               try {
                   // Expects a JSON object with a "locations" array. A missing key or a non-object
                   // body goes to the catch block.
                   JSONArray jsonArray = new JSONObject(result).getJSONArray("locations");
                   Log.v("JSONArray", "" + jsonArray);
                   // The list is replaced before parsing, so a failure partway through leaves
                   // MyApplication.trucks partly filled.
                   MyApplication.trucks = new ArrayList<TruckObject>();
                   for (int i = 0; i < jsonArray.length(); i++) {
                       JSONObject truckJSON = jsonArray.getJSONObject(i);
                       TruckObject truck = new TruckObject(truckJSON);
                       Log.v(DEBUG_TAG, "truck" + truck);
                       MyApplication.trucks.add(truck);
                   }
                   Log.v(DEBUG_TAG, "size" + MyApplication.trucks.size());

                   // Passing load_markers means a successful second request moves on to
                   // CardFlipActivity.
                   loadMarkers(getResources().getString(R.string.load_markers));
               }catch(Exception e){
                   // A parse failure dismisses the dialog but offers no retry and does not
                   // navigate.
                   Dialogs.dismissLoading();
               }

           }

           @Override
           public void onFail(String result) {


               AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SplashActivity.this);
               dialogBuilder.setTitle("Retry");
               dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                   @Override
                   public void onClick(DialogInterface dialog, int which){

                       // Each OK press sends a fresh request, so repeated failures bring up a new
                       // retry dialog each time.
                       loadTrucks();

                   }
               });

               dialogBuilder.show();
           }
       });

    }


    /**
     * The type argument only picks what happens after a successful load; the request itself is the
     * same either way.
     */
    public void loadMarkers(final String type) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("token", Globals.getStringResourceByName(getApplicationContext(), "API_TOKEN"));

        Globals.GET(Globals.urlFor(getApplicationContext(), "ACTIVE_TRUCKS"), headers, new Globals.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    // This endpoint is parsed as a top-level JSON array, unlike the object read in
                    // loadTrucks.
                    JSONArray jsonArray = new JSONArray(result);
                    Log.v(DEBUG_TAG, "Active Trucks" + jsonArray);
                    MyApplication.activeTrucks = new ArrayList<ActiveTruck>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject truckJSON = jsonArray.getJSONObject(i);
                        ActiveTruck truck = new ActiveTruck(truckJSON);
                        Log.v(DEBUG_TAG, "truck" + truck);
                        MyApplication.activeTrucks.add(truck);
                    }
                    Log.v(DEBUG_TAG, "size" + MyApplication.trucks.size());

                    // A type matching neither resource string stores the trucks but neither
                    // dismisses the dialog nor navigates.
                    if(type.equalsIgnoreCase(getResources().getString(R.string.reload_markers))){
                        Dialogs.dismissLoading();
                    }else if(type.equalsIgnoreCase(getResources().getString(R.string.load_markers))){
                        Intent cardFlipIntent = new Intent(getApplicationContext(),CardFlipActivity.class);
                        startActivity(cardFlipIntent);
                        finish();
                    }


                } catch (Exception e) {
                    Dialogs.dismissLoading();
                }

            }

            // Failure here does nothing, so a loading dialog shown by loadTrucks stays on screen.
            @Override
            public void onFail(String result) {

            }
        });
    }


}
