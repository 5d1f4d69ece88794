/*
 * Shared mutable static state for the whole app: the preference file name, the saved version and
 * first-login flag, location and user fields, UI flags and a third-party app id. Every field is
 * public and non-final, so any class can read or overwrite it.
 */
package com.common.frame;

public class Constants {

    public static String SP_NAME = "sp_base";
    /**
     * UIApplication.initSharePreference compares this with the installed versionCode, and a match
     * clears isFirstLogin.
     */
    public static String versionCode = "";// 上次登陆版本
    public static String versionName = "";// 上次登陆版本名
    public static boolean isFirstLogin = true;// 是否是第一次登陆

    public static String coordinateX = "";// 经度
    public static String coordinateY = "";// 纬度
    public static String locationAddr = "";
    public static String userPhone = "";
    public static String password = "";
    public static String userPic = "";  // 用户头像
    public static String userName = "";
    public static String city = "上海市";  // 城市
    public static String servicePhone = "400-0000-000";
    public static String userId = "";
    public static String merchantcode = "";
	 
    public static boolean isBackGroud = false;// 是否处于后台

    public static boolean exit = false;

    public static int radiusPx = 15;// 圆角半径 px

    // ///////////////// 第三方 //////////////////////////////

      public static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

}
