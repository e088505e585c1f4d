/*
 * Holds the app's custom permission names as constants, each prefixed with the application ID.
 */
package com.sydetra.nolafoodtrucks;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.sydetra.nolafoodtrucks.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.sydetra.nolafoodtrucks.permission.MAPS_RECEIVE";
  }
}
