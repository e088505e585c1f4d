/*
 * Shows food trucks on one two-sided card: a list side and a map side that swap in a single
 * container with flip animations. Truck data comes from a web service and is kept in static lists
 * on MyApplication. loadTrucks fills trucks and then calls loadMarkers, which fills activeTrucks
 * and sets the status line. Both cards read those lists, and the list card publishes its ListView,
 * adapter and status TextView into the activity's fields for the network callbacks, search and
 * activity results to use. A PIN matched against the trucks opens a control panel, and coming back
 * from it or from truck details reshuffles the list or clears the search.
 */
package com.sydetra.nolafoodtrucks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.sydetra.nolafoodtrucks.adapter.CardFlipAdapter;
import com.sydetra.nolafoodtrucks.models.ActiveTruck;
import com.sydetra.nolafoodtrucks.models.TruckObject;
import com.sydetra.nolafoodtrucks.network.Globals;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zeropush.sdk.ZeroPush;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both cards are inner classes, so they reach the activity's fields (statustext, listView,
 * globals) and methods such as flipCard, loadMarkers and showPinDialog directly.
 */
public class CardFlipActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Replaced each time the list card is built and again on every onResume, so push registration
     * runs many times over a session.
     */
    private ZeroPush zeroPush;
    private int scrollY;
    /**
     * Static and reassigned by every CardListFragment.onCreateView, so it always points at the
     * most recently inflated list card's ListView.
     */
    public static ListView listView;
    /**
     * Rebuilt whenever the list card is created or trucks reload; search, filter resets and
     * onActivityResult all assume a list card has already set it.
     */
    public static CardFlipAdapter cardFlipAdapter;
    static boolean firstTimeList = true;
    RelativeLayout trucksHeader;
    PicassoMarker picassoMarker;
    /**
     * Request code for the control panel; onActivityResult matches it to reshuffle trucks and
     * reload markers.
     */
    private static final int CONTROL_PANEL = 110;
    static String status = "";
    Marker marker =null;
    private Set<PicassoMarker> poiTargets = new HashSet<PicassoMarker>();
    private Globals globals;
    private Dialogs dialogs;
    /**
     * Request code that onActivityResult matches to clear the search query and filter on return.
     */
    public static int fromTruckDetails = 111;
    private static final String DEBUG_TAG = "noftclog";
    /**
     * Overwritten for every active truck in initLocation's loop, so afterwards it holds the last
     * truck in activeTrucks; MyInfoWindowAdapter reads it.
     */
    ActiveTruck windowActiveTruck;
    View headerView;
    /**
     * Set only by the list card; loadMarkers, the search listener and refreshHeaderView write the
     * check-in or result count into it.
     */
    TextView statustext;
    private Map<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
    private MyApplication app;
    SearchView trucksSearchView;
    /**
     * True while the search box holds at least one character; cleared when the query empties or a
     * truck-details screen returns.
     */
    public static boolean isSearching = false;

    private TextView headerTitle;
    private TextView headerContent;
    private NetworkImageView headerTruckLogo,headerImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cards are member classes, which the framework can't make again: a screen that is
        // made again (a rotation, a restored process) starts anew from the list card.
        savedInstanceState = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_flip);
        globals = new Globals(getApplicationContext());
        dialogs = new Dialogs(getApplicationContext());


        //ON CREATION OF THE ACTIVITY SHOW THE LIST CARD FIRST
        app = (MyApplication)getApplicationContext();

        // savedInstanceState was set to null just above, so this branch always runs and the list
        // card is always the first one shown. The "CardList" tag is what onBackPressed looks up.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new CardListFragment(),"CardList")
                    .commit();
        }


    }


    /**
     * Only logs; the back-stack change has no other effect here.
     */
    @Override
    public void onBackStackChanged(){
        Log.v("onBack stack","Back Stack");
    }


    //Load the Trucks from webservice
    public void loadTrucks() {
        // The loading dialog is closed on success by loadMarkers, which runs next, or by the
        // failure branches below. This keeps the spinner up until both requests finish.
        Dialogs.showLoading(this);


        //API Call for Truckobjects
        HashMap<String, String> headers = new HashMap<String, String>();

        // The token goes in a "token" header; loadMarkers reads the same API_TOKEN resource by
        // name.
        headers.put("token",getResources().getString(R.string.API_TOKEN));
        // The endpoint is looked up by resource name; the callback below handles both the truck
        // list and any failure.
        Globals.GET(Globals.getStringResourceByName(getApplicationContext(), "API_BASE_URL"), headers, new Globals.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.v("response ",""+result);
                    JSONObject jsonObject = new JSONObject(result);
                    Log.v("jsonObject", "" + jsonObject);
                    // The body must be an object with an "outcome" field; any case of "ok" is
                    // accepted, and anything else shows that object's "message".
                    if(jsonObject.getString("outcome").equalsIgnoreCase("ok")) {
                        // A fresh list replaces the old one, so the list card, the PIN dialog and
                        // later rebuilds all see only this response.
                        MyApplication.trucks = new ArrayList<TruckObject>();
                        for (int i = 0; i < jsonObject.getJSONArray("locations").length(); i++) {
                            JSONObject truckJSON = jsonObject.getJSONArray("locations").getJSONObject(i);
                            TruckObject truck = new TruckObject(truckJSON);
                            Log.v(DEBUG_TAG, "truck" + truck);
                            MyApplication.trucks.add(truck);
                        }
                        Log.v(DEBUG_TAG, "size" + MyApplication.trucks.size());


                        //CALL MARKERS
                        loadMarkers(getResources().getString(R.string.load_markers));


                        //CHECK TRUCKS IS NOT NULL
                        if (MyApplication.trucks != null) {
                            try {
                                //CALL LISTVIEW ADAPTER
                                shuffleTrucks();
                                cardFlipAdapter = new CardFlipAdapter(CardFlipActivity.this, MyApplication.trucks);
                                // listView is the static field set by the current list card; any
                                // failure here is printed and the rest is skipped.
                                listView.setAdapter(cardFlipAdapter);
                                refreshHeaderView();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.v("Problem Occured", "okkkkk");
                            Dialogs.showAlertDialog(CardFlipActivity.this, "Connection TimeOut");
                        }
                    } else {
                        // A response that isn't ok: the spinner is closed and the server's message
                        // is shown as it is.
                        Dialogs.dismissLoading();
                        Dialogs.showAlertDialog(CardFlipActivity.this,jsonObject.getString("message"));
                    }
            }
            catch (Exception e)
            {
                // A JSON parse error, a missing "outcome" or "locations" field, or any thrown
                // exception ends here. Only the dialog is closed and no message is shown.
                Dialogs.dismissLoading();

            }
            }


            @Override
            public void onFail(String result) {
                // A network failure opens a dialog whose only button is OK. OK calls loadTrucks
                // again, which shows a new loading dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CardFlipActivity.this);
                dialogBuilder.setTitle("Retry");

                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadTrucks();
                    }
                });

                dialogBuilder.show();
            }

    });




}

    //Load Active_Trucks Marker location
    public void loadMarkers(final String type) {
        // type selects the follow-up once activeTrucks is rebuilt: reload_markers redraws the map
        // card, load_markers only closes the loading dialog. Both are compared case-insensitively
        // against string resources.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("token",globals.getStringResourceByName(getApplicationContext(), "API_TOKEN"));
        // This endpoint returns a bare JSON array of active trucks, unlike the wrapped object that
        // loadTrucks parses.
        Globals.GET(Globals.urlFor(getApplicationContext(),"ACTIVE_TRUCKS"), headers, new Globals.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.v("response marker >>> ", "Active Trucks >>> " + result);
                    JSONArray jsonArray = new JSONArray(result);
                    Log.v(DEBUG_TAG, "Active Trucks" + jsonArray);

                    // Replaced as a whole, so trucks that have checked out disappear from the map
                    // and the counts.
                    MyApplication.activeTrucks= new ArrayList<ActiveTruck>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject truckJSON = jsonArray.getJSONObject(i);
                        ActiveTruck truck = new ActiveTruck(truckJSON);
                        Log.v(DEBUG_TAG, "truck" + truck);
                        MyApplication.activeTrucks.add(truck);
                    }
                    Log.v(DEBUG_TAG, "size" + MyApplication.trucks.size());

                    // Status text by count: 0 gives no_trucks_status, 1 gives one_truck_checkin,
                    // and 3 gives "3 " followed by trucks_checkin_status. The search listener and
                    // refreshHeaderView repeat the same rule.
                    if(MyApplication.activeTrucks.size()>0)
                    {
                        if(MyApplication.activeTrucks.size()==1)
                            statustext.setText(getResources().getString(R.string.one_truck_checkin));
                        else
                            statustext.setText(MyApplication.activeTrucks.size()+" "+getResources().getString(R.string.trucks_checkin_status));
                    }
                    else
                    {
                        statustext.setText(getResources().getString(R.string.no_trucks_status));

                    }


                    // The reload path finds the map card by its "CardMap" tag and redraws its
                    // markers. If that card is not attached, the lookup is null and the call lands
                    // in the catch below, which only closes the dialog.
                    if (type.equalsIgnoreCase(getResources().getString(R.string.reload_markers))) {
                        Dialogs.dismissLoading();
                        CardMapFragment fragment = (CardMapFragment) getFragmentManager().findFragmentByTag("CardMap");
                        fragment.initLocation();
                    }
                    else if(type.equalsIgnoreCase(getResources().getString(R.string.load_markers)))
                    {
                        Dialogs.dismissLoading();
                    }
                }
                catch (Exception e)
                {
                    Dialogs.dismissLoading();
            }

            }


            @Override
            public void onFail(String result) {

            }

        });




    }


    /**
     * Cancel just closes; Retry starts the whole truck load again, markers included.
     */
    public void showRetryDialog(String msg)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadTrucks();
            }
        });
        alertDialog.show();



    }



    /**
     * Puts salt in front of textToEncrypt, MD5-hashes the result and returns the digest as
     * lowercase hex, read as an unsigned number. For example, salt "ab" and text "12" hash "ab12".
     * A null salt or text throws from concat, and null is returned if MD5 is unavailable.
     */
    public String encryptStringWithSalt(String textToEncrypt, String salt) {
        String saltyString = salt.concat(textToEncrypt);
        String encryptedString = null;

        if (saltyString != null)
        {
            MessageDigest digest; //declare variable
            try
            {
                digest = MessageDigest.getInstance("MD5"); //Initialize variable
                digest.update(saltyString.getBytes(), 0, saltyString.length());
                encryptedString = new BigInteger(1, digest.digest()).toString(16);
            } catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        }
        return encryptedString;
    }



    //The dialog which asks for the pin to navigate to Control panel
    public void showPinDialog(final Activity activity) {


        // Built on the given activity and not closable by touching outside, so only the buttons
        // close it.
        final AppCompatDialog pinDialog = new AppCompatDialog(activity);
        View pinView = activity.getLayoutInflater().inflate(R.layout.pin_dialog, null);

        pinDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.pin_dialog_background));
        pinDialog.setCanceledOnTouchOutside(false);
        pinDialog.setContentView(pinView);
        final EditText pinEditText = (EditText) pinDialog.findViewById(R.id.pin_edt);
        final Button cancelButton = (Button) pinDialog.findViewById(R.id.cancel_bt);
        final TextView pinTitle = (TextView) pinDialog.findViewById(R.id.pin_title_txt);
        final TextView pinText = (TextView) pinDialog.findViewById(R.id.pin_text_txt);
        final Button okButton = (Button) pinDialog.findViewById(R.id.ok_bt);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinDialog.cancel();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input never reaches the truck search; it shows a "Required PIN" alert
                // instead.
                if (pinEditText.getText().length() > 0) {
                    // Each truck's truckPin is compared with the input, ignoring case. A match
                    // stores that truck as controlTruckObject and opens the control panel for a
                    // result, so onActivityResult can refresh afterwards.
                    for (int i = 0; i < MyApplication.trucks.size(); i++) {
                        if (pinEditText.getText().toString().equalsIgnoreCase(MyApplication.trucks.get(i).truckPin)) {
                            pinDialog.cancel();
                            Intent controlPanelIntent = new Intent(activity, ControlPanelActivity.class);
                            MyApplication.controlTruckObject = MyApplication.trucks.get(i);
                            startActivityForResult(controlPanelIntent, CONTROL_PANEL);

                            break;
                        } else {
                            // On a mismatch the dialog becomes an error message: input and OK are
                            // hidden and Cancel is relabelled "OK", so it can only be closed.
                            pinTitle.setText(getResources().getText(R.string.invalid_pin));
                            pinText.setText(getResources().getText(R.string.pin_error_msg));
                            okButton.setVisibility(View.GONE);
                            pinEditText.setVisibility(View.GONE);
                            cancelButton.setText("OK");
                        }

                    }

                } else {
                    Dialogs.showAlertDialog(CardFlipActivity.this, "Required PIN");
                }
            }
        });

        pinDialog.show();

    }


    //THIS METHOD IS USED FOR BACK PRESS NAVIGATION FLIP THE CARDS
    @Override
    public void onBackPressed() {
        // From the list card, back leaves the activity; from any other card it flips to a new list
        // card rather than popping the back stack.
        Fragment fragment = getFragmentManager().findFragmentByTag("CardList");
        if (fragment != null && fragment.isVisible()) {
            finish();
        } else {
            flipCard("CardList");
        }
    }

    //THIS METHOD IS USED FOR FLIP AND ANIMATION AMONG THE CARD FRAGMENTS
    public void flipCard(String tag)
    {
        //flipping forward to the map
        if(tag.equalsIgnoreCase("CardMap")) {
            // The map card gets the "CardMap" tag so loadMarkers can find it on reload. The four
            // animators are used for enter, exit, pop-enter and pop-exit.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                    .replace(R.id.container, new CardMapFragment(), "CardMap")
                    .addToBackStack("CardMap")
                    .commit();
        }
        //flipping back to the List
        else if(tag.equalsIgnoreCase("CardList"))
        {
            // A new list card is created each time, and its onCreateView rebinds listView,
            // statustext and cardFlipAdapter on the activity.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                    .replace(R.id.container, new CardListFragment(),"CardList")
                    .addToBackStack("CardList")
                    .commit();
        }
    }

    //THIS CLASS IS USED FOR THE LIST CARD FRAGMENT
    public class CardListFragment extends Fragment {

        Toolbar bottomToolbar;
        ImageView controlPanel,checkinView;
        Typeface typeface;
        Toolbar topToolbar;
        ImageView showMapView;
        ImageView listTitle;
        RelativeLayout headerLayout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Runs every time the list card is shown and republishes its views into the activity's
            // fields, which the network callbacks write to.
            View backView = inflater.inflate(R.layout.activity_list, container, false);
            listView = (ListView) backView.findViewById(R.id.list);
            bottomToolbar = (Toolbar)backView.findViewById(R.id.listBottomToolbar);
            topToolbar = (Toolbar) backView.findViewById(R.id.listTopToolbar);
            controlPanel= (ImageView) backView.findViewById(R.id.img_card_list_controlPanel);
            showMapView = (ImageView)backView.findViewById(R.id.img_card_list_mapiView);
            listTitle= (ImageView) backView.findViewById(R.id.img_card_list_tilte);
            statustext = (TextView) backView.findViewById(R.id.txt_card_list_trucks_status);
            // Tapping the check-in status line flips to the map card.
            statustext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flipCard("CardMap");
                }
            });


            CardFlipActivity.this.setSupportActionBar(bottomToolbar);
            // The later call wins, so the top toolbar ends up as the support action bar.
            CardFlipActivity.this.setSupportActionBar(topToolbar);
            listView.setTextFilterEnabled(true);
            showMapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is only opened once trucks have been loaded; otherwise an alert asks
                    // for the data.
                    if(MyApplication.trucks!=null) {

                        flipCard("CardMap");
                    }
                    else
                        Dialogs.showAlertDialog(CardFlipActivity.this,"Required Trucks Data");
                }
            });

            // Registers this device for push messages with the app's token and project number,
            // then registers it with the app's own server through Globals.
            zeroPush = new ZeroPush(getApplicationContext().getResources().getString(R.string.ZEROPUSH_TOKEN), getApplicationContext().getResources().getString(R.string.GCM_PROJECT_NUMBER), getActivity());
            zeroPush.registerForRemoteNotifications();
            Globals.registerDevice(CardFlipActivity.this.getApplicationContext());


            // A long press opens the PIN dialog; returning false leaves the long press unconsumed.
            controlPanel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPinDialog(getActivity());

                    return false;
                }
            });
            listView.setHeaderDividersEnabled(true);
            // The search header is added here, before the adapter is set below, which older
            // platform versions require for header views.
            headerView = CardFlipActivity.this.getLayoutInflater().inflate(
                    R.layout.listview_header, null);
            trucksSearchView = (SearchView) headerView.findViewById(R.id.header_trucks_searchview);


            listView.addHeaderView(headerView);


            trucksSearchView.setQueryHint("Search");
            trucksSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String s) {
                    // A non-empty query filters the adapter asynchronously. When filtering
                    // finishes, the status shows the match count, e.g. 4 matches gives "4 results
                    // ".
                    if (s.length() >= 1) {
                        CardFlipActivity.isSearching = true;
                        cardFlipAdapter.getFilter().filter(s, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                statustext.setText(cardFlipAdapter.getCount() + " results ");

                            }
                        });
                } else if(s.length()==0){
                        // A cleared query resets the filter to show every truck and puts back the
                        // check-in count text.
                        isSearching = false;
                        cardFlipAdapter.getFilter().filter("");
                        if(MyApplication.activeTrucks.size()>0)
                        {
                            if(MyApplication.activeTrucks.size()==1) {
                                statustext.setText(getResources().getString(R.string.one_truck_checkin));
                                Log.v(DEBUG_TAG,"one Active Trucks");
                            }
                            else
                                statustext.setText(MyApplication.activeTrucks.size()+" "+getResources().getString(R.string.trucks_checkin_status));
                        }
                        else {
                            Log.v(DEBUG_TAG,"noActive Trucks");
                            statustext.setText(getResources().getString(R.string.no_trucks_status));
                        }

                    }
                // Returning false lets the SearchView keep its default handling.
                return false;
            }

            });

            // Trucks cached from an earlier load are reshuffled and shown without a network call.
            // Otherwise they are fetched when connected, or a connection message is shown.
            if(MyApplication.trucks!=null)
            {
                shuffleTrucks();
                cardFlipAdapter = new CardFlipAdapter(CardFlipActivity.this, MyApplication.trucks);
                listView.setAdapter(cardFlipAdapter);
                refreshHeaderView();
            }

                else {
                if (ConnectionManager.isConnected(MyApplication.getAppContext()))
                    loadTrucks();
                else {

                    ConnectionManager.showConnectionRequired(MyApplication.getAppContext());
                }

            }




            return backView;
        }
    }

    //THIS CLASS IS USED FOR THE MAP CARD FRAGMENT AND INFLATES THE GOOGLE MAP
    public class CardMapFragment extends Fragment
    {

        ImageView cardMapControlPanel;
        TextView cardMapRefresh;
        ImageView cardMapTruckslist;
        Toolbar mapbottomtoolbar,maptoptoolbar;
        LocationListener locationListener;
        private GoogleMap googleMap;
        private boolean didCenter = false;
        /**
         * Set to false when MapsInitializer throws; initializeMap then never asks the MapView for
         * a map.
         */
        private boolean mapsSupported = true;
        private MapView mapView;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // onCreateView has already run, so mapView exists. The maps library is initialised
            // first, the MapView receives its onCreate, and only then is the map fetched.
            super.onActivityCreated(savedInstanceState);
            try {
                MapsInitializer.initialize(getActivity());
            }
            catch (Exception e)
            {
                mapsSupported = false;
            }
            if(mapView!=null)
                mapView.onCreate(savedInstanceState);

            initializeMap();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View mapMarkersView = inflater.inflate(R.layout.activity_map, container, false);
            mapView = (MapView) mapMarkersView.findViewById(R.id.map_view);
            mapbottomtoolbar = (Toolbar)mapMarkersView.findViewById(R.id.listBottomToolbar);
            maptoptoolbar = (Toolbar) mapMarkersView.findViewById(R.id.listTopToolbar);
            cardMapTruckslist= (ImageView) mapMarkersView.findViewById(R.id.txt_card_map_truckslist);
            cardMapRefresh= (TextView)mapMarkersView.findViewById(R.id.txt_card_map_refresh);
            cardMapControlPanel = (ImageView) mapMarkersView.findViewById(R.id.img_card_map_controlPanel);

            // The refresh button is a glyph drawn with the FontAwesome typeface from Globals, at
            // size 25.
            cardMapRefresh.setTypeface(globals.getFontAwesome(getApplicationContext()));
            cardMapRefresh.setText("\uf01e");
            cardMapRefresh.setTextSize(25);

            cardMapRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refresh shows the spinner and reloads active trucks in reload mode.
                    // loadMarkers then closes the spinner and calls initLocation on this card
                    // through its tag.
                    Dialogs.showLoading(getActivity());
                    loadMarkers(getResources().getString(R.string.reload_markers));
                }
            });
            cardMapControlPanel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showPinDialog(getActivity());
                    return false;
                }
            });
            cardMapTruckslist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipCard("CardList");
                }
            });


            return mapMarkersView;
        }

        /**
         * Gets the map and places markers only while googleMap is still null, so the later call
         * from onResume does nothing once the map is set.
         */
        private void initializeMap() {


            if ((googleMap == null)&&(mapsSupported)) {
                googleMap = mapView.getMap();
                initLocation();
            }
        }

        /**
         * MapView needs its host's lifecycle calls forwarded; onResume, onPause, onDestroy and
         * onLowMemory each pass theirs on.
         */
        @Override
        public void onResume() {
            super.onResume();
            mapView.onResume();
            initializeMap();
        }

        @Override
        public void onPause() {
            super.onPause();
            mapView.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mapView.onDestroy();
            // Logos still on their way would be drawn for a card that no longer has its activity.
            Globals.getRequestQueue().cancelAll(this);
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            mapView.onLowMemory();
        }




        //Handling Map Activity
        private void initLocation() {
            // Clears existing markers first, so a reload from the refresh button doesn't stack
            // duplicate markers.
            googleMap.clear();
            //put the markers
            if (MyApplication.activeTrucks.size() > 0) {
                // Only trucks with both coordinates get a marker. The camera is reset to the
                // default centre at zoom 12 for each one, so it ends there no matter how many
                // trucks there are.
                for (final ActiveTruck truck : MyApplication.activeTrucks) {

                    Log.v("check truck loc",""+truck);
                    windowActiveTruck = truck;
                    if (truck.latitude != null && truck.longitude != null) {

                        LatLng latLng = new LatLng(Double.parseDouble(getResources().getString(R.string.DEFAULT_MAP_LATITUDE)), Double.parseDouble(getResources().getString(R.string.DEFAULT_MAP_LONGITUDE)));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                        // The truck logo is fetched at no more than 75 by 75 with no decode config
                        // given. The marker is added only when the logo arrives, so a truck whose
                        // logo fails to load shows no marker.
                        ImageRequest imageRequest = new ImageRequest(truck.truckLogo,

                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(final Bitmap bitmap) {

                                        // The title is the truck name, which the marker-click
                                        // listener later uses to find the truck. The icon is the
                                        // logo wrapped by globals.customMarker.
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                                          .position(new LatLng(Double.parseDouble(truck.latitude), Double.parseDouble(truck.longitude)))
                                                                        .title(truck.truckName)
                                                                        .icon(BitmapDescriptorFactory.fromBitmap(globals.customMarker(getActivity(), bitmap)))
                                        );

                                    }
                                },
                                75,
                                75,
                                null,
                                new Response.ErrorListener() {
                                    public void onErrorResponse(VolleyError volleyError) {
                                    }
                                }
                        );
                        // Tagged with this card so onDestroy's cancelAll drops any logo requests
                        // still pending.
                        imageRequest.setTag(this);
                        Globals.getRequestQueue().add(imageRequest);

                    }
                }

                //Also performAction when user clicks on marker
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Log.v("Marker Title",""+marker.getTitle());

                        for(int i=0;i< MyApplication.activeTrucks.size();i++)
                        {
                            if(MyApplication.activeTrucks.get(i).truckName.equalsIgnoreCase(marker.getTitle()))
                            {
                                MyApplication.activeTruckDetails = MyApplication.activeTrucks.get(i);
                                break;
                            }
                        }
                        Intent detailsIntent = new Intent(getApplicationContext(), TruckDetails.class);
                        detailsIntent.putExtra("truck_type", "active");
                        startActivity(detailsIntent);
                        return false;
                    }
                });
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        // Clicking an info window only shows a toast with the marker's id.
                        Toast.makeText(getBaseContext(),
                                "Info Window clicked@" + marker.getId(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else {

                // With no trucks checked in, a single untitled marker is placed at the default
                // coordinates and the camera animates there at zoom 10.
                Log.v(DEBUG_TAG,"Showing user location");
                MarkerOptions mp = new MarkerOptions();

                mp.position(new LatLng(Double.parseDouble(getResources().getString(R.string.DEFAULT_MAP_LATITUDE)), Double.parseDouble(getResources().getString(R.string.DEFAULT_MAP_LONGITUDE))));

                googleMap.addMarker(mp);

                googleMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(Double.parseDouble(getResources().getString(R.string.DEFAULT_MAP_LATITUDE)), Double.parseDouble(getResources().getString(R.string.DEFAULT_MAP_LONGITUDE))), 10));

            }

        }
    }







    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        // CONTROL_PANEL returns reshuffle the same list the adapter holds, notify it, and reload
        // markers in load mode. Details returns clear the query without submitting it and remove
        // the filter.
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(DEBUG_TAG,"onActivityResult"+requestCode+resultCode);



        if (requestCode == CONTROL_PANEL) {

            this.shuffleTrucks();
            cardFlipAdapter.notifyDataSetChanged();
            loadMarkers(getResources().getString(R.string.load_markers));
            refreshHeaderView();

        } else if (requestCode == CardFlipActivity.fromTruckDetails) {

        CardFlipActivity.isSearching=false;
            trucksSearchView.setQuery("", false);
            cardFlipAdapter.getFilter().filter("");
            cardFlipAdapter.notifyDataSetChanged();
            refreshHeaderView();
        }

    }


    @Override
    protected void onResume() {
        Log.v("ONresume","onResume");
            // Push registration runs again on every resume, before the superclass call.
            zeroPush = new ZeroPush(getResources().getString(R.string.ZEROPUSH_TOKEN), getResources().getString(R.string.GCM_PROJECT_NUMBER), this);
            zeroPush.registerForRemoteNotifications();

        super.onResume();
    }

    /**
     * Shuffles the shared list in place, so an adapter that already wraps it shows the new order
     * after notifyDataSetChanged. A null list throws.
     */
    public void shuffleTrucks()
    {
        Collections.shuffle(MyApplication.trucks);
    }



    /**
     * One info-window view is inflated per adapter and reused for every marker. Its title and play
     * button come from windowActiveTruck, and getInfoWindow returns null so the map supplies the
     * default frame around these contents.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
        private final View v = getLayoutInflater().inflate(R.layout.info_window, null);
        @Override
        public View getInfoContents(Marker marker) {
            TextView winTitle;
            TextView winPlayText;
            ImageView imageView;

            winTitle = (TextView) v.findViewById(R.id.map_window_title_txt);
            winPlayText= (TextView) v.findViewById(R.id.map_window_play_txt);
            imageView = (ImageView) v.findViewById(R.id.map_window_fav_img);

                winTitle.setText(windowActiveTruck.truckName);
            winPlayText.setTypeface(globals.getFontAwesome(getApplicationContext()));
            winPlayText.setText("\uf144");
            winPlayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("clicked","clicked");
                    Intent detailsIntent = new Intent(getApplicationContext(), TruckDetails.class);
                    MyApplication.activeTruckDetails = windowActiveTruck;
                    detailsIntent.putExtra("truck_type", "active");
                    startActivity(detailsIntent);
                }
            });

            return v;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }


    /**
     * Uses the same count-to-text rule as loadMarkers. Any exception is swallowed, so calling it
     * before the list card sets statustext, or before activeTrucks exists, changes nothing.
     */
    public void refreshHeaderView()
    {

        try {

            if (MyApplication.activeTrucks.size() > 0) {
                if (MyApplication.activeTrucks.size() == 1)
                    statustext.setText(getResources().getString(R.string.one_truck_checkin));
                else
                    statustext.setText(MyApplication.activeTrucks.size() + " " + getResources().getString(R.string.trucks_checkin_status));
            } else {
                statustext.setText(getResources().getString(R.string.no_trucks_status));

            }

        }
        catch (Exception e){}

    }


}
