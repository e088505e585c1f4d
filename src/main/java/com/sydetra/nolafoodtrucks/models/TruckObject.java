/*
 * Parses one truck from server JSON and decides, through active(), whether it counts as checked
 * in. It reads the same keys as ActiveTruck, but latitude, longitude and both timestamps are
 * optional here. Trucks without a location or a check-in still load, and active() then reports
 * them inactive.
 */
package com.sydetra.nolafoodtrucks.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TruckObject {

    public int truckID;
    public String truckLogo, truckPin, truckName, truckTagLine, photo, truckAddress, truckDescription, email, phone, facebook, twitter, instagram, latitude, longitude;
    public Date checkin_at, checkout_at;
    public SimpleDateFormat formatter;
    public ArrayList<String> photosUrls;


    public TruckObject(JSONObject truckObject) {
        try {
            photosUrls = new ArrayList<>();
            truckID = truckObject.getInt("id");
            // These keys are required. A missing one throws JSONException, which the outer catch
            // prints, leaving that field and every later field null or 0.
            truckLogo = truckObject.getString("logo");
            truckPin = truckObject.getString("pin");
            truckName = truckObject.getString("name");
            truckTagLine = truckObject.getString("tagline");
            truckAddress = truckObject.getString("address");
            truckAddress = truckAddress.replaceAll(", USA", "");
            truckDescription = truckObject.getString("description");
            email = truckObject.getString("email");
            phone = truckObject.getString("phone");
            facebook = truckObject.getString("facebook");
            twitter = truckObject.getString("twitter");
            instagram = truckObject.getString("instagram");
            if(truckObject.has("latitude")){
                latitude = truckObject.getString("latitude");
            }
            if(truckObject.has("longitude")){
                longitude = truckObject.getString("longitude");
            }

            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Both times share one try, so an unparsable checkin_at leaves checkout_at null as
            // well. Either way, active() then returns false.
            try {
                if (truckObject.has("checkin_at"))
                    checkin_at = formatter.parse(truckObject.getString("checkin_at"));
                if (truckObject.has("checkout_at"))
                    checkout_at = formatter.parse(truckObject.getString("checkout_at"));
            } catch (Exception e) {
            }
            JSONArray photosArray = truckObject.getJSONArray("photos");
            // An empty "photos" array throws here, leaving photo null and photosUrls empty.
            photo = photosArray.getString(0);
            for (int i = 0; i < photosArray.length(); i++) {
                photosUrls.add(i, photosArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

/**
 * Returns true only when both coordinates and both times are present and check-out is strictly
 * after check-in. For example, check-in 10:00Z and check-out 14:00Z gives true, while equal times
 * give false. The current time is not consulted.
 */
public boolean active() {
    // Missing or unparsable check-in/check-out times count as inactive
    if (!(latitude == null || longitude == null) && checkin_at != null && checkout_at != null) {
        if (this.checkout_at.after(this.checkin_at)) {
            return true;
        } else return false;
    } else return false;
}


}
