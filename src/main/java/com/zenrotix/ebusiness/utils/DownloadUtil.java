/*
 * Passes the URL to doUpdate of a new UpdateVersion for the context.
 */
package com.zenrotix.ebusiness.utils;

import android.content.Context;

/**
 * 新版本下载
 */
public class DownloadUtil {

    public static void startDownLoad(Context context, String url) {
        new UpdateVersion(context).doUpdate(url);
    }
}
