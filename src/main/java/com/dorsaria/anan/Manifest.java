/*
 * Holds the app's own C2D_MESSAGE permission name as a string constant.
 */
package com.dorsaria.anan;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorsaria.anan.permission.C2D_MESSAGE";
  }
}
