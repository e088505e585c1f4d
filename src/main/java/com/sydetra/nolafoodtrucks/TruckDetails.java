/*
 * Shows one food truck's details and lets the user follow it. onCreate picks the truck model from
 * a static field on MyApplication according to the "truck_type" intent extra, copies its values
 * into this activity's string and id fields, and then fills the text, images, map, social buttons
 * and subscription star from those fields. The click handlers and the subscribe and unSubscribe
 * requests later read the same fields, so they only work after onCreate has copied them.
 * MyApplication.subscriptionsTruckIds is shared state: it decides the star's starting state here
 * and is updated whenever the server answers "ok" to a subscribe or unsubscribe.
 */
package com.sydetra.nolafoodtrucks;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sydetra.nolafoodtrucks.models.ActiveTruck;
import com.sydetra.nolafoodtrucks.models.TruckObject;
import com.sydetra.nolafoodtrucks.network.Globals;
import com.sydetra.nolafoodtrucks.network.MySingleTon;
import com.sydetra.nolafoodtrucks.widgets.CircularNetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zeropush.sdk.ZeroPush;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the listener for the three social buttons, and its onClick picks the
 * action by view id; the back arrow and the star have their own anonymous listeners.
 */
public class TruckDetails extends AppCompatActivity implements View.OnClickListener{

    private TextView truckTitle,truckTagline,truckAddress,truckDescription,topToolbarBack;
    CircularNetworkImageView truckLogo;
    private TruckObject truckObject;
    /**
     * Only one of truckObject and activeTruck is filled, chosen by the "truck_type" extra; the
     * other stays null.
     */
    private ActiveTruck activeTruck;
    NetworkImageView truckImg;

    private Toolbar topToolbar,bottomToolbar;
    private ImageView subscribeImg;
    private Button facebookTxt,instagramTxt,twitterTxt;
    /**
     * True when truckId was found in the shared subscription list at creation, or after a
     * subscribe the server accepted; it decides which request the next star tap sends.
     */
    private boolean isSubscribe =false;

