/*
 * isLogin counts a null or empty Constants.userId as logged out, and any other value as logged in.
 */
package com.zenrotix.ebusiness.utils;

import android.text.TextUtils;

import com.common.frame.Constants;

public class Utils {

    /**
     * 是否已登录：登录、注册后 Constants.userId 有值，退出登录时清空
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(Constants.userId);
    }
}
