/*
 * Mutable static sharing settings: image scale factors, the app folder and its temp subfolder, and
 * three messaging app package names. tempFolderPath is built once, when the class loads.
 */
package com.rentebex.utils;

public class SharingConfig {

    public static float imageScale = 3f;
    public static float thumbScale = 3f;
    public static float ratioScale = 2.1f;
    public static float bannerScale = 3f;

    public static String appFolderName = "/Rentebex";
    public static String tempFolderPath = appFolderName+"/temp";
    public static String whatsappPackage = "com.whatsapp";
    public static String messengerPackage = "com.facebook.orca";
    public static String telegramPackage = "org.telegram.messenger";
}
