/*
 * Prepends tel: to the number as given and passes the resulting Uri to the system dialer through
 * the supplied context.
 */
package com.framework.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 设备相关工具类
 */
public class DeviceUtils {

    /**
     * 打开拨号界面并填入号码（不直接拨出）
     *
     * @param context 上下文
     * @param phone   电话号码
     */
    public static void dialTo(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }
}
