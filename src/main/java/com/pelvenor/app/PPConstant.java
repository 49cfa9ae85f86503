/*
 * Two path constants, each set to a single semicolon.
 */
package com.pelvenor.app;

public class PPConstant {

    public final static String BASE_PATH = ";";
    public final static String DISK_CACHE_PATH = ";";

}
