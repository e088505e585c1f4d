/*
 * Lets a truck operator check a truck in or out at a spot picked on a map. onCreate sets up the
 * views and the map, builds a location client and reads the truck from
 * MyApplication.controlTruckObject. onStart connects that client, and onConnected then centres the
 * map on the last known fix. A press on the button goes through checkInOut, which picks checkIn or
 * checkOut from the button's current label, so the label is the only record of state here. Each
 * action POSTs the truck's pin to a URL built from string resources and, on an "ok" outcome, flips
 * the label and updates the matching truck in Globals.
 */
package com.sydetra.nolafoodtrucks;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydetra.nolafoodtrucks.models.TruckObject;
import com.sydetra.nolafoodtrucks.network.Globals;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlPanelActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set only when MyApplication.controlTruckObject is non-null in onCreate; checkIn and checkOut
     * read truckPin and truckID from it, so they depend on that having happened.
     */
    TruckObject truckObject;
    TextView controlPanelBack, controlPanelTitle;
    GoogleApiClient googleApiClient;
    Location mLastLocation;
    Button checkInOutBt;
    ImageView controlPanelToolbarTitle;
    public static int CHECKIN_CODE = 111;
    public static int CHECKOUT_CODE = 112;
    EditText address;
    String searchAddress;
    MarkerOptions markerOptions;
    LatLng latLng;
    GoogleMap googleMap;
    private boolean didCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_panel);
        controlPanelToolbarTitle = (ImageView)findViewById(R.id.control_panel_titlebar_tilte_img);
        controlPanelBack = (TextView)findViewById(R.id.control_panel_back_txt);
        controlPanelTitle = (TextView)findViewById(R.id.control_panel_title_txt);
        checkInOutBt = (Button)findViewById(R.id.control_check_in_out_bt);

        controlPanelBack.setTypeface(Globals.getFontAwesome(getApplicationContext()));
        controlPanelTitle.setTypeface(Globals.getTitleFont(getApplicationContext()));
        checkInOutBt.setTypeface(Globals.getTitleFont(getApplicationContext()));

        controlPanelBack.setText("\uf104");
        controlPanelBack.setTextSize(40);

        //MAPS

        // Create the google map object
        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.checkIn_MapView);
        // The map is fetched once here and reused by onConnected, checkIn and GeocoderTask.
        googleMap = fm.getMap();



        controlPanelBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The client is only built here; onStart, which runs after onCreate, is what connects it.
        buildGoogleApiClient();

        if(MyApplication.controlTruckObject != null){
            truckObject = MyApplication.controlTruckObject;

            controlPanelTitle.setText(truckObject.truckName);


            // The label chosen here is what checkInOut later compares against, so it must be
            // exactly one of the two strings.
            if(truckObject.active()){
                checkInOutBt.setText(getResources().getString(R.string.check_out));
            }else{

                checkInOutBt.setText(getResources().getString(R.string.check_in));
            }
        }
    }
    /**
     * Registers this activity for both the connected and the failed callbacks, and adds only the
     * LocationServices API, which onConnected uses to read the last known fix.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Shows a loading dialog and POSTs the pin plus the camera target. The callback must dismiss
     * that dialog on every path it handles, because nothing else does.
     */
    public void checkIn(){

        Dialogs.showLoading(this);

        HashMap<String,String> headers = new HashMap<String,String>();
        headers.put("token",getResources().getString(R.string.API_TOKEN));

        HashMap<String,String> params = new HashMap<String,String>();
        params.put("pin", truckObject.truckPin);

        // The values sent are the map camera's center, so panning the map changes the reported
        // spot; a device fix only centres the map first (onConnected).
        try{
            params.put("latitude", String.valueOf(googleMap.getCameraPosition().target.latitude));
            params.put("longitude", String.valueOf(googleMap.getCameraPosition().target.longitude));
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.v("params", "" + params);

        // The URL is the base, a slash, the truck ID, then the check-in path. For truck ID 42 that
        // is API_BASE_URL + "/42" + API_TRUCKS_CHECK_IN.
        Globals.POST(Globals.getStringResourceByName(getApplicationContext(),"API_BASE_URL")+"/"+truckObject.truckID+
                        Globals.getStringResourceByName(getApplicationContext(),"API_TRUCKS_CHECK_IN"), headers, params, new Globals.VolleyCallback() {
                @Override
                public void onSuccess(String result) {
                Log.v("RESULT",result);

                try{

                    JSONObject response = new JSONObject(result);

                    // Only "ok" and "error" are handled, and any other outcome value takes neither
                    // branch.
                    if(response.getString("outcome").equalsIgnoreCase("ok")){

                        Dialogs.dismissLoading();

                        checkInOutBt.setText(getResources().getString(R.string.check_out));
                        // The status records the action just done, check-in, while the button now
                        // offers the next one, check-out.
                        MyApplication.checkin_checkout_status = getResources().getString(R.string.check_in);

                        // The camera is read again here, when the response arrives. If the map was
                        // panned while the request was pending, the stored position differs from
                        // the one that was sent.
                        TruckObject truck = Globals.getTruckByPin(truckObject.truckPin);

                        truck.longitude = String.valueOf(googleMap.getCameraPosition().target.longitude);
                        truck.latitude = String.valueOf(googleMap.getCameraPosition().target.latitude);
                        truck.checkin_at = new Date();
                        // The check-in time is now, and the expected checkout is
                        // dateWithHoursFromNow(4) from Globals.
                        truck.checkout_at = Globals.dateWithHoursFromNow(4);


                    }else if(response.getString("outcome").equalsIgnoreCase("error")){

                        Dialogs.dismissLoading();
                        Dialogs.showAlertDialog(ControlPanelActivity.this, response.getString("message"));


                    }

                }catch (Exception e){
                    // Any exception, such as a missing "outcome" key, only dismisses the dialog
                    // and shows the user nothing.
                    Dialogs.dismissLoading();

                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {

                Dialogs.dismissLoading();
                Dialogs.showAlertDialog(ControlPanelActivity.this, getResources().getString(R.string.check_in_failure));

            }
        });

    }

    /**
     * Same request flow as checkIn, but only the pin is sent, so the map position plays no part.
     */
    public void checkOut(){


        Dialogs.showLoading(this);

        HashMap<String,String> headers = new HashMap<String,String>();
        headers.put("token",getResources().getString(R.string.API_TOKEN));

        HashMap<String,String> params = new HashMap<String,String>();
        params.put("pin", truckObject.truckPin);
        Log.v("params", "" + params);

        Globals.POST(Globals.getStringResourceByName(getApplicationContext(),"API_BASE_URL")+"/"+truckObject.truckID+
                Globals.getStringResourceByName(getApplicationContext(),"API_TRUCKS_CHECK_OUT"), headers, params, new Globals.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Log.v("RESULT",result);

                try{

                    JSONObject response = new JSONObject(result);

                    if(response.getString("outcome").equalsIgnoreCase("ok")){

                        Dialogs.dismissLoading();

                        checkInOutBt.setText(getResources().getString(R.string.check_in));
                        MyApplication.checkin_checkout_status = getResources().getString(R.string.check_out);
                        TruckObject truck = Globals.getTruckByPin(truckObject.truckPin);
                        // Clearing the coordinates and setting checkout_at to now marks the truck
                        // as off the map; checkin_at keeps its earlier value.
                        truck.longitude = null;
                        truck.latitude = null;
                        Log.v("New Date",""+new Date());
                        truck.checkout_at = new Date();

                    }else if(response.getString("outcome").equalsIgnoreCase("error")){

                        Dialogs.dismissLoading();
                        Dialogs.showAlertDialog(ControlPanelActivity.this, response.getString("message"));
                    }

                }catch (JSONException e){
                    // Only JSONException is caught here, so other runtime exceptions thrown in
                    // onSuccess are not handled by this block.
                    Dialogs.dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {

                Dialogs.dismissLoading();
                Dialogs.showAlertDialog(ControlPanelActivity.this, getResources().getString(R.string.check_in_failure));
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {

        // getLastLocation can return null when no fix is cached, and in that case the map keeps
        // whatever view it had.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        Log.v("mLastLocation", "" + mLastLocation);
        if (mLastLocation != null) {
            Log.v("mLastLocation",""+mLastLocation);

            // Removes every marker, including any that GeocoderTask added.
            googleMap.clear();

            Drawable dr = getResources().getDrawable(R.drawable.pin);
            Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
            // Scales the pin drawable to 45 by 62 pixels for a marker icon.
            Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, 45, 62, true);

            MarkerOptions mp = new MarkerOptions();

            mp.position(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
            mp.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

           // Zooms to level 16 on the device fix. Because checkIn sends the camera target, this
           // becomes the default check-in spot until the user pans.
           googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(),
                   mLastLocation.getLongitude()), 16.0f));

        }


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {


    }

    public void checkInOut(View v){

        // The label is compared case-insensitively with both resource strings. A label that
        // matches neither makes the press do nothing.
        if(checkInOutBt.getText().toString().equalsIgnoreCase(getResources().getString(R.string.check_in))){
            checkIn();
        }else if(checkInOutBt.getText().toString().equalsIgnoreCase(getResources().getString(R.string.check_out))){
            checkOut();
        }
    }
    @Override
    protected void onStart() {

        super.onStart();
        // connect is asynchronous, and the map is centred later when onConnected fires.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After disconnect() is called, the client is considered "dead".
        if (googleApiClient.isConnected()) {
            // Only a connected client is disconnected; a client that failed or is still connecting
            // is left alone.
            googleApiClient.disconnect();
        }
    }

    /**
     * Geocodes a place name on a background thread into at most three addresses, then marks each
     * one on the map on the UI thread.
     */
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... locationName) {
            // Creating an instance of Geocoder class
            Geocoder geocoder = new Geocoder(getBaseContext());
            // Stays null if the lookup throws an IOException, and onPostExecute treats null the
            // same as an empty list.
            List<Address> addresses = null;

            try {
                // Getting a maximum of 3 Address that matches the input text
                addresses = geocoder.getFromLocationName(locationName[0], 3);
                Log.v("addresses",""+addresses);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {


            if(addresses==null || addresses.size()==0){
                // The toast does not return early, so the map is still cleared below even when
                // nothing was found.
                Toast.makeText(getBaseContext(), "No Location found", Toast.LENGTH_SHORT).show();
            }

            // Clears all the existing markers on the map
            try{
                googleMap.clear();
            }catch(Exception e1){
            }

            // Adding Markers on Google Map for each matching address
            for(int i=0;addresses != null && i<addresses.size();i++){

                Address address = addresses.get(i);

                // Creating an instance of LatLng, to display in Google Map
                latLng = new LatLng(address.getLatitude(), address.getLongitude());

                String addressText = String.format("%s, %s",
                        address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
                        address.getCountryName());
                Log.v("addressText", addressText + latLng);

                markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(addressText);
                googleMap.addMarker(markerOptions);

                // Every pass moves the camera to that address, so after the loop the camera rests
                // on the last match, not the first.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));


                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        latLng, 16.0f));

                // Locate the first location
                if(i==0)
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        }

    }

}