    /**
     * Stays at the int default 0 when no truck was loaded; it is sent as location_id and matched
     * against the subscription list.
     */
    int truckId;
    /**
     * Copied from whichever model was loaded; the social handles are appended to profile URLs in
     * onClick.
     */
    String truckName,truckLogoUrl,description,truckImgUrl,tagLine,address,faceBookName,instaGramName,twitterName;
    private Globals globals;
    RelativeLayout mapViewLayout;
    SupportMapFragment fm;
    GoogleMap googleMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_truck_details);
        globals = new Globals(getApplicationContext());

        truckTitle =(TextView) findViewById(R.id.detail_trucktitle_txt);
        truckTagline = (TextView) findViewById(R.id.detail_truck_tag_txt);
        truckAddress = (TextView) findViewById(R.id.deatil_truck_address_txt);
        truckDescription = (TextView) findViewById(R.id.detail_truck_desc_txt);
        truckLogo = (CircularNetworkImageView) findViewById(R.id.detail_truck_logo);
        truckImg = (NetworkImageView) findViewById(R.id.detail_truck_img);
        topToolbar = (Toolbar) findViewById(R.id.details_top_toolbar);
        bottomToolbar =(Toolbar) findViewById(R.id.details_bottom_toolbar);
        topToolbarBack = (TextView) findViewById(R.id.detail_back_txt);

        subscribeImg = (ImageView) findViewById(R.id.detail_subscribe_img);

        facebookTxt =(Button) findViewById(R.id.detail_bottom_facebook_txt);
        instagramTxt =(Button) findViewById(R.id.detail_bottom_instagram_txt);
        twitterTxt= (Button) findViewById(R.id.detail_bottom_twitter_txt);

        mapViewLayout = (RelativeLayout) findViewById(R.id.lay_detail_MapView);
        fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.detail_MapView);

        // Each call makes the given toolbar the support action bar, so after both calls the bottom
        // toolbar holds that role.
        setSupportActionBar(topToolbar);
        setSupportActionBar(bottomToolbar);

        truckDescription.setTypeface(Globals.getGillSansLightFont(getApplicationContext()));
        truckTagline.setTypeface(Globals.getGillSansLightFont(getApplicationContext()));
        truckTitle.setTypeface(Globals.getTitleFont(getApplicationContext()));

        topToolbarBack.setTypeface(Globals.getFontAwesome(getApplicationContext()));

        facebookTxt.setTypeface(Globals.getFontAwesome(getApplicationContext()));
        instagramTxt.setTypeface(Globals.getFontAwesome(getApplicationContext()));
        twitterTxt.setTypeface(Globals.getFontAwesome(getApplicationContext()));

        // This is an icon font code point; it draws as an icon only because the FontAwesome
        // typeface was set on this view just above.
        topToolbarBack.setText("\uf104");
        topToolbarBack.setTextSize(40);
        topToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TruckDetails.this.finish();
            }
        });

        facebookTxt.setOnClickListener(this);
        instagramTxt.setOnClickListener(this);
        twitterTxt.setOnClickListener(this);
        // The extra is compared ignoring case; "inactive" reads MyApplication.truckDetails,
        // "active" reads MyApplication.activeTruckDetails, and any other value leaves every field
        // null and truckId at 0.
        if(getIntent().getStringExtra("truck_type").equalsIgnoreCase("inactive")) {
            truckObject = MyApplication.truckDetails;
            Log.v("in activeTruck", truckObject+"");
            if(truckObject!=null)
            {

        truckId =truckObject.truckID;
        truckName =truckObject.truckName;
        truckLogoUrl= truckObject.truckLogo;
         description=truckObject.truckDescription;
        truckImgUrl= truckObject.photo;
        tagLine =truckObject.truckTagLine;
        faceBookName = truckObject.facebook;
        instaGramName = truckObject.instagram;
        twitterName = truckObject.twitter;
                // A TruckObject may still report itself active, and then it is shown like an
                // active truck: an address of "Canal St" becomes "Active Now: Canal St", with the
                // map shown and the logo border colored.
                if(truckObject.active())
                {
                    address ="Active Now: "+truckObject.truckAddress;
                    mapViewLayout.setVisibility(View.VISIBLE);
                    truckLogo.setBorderColor(getResources().getColor(R.color.actionbar_background));
                    // The coordinates arrive as strings; Double.parseDouble throws on null or
                    // non-numeric text, so the truck needs valid latitude and longitude before
                    // this screen is opened.
                    truckLocation(Double.parseDouble(truckObject.latitude),Double.parseDouble(truckObject.longitude));
                }else
                {
                    // Inactive trucks keep only the text address; the map is hidden and no marker
                    // is placed.
                    address ="Last Seen: "+truckObject.truckAddress;
                    mapViewLayout.setVisibility(View.GONE);
                }
        }
        }else if(getIntent().getStringExtra("truck_type").equalsIgnoreCase("active"))
        {
            activeTruck = MyApplication.activeTruckDetails;
            Log.v("activeTruck",activeTruck+"");
            if(activeTruck!=null) {

                truckId = activeTruck.truckID;
                truckName = activeTruck.truckName;
                truckLogoUrl = activeTruck.truckLogo;
                description = activeTruck.truckDescription;
                truckImgUrl = activeTruck.photo;
                tagLine = activeTruck.truckTagLine;
                address = "Active Now: " + activeTruck.truckAddress;
                faceBookName = activeTruck.facebook;
                instaGramName = activeTruck.instagram;
                twitterName = activeTruck.twitter;
                truckLogo.setBorderColor(getResources().getColor(R.color.actionbar_background));
                mapViewLayout.setVisibility(View.VISIBLE);
                // A truck from the "active" list is always treated as active, with no check of its
                // own state.
                truckLocation(Double.parseDouble(activeTruck.latitude), Double.parseDouble(activeTruck.longitude));

            }
        }
        Log.v("TrucksId",""+truckId);
        // Linear scan of the shared subscription ids; the first match turns the star on and sets
        // isSubscribe, and the loop stops there. With no match the star keeps its layout default
        // and isSubscribe stays false.
        for(int i=0;i<MyApplication.subscriptionsTruckIds.size();i++)
        {
            if(MyApplication.subscriptionsTruckIds.get(i)==truckId)
            {
                Resources res = getResources();
                Drawable drawable = res.getDrawable(R.drawable.button_favorite_on);
                subscribeImg.setImageDrawable(drawable);
                Log.v("matched","matched");
                isSubscribe = true;
                break;
            }
        }

        // Nothing changes on the tap itself; the icon, the flag and the shared list change only
        // inside the success callbacks when the server answers "ok".
        subscribeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("subscribe","Clicked"+isSubscribe);
                if(isSubscribe)
                {
                    Log.v("subscribe","button_favorite_off");
                    unSubscribe();
                }else
                {
                    subscribe();
                    Log.v("subscribe","button_favorite_on");
                }

            }
        });
        truckTitle.setText(truckName);
        truckTagline.setText(tagLine);
        truckAddress.setText(address);
        truckDescription.setText(description);
        // ScrollingMovementMethod lets a long description scroll inside its own TextView.
        truckDescription.setMovementMethod(new ScrollingMovementMethod());

        // Both images load through the ImageLoader held by MySingleTon, so every screen that uses
        // it shares the same loader.
        truckLogo.setImageUrl(truckLogoUrl, MySingleTon.getInstance(getApplicationContext()).getImageLoader());
        truckImg.setImageUrl(truckImgUrl,MySingleTon.getInstance(getApplicationContext()).getImageLoader());

        // A button stays hidden unless its handle is non-empty; with no truck loaded all stay
        // hidden. The Facebook check alone also rejects the literal text "null".
        if(faceBookName!=null&&faceBookName.length()>0&&(!faceBookName.equalsIgnoreCase("null"))) {
            facebookTxt.setVisibility(View.VISIBLE);
            facebookTxt.setText("\uf09a");
            facebookTxt.setTextSize(22);
            // The cast works only when the layout gives the button a shape drawable as its
            // background; the fill is then set to white.
            GradientDrawable fb_background = (GradientDrawable)facebookTxt.getBackground();
            fb_background.setColor(getResources().getColor(R.color.white));
        }
        // Unlike the Facebook check, the text "null" passes here and would show the button.
        if(twitterName!=null&&twitterName.length()>0) {
            twitterTxt.setVisibility(View.VISIBLE);
            twitterTxt.setText("\uf099");
            twitterTxt.setTextSize(22);
            GradientDrawable tw_background = (GradientDrawable)twitterTxt.getBackground();
            tw_background.setColor(getResources().getColor(R.color.white));
        }
        if(instaGramName!=null&&instaGramName.length()>0) {
            instagramTxt.setVisibility(View.VISIBLE);
            instagramTxt.setText("\uf16d");
            instagramTxt.setTextSize(22);
            GradientDrawable in_background = (GradientDrawable)instagramTxt.getBackground();
            in_background.setColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        // Each social case opens the platform's app link when its package is installed and a web
        // profile otherwise.
        switch (v.getId())
        {
            case R.id.detail_bottom_facebook_txt:

                // Both branches open the same web address, so the outcome here does not depend on
                // whether the app is installed.
                if(isPackageExisted(getResources().getString(R.string.facebook_package_name))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/"+faceBookName));
                    startActivity(intent);
                }else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/"+faceBookName));
                    startActivity(intent);
                }

                break;
            case R.id.detail_bottom_twitter_txt:
                if(isPackageExisted(getResources().getString(R.string.twitter_package_name))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("twitter://user?screen_name="+twitterName));
                    startActivity(intent);
                }else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.twitter.com/"+twitterName));
                    startActivity(intent);
                }
                break;
            case R.id.detail_bottom_instagram_txt:

                if(isPackageExisted(getResources().getString(R.string.instagram_package_name))) {

                    // The handle is appended as is, with no encoding, to the Instagram app link.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("instagram://user?username="+instaGramName));
                    startActivity(intent);
                }else
                {
                    Log.v("Instagram",instaGramName);
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.instagram.com/"+instaGramName));
                    startActivity(intent);
                }

                break;

        }

    }


    /**
     * Looks for an exact package name match in the list of installed applications fetched with no
     * extra flags; it returns false when the list is empty or nothing matches.
     */
    public boolean isPackageExisted(String targetPackage){
        boolean exist = false;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
            {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Disables panning so the map stays on the truck, clears any earlier markers so only one is
     * shown, then animates the camera to the point at zoom level 16.
     */
    public void truckLocation(double lat,double lng){
        // This local lookup hides the fm field that onCreate fills from the same fragment id.
        SupportMapFragment fm=(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.detail_MapView);
        googleMap= fm.getMap();
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.clear();
            MarkerOptions mp =new MarkerOptions();
            mp.position(new LatLng(lat,lng));
            googleMap.addMarker(mp);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 16));

    }

    /**
     * Posts the API token as a "token" header and the device's push token plus truckId as
     * "location_id" to BASE_URL followed by API_SUBSCRIBE; truckId 42 is sent as the text "42".
     */
    public void subscribe()
    {
        HashMap<String ,String > postHeaders = new HashMap<>();
        postHeaders.put("token",Globals.getStringResourceByName(getApplicationContext(),"API_TOKEN"));
        HashMap<String ,String > postParams = new HashMap<>();

        postParams.put("push_token", ZeroPush.getInstance().getDeviceToken());
        postParams.put("location_id",""+truckId);

        Log.v("url",getResources().getString(R.string.BASE_URL) + getResources().getString(R.string.API_SUBSCRIBE));


        Globals.POST(getResources().getString(R.string.BASE_URL) + getResources().getString(R.string.API_SUBSCRIBE), postHeaders, postParams, new Globals.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Log.v("onSuccess result"," "+result);

                try {
                    JSONObject responseJson = new JSONObject(result);
                    // Success needs an "outcome" key whose value equals "ok" ignoring case; any
                    // other reply leaves the star, the flag and the shared list unchanged.
                    if(responseJson.has("outcome"))
                    {
                        if(responseJson.getString("outcome").equalsIgnoreCase("ok"))
                        {
                            subscribeImg.setImageDrawable(getResources().getDrawable(R.drawable.button_favorite_on));
                            isSubscribe = true;
                            // The shared list is updated here so a later visit to this screen
                            // starts with the icon on. A second tap before the first answer
                            // sends a second request, so the id is added only once.
                            if(!MyApplication.subscriptionsTruckIds.contains(truckId))
                                MyApplication.subscriptionsTruckIds.add(truckId);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only printed, and the screen keeps its earlier
                    // state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {
                // Failures are only logged; since nothing was changed, the user can tap the star
                // again to retry.
                Log.v("result error"," "+result);
            }
        });

    }

    /**
     * Mirrors subscribe against BASE_URL followed by API_UNSUBSCRIBE with the same header and
     * parameters, and on an "ok" outcome turns the star off, clears the flag and drops the id from
     * the shared list.
     */
    public void unSubscribe()
    {
        HashMap<String ,String > postHeaders = new HashMap<>();
        postHeaders.put("token",Globals.getStringResourceByName(getApplicationContext(),"API_TOKEN"));
        HashMap<String ,String > postParams = new HashMap<>();

        postParams.put("push_token", ZeroPush.getInstance().getDeviceToken());
        postParams.put("location_id",""+truckId);

        Log.v("url",getResources().getString(R.string.BASE_URL) + getResources().getString(R.string.API_UNSUBSCRIBE));

        Globals.POST(getResources().getString(R.string.BASE_URL) + getResources().getString(R.string.API_UNSUBSCRIBE), postHeaders, postParams, new Globals.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Log.v("onSuccess result"," "+result);

                try {
                    JSONObject responseJson = new JSONObject(result);
                    if(responseJson.has("outcome"))
                    {
                        if(responseJson.getString("outcome").equalsIgnoreCase("ok"))
                        {
                            subscribeImg.setImageDrawable(getResources().getDrawable(R.drawable.button_favorite_off));
                            isSubscribe = false;
                            // remove the id as an object, not as a list index
                            MyApplication.subscriptionsTruckIds.remove(Integer.valueOf(truckId));
                        }
                    }
                } catch (JSONException e) {
                    // As in subscribe, a reply that is not JSON is only printed and the star stays
                    // on.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {
                // Failures are only logged; the star stays on and isSubscribe stays true, so the
                // next tap sends another unsubscribe.
                Log.v("result error"," "+result);
            }
        });

    }
}
