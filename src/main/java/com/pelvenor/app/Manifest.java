/*
 * Holds the custom permission name string for the app's push receiver.
 */
package com.pelvenor.app;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.pelvenor.app.permission.MIPUSH_RECEIVE";
  }
}
