/*
 * Holds the app's shared state in static fields, set in onCreate before any screen runs and then
 * read and replaced by the screens and the network code; truckDetails and controlTruckObject carry
 * the chosen truck from one screen to the next.
 */
package com.sydetra.nolafoodtrucks;

import android.app.Application;
import android.content.Context;

import com.sydetra.nolafoodtrucks.models.ActiveTruck;
import com.sydetra.nolafoodtrucks.models.TruckObject;

import java.util.ArrayList;

/**
 * The app's shared state, read and written by the activities. It starts empty on every launch:
 * no trucks until the list loads them, no trucks checked in and no subscriptions.
 */
public class MyApplication extends Application {

    private static Context appContext;
    public static ArrayList<TruckObject> trucks;
    public static ArrayList<ActiveTruck> activeTrucks;
    public static ArrayList<Integer> subscriptionsTruckIds;
    public static TruckObject truckDetails, controlTruckObject;
    public static ActiveTruck activeTruckDetails;
    public static String checkin_checkout_status;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a static field, so code with no Context of its own can reach one through
        // getAppContext.
        appContext = getApplicationContext();
        // Null, not empty, marks that the list has not loaded yet.
        trucks = null;
        activeTrucks = new ArrayList<ActiveTruck>();
        subscriptionsTruckIds = new ArrayList<Integer>();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
