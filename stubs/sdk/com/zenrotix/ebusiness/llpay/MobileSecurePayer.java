// Stand-in for the LianLian pay SDK's MobileSecurePayer (in this package because LianLianPay uses it unimported),
// billing: it answers unpaid (ret_code 1006, user cancelled); only tests may change retCode.
package com.zenrotix.ebusiness.llpay;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONObject;

public class MobileSecurePayer {

    /** The ret_code of every payment; 0000 would be paid. */
    public static String retCode = "1006";

    /** Posts what to handler with the result JSON (ret_code, ret_msg). */
    public void pay(String content, Handler handler, int what, Activity activity, boolean isTestServer) {
        String retMsg = "0000".equals(retCode) ? "交易成功" : "用户中途取消支付";
        String result = "{\"ret_code\":" + JSONObject.quote(retCode) + ",\"ret_msg\":\"" + retMsg + "\"}";
        handler.obtainMessage(what, result).sendToTarget();
    }
}
