// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): nothing of the map SDK needs setting up here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
