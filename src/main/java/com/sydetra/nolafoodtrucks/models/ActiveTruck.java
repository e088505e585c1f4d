/*
 * Parses one truck from a server JSON object into public fields. Every key read before "photos" is
 * required: the first missing or wrongly typed one throws, and the outer catch prints it. Every
 * field after that point stays null or 0, so statement order decides what survives a bad object.
 */
package com.sydetra.nolafoodtrucks.models;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveTruck {

    public int truckID;
    public String truckLogo, truckPin,truckName, truckTagLine,photo, truckAddress, truckDescription, email, phone, facebook, twitter, instagram, latitude, longitude;
    public Date checkin_at, checkout_at;
    public SimpleDateFormat formatter;
    public ArrayList<String> photosUrls;


    public ActiveTruck(JSONObject truckObject) {
        try {
            photosUrls = new ArrayList<>();
            truckID = truckObject.getInt("id");
            truckLogo = truckObject.getString("logo");
            truckPin = truckObject.getString("pin");
            truckName = truckObject.getString("name");
            truckTagLine = truckObject.getString("tagline");
            truckAddress = truckObject.getString("address");
            // replaceAll removes every ", USA", so "1 Main St, New Orleans, LA, USA" becomes "1
            // Main St, New Orleans, LA".
            truckAddress = truckAddress.replaceAll(", USA", "");
            truckDescription = truckObject.getString("description");
            email = truckObject.getString("email");
            phone = truckObject.getString("phone");
            facebook = truckObject.getString("facebook");
            twitter = truckObject.getString("twitter");
            instagram = truckObject.getString("instagram");
            latitude = truckObject.getString("latitude");
            longitude = truckObject.getString("longitude");
            // The server's times are UTC, marked by the literal 'Z'.
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Failures here are swallowed so that photos are still read. If checkin_at fails to
            // parse, checkout_at is never attempted and stays null.
            try {
                checkin_at = formatter.parse(truckObject.getString("checkin_at"));
                checkout_at = formatter.parse(truckObject.getString("checkout_at"));
            } catch (Exception e) {
            }
            JSONArray photosArray = truckObject.getJSONArray("photos");
            Log.v("photosArray", photosArray.length() + "");
            // The first photo becomes the cover. An empty "photos" array throws here, leaving
            // photo null and photosUrls empty.
            photo = photosArray.getString(0);
            for (int i = 0; i < photosArray.length(); i++) {
                photosUrls.add(i, photosArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
