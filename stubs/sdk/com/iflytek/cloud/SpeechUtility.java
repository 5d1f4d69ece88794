// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechUtility): the stand-in service needs no app id.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static void createUtility(Context context, String params) {
    }
}
