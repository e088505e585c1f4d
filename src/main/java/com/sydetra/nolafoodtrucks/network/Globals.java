/*
 * Static helpers for an Android app: GET and POST wrap Volley string requests on one lazily
 * created queue, send the response body or a named error type to a two-method callback, and use
 * the same timeout and retry policy. registerDevice posts device details and, on success, calls
 * loadSubscriptions, which fills MyApplication.subscriptionsTruckIds from the JSON reply. Other
 * helpers load asset fonts, look up string resources by name, find trucks by pin, shift dates and
 * turn images into round map-marker bitmaps. The queue and context are static and shared, so the
 * constructor must set the context before the queue is first built.
 */
package com.sydetra.nolafoodtrucks.network;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sydetra.nolafoodtrucks.MyApplication;
import com.sydetra.nolafoodtrucks.R;
import com.sydetra.nolafoodtrucks.models.TruckObject;
import com.zeropush.sdk.ZeroPush;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Globals {

    /**
     * Shared by every request; created once on first use and reused after that.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Static even though the constructor assigns it through this, so each new Globals replaces the
     * context used by all later queue creation.
     */
    private static Context mContext;
    /**
     * Read each time a request is built, so changing it only affects requests created afterwards.
     */
    public static int MY_SOCKET_TIMEOUT_MS = 15000;

    /**
     * Stores the context first, because getRequestQueue needs it to build the queue.
     */
    public Globals(Context mContext)
    {
        this.mContext = mContext;
        mRequestQueue = getRequestQueue();
    }

    /**
     * onSuccess gets the raw response body; onFail gets the simple name of the Volley error type,
     * or "Error Occured" if mapping throws.
     */
    public interface VolleyCallback{
        void onSuccess(String result);
        void onFail(String result);
    }
    /**
     * The params map is sent as request headers, not as a query string, so strURL must already
     * carry any query part.
     */
    public static void GET(String strURL , final HashMap<String, String> params , final VolleyCallback callback) {

        mRequestQueue = getRequestQueue();

        StringRequest request = new StringRequest(Request.Method.GET, strURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("Global Response", "" + s);
                callback.onSuccess(s);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley's NoConnectionError is a subclass of NetworkError, so it matches the
                // first branch and is reported as "NetworkError". A plain VolleyError matches no
                // branch, and then neither callback method runs.
                try {
                    if (volleyError instanceof NetworkError) {
                        callback.onFail("NetworkError");
                        Log.v("NetworkError","NetworkError");
                    } else if (volleyError instanceof ServerError) {
                        callback.onFail("ServerError");
                        Log.v("ServerError","ServerError");
                    } else if (volleyError instanceof AuthFailureError) {
                        callback.onFail("AuthFailureError");
                        Log.v("AuthFailureError", "AuthFailureError");
                    } else if (volleyError instanceof ParseError) {
                        callback.onFail("ParseError");
                        Log.v("ParseError","ParseError");
                    } else if (volleyError instanceof NoConnectionError) {
                        callback.onFail("NoConnectionError");
                        Log.v("NoConnectionError","NoConnectionError");
                    } else if (volleyError instanceof TimeoutError) {
                        callback.onFail("TimeoutError");
                        Log.v("TimeoutError","TimeoutError");
                    }
                } catch (Exception e) {
                    callback.onFail("Error Occured");
                    e.printStackTrace();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return params;
            }
        };
        // Uses an initial 15000 ms timeout and one retry, so there are at most two attempts. With
        // the default multiplier of 1, the retry's timeout grows by 15000 to 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequestQueue(request);
    }

    /**
     * headers go out through getHeaders and params become the request body through getParams, so
     * the two maps must not be swapped.
     */
    public static void POST(String strURL, final Map<String, String> headers, final Map<String, String> params, final VolleyCallback callback){

        mRequestQueue = getRequestQueue();

        Log.v("post url",""+strURL);
        StringRequest request = new StringRequest(Request.Method.POST, strURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("Global Response",""+s);
                callback.onSuccess(s);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    if (volleyError instanceof NetworkError) {
                        callback.onFail("NetworkError");
                        Log.v("NetworkError","NetworkError");
                    } else if (volleyError instanceof ServerError) {
                        callback.onFail("ServerError");
                        Log.v("ServerError","ServerError");
                    } else if (volleyError instanceof AuthFailureError) {
                        callback.onFail("AuthFailureError");
                        Log.v("AuthFailureError","AuthFailureError");
                    } else if (volleyError instanceof ParseError) {
                        callback.onFail("ParseError");
                        Log.v("ParseError","ParseError");
                    } else if (volleyError instanceof NoConnectionError) {
                        callback.onFail("NoConnectionError");
                        Log.v("NoConnectionError","NoConnectionError");
                    } else if (volleyError instanceof TimeoutError) {
                        callback.onFail("TimeoutError");
                        Log.v("TimeoutError","TimeoutError");
                    }
                } catch (Exception e) {
                    callback.onFail("Error Occured");
                    e.printStackTrace();
                }
            }
        })
        {
            // Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Log.v("globals params", String.valueOf(params));
                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // only the header names are logged, the values carry the API token
                Log.v("globals headers", String.valueOf(headers == null ? null : headers.keySet()));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequestQueue(request);
    }

    /**
     * Sends the device description to BASE_URL plus API_DEVICE_REGISTRATION, then loads
     * subscriptions only after a successful reply. Failures are only logged, and nothing retries
     * them beyond the request's own retry policy.
     */
    public static void registerDevice(final Context context){
        Log.v("register", "register");

        HashMap<String, String> postHeaders = new HashMap<String, String>();
        // If no string resource named API_TOKEN exists, the lookup returns the text "API_TOKEN"
        // itself as the header value.
        postHeaders.put("token", getStringResourceByName(context, "API_TOKEN"));

        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("push_token", ZeroPush.getInstance().getDeviceToken());
        // The ppi field below is always sent as an empty string.
        postParams.put("model", getDeviceName());
        postParams.put("family", getFamily());
        postParams.put("os_name", "Android");
        postParams.put("os_version", Build.VERSION.RELEASE);
        postParams.put("ppi", "");

        Log.v("device params", " "+postParams);
        Log.v("url", context.getResources().getString(R.string.BASE_URL)+context.getResources().getString(R.string.API_DEVICE_REGISTRATION));
        POST(context.getResources().getString(R.string.BASE_URL)+context.getResources().getString(R.string.API_DEVICE_REGISTRATION),
                postHeaders, postParams, new VolleyCallback(){

            @Override
            public void onSuccess(String result){
                Log.v("register Success result", " " + result);
                loadSubscriptions(context);
            }

            @Override
            public void onFail(String result){
                Log.v("result error", " " + result);
            }
        });
    }

    /**
     * Posts only the push token. The subscription list is replaced only when the reply has
     * "outcome" equal to "ok" in any case and has a "locations" array; otherwise the earlier list
     * stays.
     */
    public static void loadSubscriptions(final Context context){
        Log.v("register", "register");

        HashMap<String, String> postHeaders = new HashMap<String, String>();
        postHeaders.put("token", getStringResourceByName(context, "API_TOKEN"));

        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("push_token", ZeroPush.getInstance().getDeviceToken());

        Log.v("device params", " "+postParams);
        Log.v("url", context.getResources().getString(R.string.BASE_URL)+context.getResources().getString(R.string.API_SUBSCRIPTIONS));
        POST(context.getResources().getString(R.string.BASE_URL)+context.getResources().getString(R.string.API_SUBSCRIPTIONS),
                postHeaders, postParams, new VolleyCallback(){

            @Override
            public void onSuccess(String result){
                Log.v("onSuccess result", " " + result);
                try {
                    // For example, {"outcome":"OK","locations":[{"id":4},{"id":9}]} yields the
                    // list [4, 9].
                    JSONObject responseJson = new JSONObject(result);
                    if(responseJson.has("outcome")) {
                        if (responseJson.getString("outcome").equalsIgnoreCase("ok")) {
                            if (responseJson.has("locations")) {
                                JSONArray locationArray = responseJson.getJSONArray("locations");
                                // The new list is assigned before the loop, so a JSONException on
                                // a later element leaves a partly filled list in place.
                                MyApplication.subscriptionsTruckIds = new ArrayList<Integer>();

                                for(int i = 0; i < locationArray.length(); i++){
                                    MyApplication.subscriptionsTruckIds.add(i, locationArray.getJSONObject(i).getInt("id"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result){
                Log.v("result error", " " + result);
            }
        });
    }

    /**
     * startsWith is case-sensitive. Manufacturer "LGE" with model "Nexus 5" gives "LGE Nexus 5",
     * and a model beginning with the exact manufacturer text is returned alone. Any manufacturer
     * spelled "htc" in any case is printed as "HTC", so "htc" with "One" gives "HTC One".
     */
    public static String getDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if(model.startsWith(manufacturer)){
            return model;
        }else{
            if(manufacturer.equalsIgnoreCase("HTC")) {
                return "HTC " + model;
            }else{
                return manufacturer + " " + model;
            }
        }
    }

    /**
     * Returns the manufacturer exactly as the build reports it, with no case change.
     */
    public static String getFamily(){
        return Build.MANUFACTURER;
    }

    /**
     * Goes through getRequestQueue, so the queue is created here if nothing has built it yet.
     */
    public static void addRequestQueue(final Request request) {
        getRequestQueue().add(request);
    }

    /**
     * Creates the queue from the static context only while the field is still null; later calls
     * return the same instance.
     */
    public static RequestQueue getRequestQueue()
    {
        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    /**
     * The name is a path relative to the app's assets folder, and a Typeface is created on each
     * call.
     */
    public static Typeface typefaceFor(Context mContext, String typeface){
        return Typeface.createFromAsset(mContext.getAssets(),typeface);
    }

    public static Typeface getFontAwesome(Context mContext){
        return typefaceFor(mContext, mContext.getResources().getString(R.string.font_awesome));
    }

    public static Typeface getTitleFont(Context mContext){
        return typefaceFor(mContext, mContext.getResources().getString(R.string.app_font));
    }

    public static Typeface getGillSansFont(Context mContext){
        return typefaceFor(mContext, mContext.getResources().getString(R.string.gill_sans_font));
    }

    public static Typeface getGillSansLightFont(Context mContext){
        return typefaceFor(mContext, mContext.getResources().getString(R.string.gill_sans_light_font));
    }

    /**
     * Joins API_BASE_URL, which is a different resource from the BASE_URL used by the device
     * calls, with the string named "API_" plus resource. For "TRUCKS" it looks up API_TRUCKS; if
     * that resource is missing, the literal "API_TRUCKS" is appended instead.
     */
    public static String urlFor(Context mContext, String resource){
        String baseURL = mContext.getResources().getString(R.string.API_BASE_URL);
        Log.v("url for", getStringResourceByName(mContext, "API_"+resource));
        return baseURL+getStringResourceByName(mContext, "API_"+resource);
    }

    public static String getStringResourceByName(Context mContext, String aString) {
        Resources resources = mContext.getResources();
        String PACKAGE_NAME = mContext.getPackageName();
        // getIdentifier returns 0 when no string resource has this name in the app's package,
        // which selects the fallback below.
        int resourceID = resources.getIdentifier(aString, "string", PACKAGE_NAME);
        if(resourceID != 0){
            return resources.getString(resourceID);
        } else {
            // resource not found, fallback onto original string
            return aString;
        }
    }

    /**
     * Does a linear scan of MyApplication.trucks and returns the first truck whose pin matches in
     * any case, or null if none matches.
     */
    public static TruckObject getTruckByPin(String pin){
        for(int i = 0; i < MyApplication.trucks.size(); i++){
            if(MyApplication.trucks.get(i).truckPin.equalsIgnoreCase(pin))
                return MyApplication.trucks.get(i);
        }
        return null;
    }

    public static Date dateWithHoursFromNow(int hours){
        Date date = new Date();
        // The product is computed in int before it is added to the long time. For example, 2 hours
        // adds 7,200,000 ms, but 597 or more hours exceed the int range and wrap. A negative count
        // gives a past date.
        date.setTime(date.getTime()+hours*60*60*1000);
        return date;
    }

    /**
     * Draws a filled oval the size of the image. SRC_IN then keeps source pixels only where the
     * oval is opaque, so a square input becomes a circle and a rectangular one becomes an ellipse.
     * The oval's red color never shows; only its alpha matters.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so the area outside the oval stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled here, so callers must not draw or reuse it after this call.
        bitmap.recycle();

        return output;
    }

    /**
     * The truck image passes through getCircleBitmap, so it is recycled as well. The returned
     * bitmap has the layout's measured size, not the screen size.
     */
    public static Bitmap customMarker(Activity mActivity, Bitmap truckImage){
        View markerLayout = mActivity.getLayoutInflater().inflate(R.layout.custom_marker, null);
        ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.marker_img);
        markerImage.setImageBitmap(getCircleBitmap(truckImage));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        markerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The raw pixel sizes are passed as measure specs. With no mode bits set, they act as
        // UNSPECIFIED, so the wrap-content layout measures to its content's size.
        markerLayout.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerLayout.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerLayout.buildDrawingCache();
        // The output is drawn by calling draw on a fresh canvas, so it does not depend on the
        // drawing cache built above.
        Bitmap bitmap = Bitmap.createBitmap(markerLayout.getMeasuredWidth(),markerLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerLayout.draw(canvas);

        return bitmap;
    }

}
