/*
 * Starts a payment and reports its outcome. doPay joins quoted key="value" pairs for the order id,
 * subject, price and a notify URL from NetUtils. It then calls PayTask.pay on a new thread, since
 * pay returns only with the result. The result goes back to the UI thread, where onPayResult
 * toasts it and sends event 1 on success, or 2 otherwise, to both ConfirmOrderActivity and
 * OrderDetailActivity.
 */
package com.zenrotix.ebusiness.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.framework.core.event.recever.EventBus;
import com.zenrotix.ebusiness.activity.ConfirmOrderActivity;
import com.zenrotix.ebusiness.activity.OrderDetailActivity;
import com.zenrotix.ebusiness.net.NetUtils;

/**
 * 支付宝支付：拼订单信息，后台线程调起支付宝 PayTask，结果回主线程以事件 1（成功）/2（失败）通知
 */
public class Alipay {

    private Activity mActivity;

    public Alipay(Activity activity) {
        this.mActivity = activity;
    }

    public void doPay(String orderId, String subject, String totalPrice) {
        final String orderInfo = "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\""
                + "&out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&total_fee=\"" + totalPrice
                + "\"&notify_url=\"" + NetUtils.alipayUrl + "\"";
        new Thread() {
            @Override
            public void run() {
                final String result = new PayTask(mActivity).pay(orderInfo);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Toasts need a looper thread, so the result is handled on the UI thread.
                        onPayResult(result);
                    }
                });
            }
        }.start();
    }

    /**
     * 结果形如 resultStatus={9000};memo={...};result={...}，9000 为支付成功
     */
    private void onPayResult(String result) {
        String resultStatus = "";
        // Takes the item with the resultStatus prefix and drops the prefix and the closing brace:
        // "resultStatus={9000};memo={}" gives 9000. Without such an item the status stays empty
        // and counts as a failure.
        for (String item : result.split(";")) {
            if (item.startsWith("resultStatus={")) {
                resultStatus = item.substring("resultStatus={".length(), item.length() - 1);
            }
        }
        if ("9000".equals(resultStatus)) {
            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
            EventBus.createtInstance().sendEvent(ConfirmOrderActivity.class, 1, null);
            EventBus.createtInstance().sendEvent(OrderDetailActivity.class, 1, null);
        } else {
            Toast.makeText(mActivity, "支付失败，交易状态码:" + resultStatus, Toast.LENGTH_SHORT).show();
            EventBus.createtInstance().sendEvent(ConfirmOrderActivity.class, 2, null);
            EventBus.createtInstance().sendEvent(OrderDetailActivity.class, 2, null);
        }
    }
}
