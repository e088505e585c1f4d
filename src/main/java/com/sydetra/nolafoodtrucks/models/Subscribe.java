/*
 * Builds a subscription's truck record from a JSON object in which every key is optional. Each
 * field is read only if its key is present, so absent keys leave Strings and Dates null and ids 0.
 * Unlike TruckObject, the logo arrives as a nested object with a "url" entry. The four timestamps
 * are parsed with one UTC formatter, each inside its own catch, so one malformed date leaves just
 * that field null. A JSONException, such as from a non-numeric "id", ends parsing and leaves every
 * later field unset.
 */
package com.sydetra.nolafoodtrucks.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe {

    public String subTruckLogo;
    public String subTruckName;
    public String subTruckTagLine;
    public String subSlug;
    public String subTruckAddress;
    public String subTruckDescription;
    public String subEmail;
    public String subPhone;
    public String subFacebook;
    public String subTwitter;
    public String subInstagram;
    public String subLatitude;
    public String subLongitude;
    public String subCity;
    public String subState;
    public String subZip;

    /**
     * Both stay 0 when their keys are absent.
     */
    public int subTruckID;
    public int subAccountId;

    /**
     * Each is null when its key is absent or its text does not match the formatter's pattern.
     */
    public Date subCreatedAt;
    public Date subUpdatedAt;
    public Date subCheckinAt;
    public Date subCheckoutAt;
    public SimpleDateFormat formatter;

    /**
     * The key checks come before the reads because getInt and getString throw JSONException for a
     * missing key, and one throw would skip all the remaining fields.
     */
    public Subscribe(JSONObject truckobj) {

        try {
            if (truckobj.has("id")) {
                subTruckID = truckobj.getInt("id");
            }
            if (truckobj.has("account_id")) {
                subAccountId = truckobj.getInt("account_id");
            }
            if (truckobj.has("name")) {
                subTruckName = truckobj.getString("name");
            }
            if (truckobj.has("description")) {
                subTruckDescription = truckobj.getString("description");
            }
            if (truckobj.has("address")) {
                subTruckAddress = truckobj.getString("address");
            }
            if (truckobj.has("city")) {
                subCity = truckobj.getString("city");
            }
            if (truckobj.has("state")) {
                subState = truckobj.getString("state");
            }
            if (truckobj.has("zip")) {
                subZip = truckobj.getString("zip");
            }
            if (truckobj.has("email")) {
                subEmail = truckobj.getString("email");
            }
            if (truckobj.has("phone")) {
                subPhone = truckobj.getString("phone");
            }
            if (truckobj.has("facebook")) {
                subFacebook = truckobj.getString("facebook");
            }
            if (truckobj.has("twitter")) {
                subTwitter = truckobj.getString("twitter");
            }
            if (truckobj.has("instagram")) {
                subInstagram = truckobj.getString("instagram");
            }
            if (truckobj.has("latitude")) {
                subLatitude = truckobj.getString("latitude");
            }
            if (truckobj.has("longitude")) {
                subLongitude = truckobj.getString("longitude");
            }
            // Here logo is a nested object holding a "url", not a plain string as in TruckObject;
            // a null logo counts as absent.
            if (truckobj.has("logo")) {
                // optJSONObject also returns null when logo is a plain string, so that case is
                // ignored rather than thrown.
                JSONObject logo = truckobj.optJSONObject("logo");
                if (logo != null && logo.has("url")) {
                    // Given "logo": {"url": "u"}, subTruckLogo becomes "u".
                    subTruckLogo = logo.getString("url");
                }
            }
            if (truckobj.has("tagline")) {
                subTruckTagLine = truckobj.getString("tagline");
            }
            if (truckobj.has("slug")) {
                subSlug = truckobj.getString("slug");
            }

            // The server's times are UTC, marked by the literal 'Z'.
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Each date has its own try. A malformed created_at is printed and skipped, while
            // updated_at, checkin_at and checkout_at are still parsed.
            if (truckobj.has("created_at")) {
                try {
                    subCreatedAt = formatter.parse(truckobj.getString("created_at"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (truckobj.has("updated_at")) {
                try {
                    subUpdatedAt = formatter.parse(truckobj.getString("updated_at"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (truckobj.has("checkin_at")) {
                try {
                    subCheckinAt = formatter.parse(truckobj.getString("checkin_at"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (truckobj.has("checkout_at")) {
                try {
                    subCheckoutAt = formatter.parse(truckobj.getString("checkout_at"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (truckobj.has("menu_id")) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
