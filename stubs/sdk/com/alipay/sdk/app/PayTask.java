// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), billing: it answers unpaid
// (resultStatus 6001, user cancelled); only tests may change resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The resultStatus of every payment; 9000 would be paid. */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Pays the order text; call off the main thread. Returns resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
