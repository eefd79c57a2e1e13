package com.dalsanex.quicklygrab;

/**
 * Values that the remote config can change at launch (SplashActivity), and the device's OAID.
 */
public class Constants {
    /** VIP price in yuan. */
    public static int vipPrice = 6;
    public static boolean isAuto = false;
    /** How long after install no splash ad is requested, in ms. */
    public static int delayLoad = 0;
    public static String OAID = "";
}
