/*
 * Mutable static flags; O7SDK reads DEVEL to decide whether to add its debug button.
 */
package com.ixtenix.funnetworks;

/** Build flags the app sets at start: release candidate, development build, build type and store vendor. */
public class AppConfig {
    public static boolean RC;
    public static boolean DEVEL;
    public static String BUILD_TYPE = "";
    public static String BUILD_VENDOR = "";
}
