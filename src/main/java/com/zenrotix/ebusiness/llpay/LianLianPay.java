/*
 * Builds a signed payment order from an order id, product name and amount, hands it as JSON to
 * MobileSecurePayer, and turns the asynchronous result into toasts, a dialog and EventBus events.
 * doPay drives the path: constructGesturePayOrder fills a PayOrder, signs its sorted parameters
 * with an MD5 key and embeds the JSON risk data from constructRiskItem. The payer posts its reply
 * to mHandler with what set to 1. The activity given to the constructor is used both for the payer
 * call and for every toast or dialog the handler shows.
 */
package com.zenrotix.ebusiness.llpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.common.frame.Constants;
import com.framework.core.event.recever.EventBus;
import com.framework.core.log.MyLogger;
import com.zenrotix.ebusiness.activity.ConfirmOrderActivity;
import com.zenrotix.ebusiness.activity.OrderDetailActivity;
import com.zenrotix.ebusiness.net.NetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LianLianPay {

    private MyLogger logger=MyLogger.getLogger();
    private Activity mActivity;
    /**
     * Created during field initialization, so the handler binds to the Looper of the thread that
     * constructs this object; constructing it on a thread without a Looper throws.
     */
    private Handler mHandler=createHandler();

    public LianLianPay(Activity activity){
        this.mActivity=activity;
    }
    /**
     * totalPrice goes straight into the order's money field with no parsing or range check.
     */
    public void doPay(String orderId,String productName,String totalPrice){
        PayOrder order = constructGesturePayOrder("", "", totalPrice, orderId, productName);//手势密码支付时无真实姓名和身份证号
        String content4Pay = BaseHelper.toJSONString(order);

        logger.e("json------->"+content4Pay);
        MobileSecurePayer msp = new MobileSecurePayer();
        // The 1 here is the message code the handler matches on; changing only one side means
        // results are silently dropped.
        msp.pay(content4Pay,mHandler, 1, mActivity, false);
    }
    /*
     * 安全支付成功与否的返回结果将通过此处的handler返回
     */
    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The cast runs before the switch, so any message reaching this handler must carry
                // a String or null in obj.
                String strRet = (String) msg.obj;
                switch (msg.what) {

                    case 1: {

                        JSONObject objContent = BaseHelper
                                .string2JSON(strRet);
                        // optString yields an empty string for a missing key, so a reply without
                        // ret_code ends up in the failure branch.
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");

                        // 成功
                        if ("0000".equals(retCode)) {

                            // Success notifies both order screens with event code 1, while
                            // failures send code 2 to the same two screens.
                            Toast.makeText(mActivity, "支付成功",
                                    Toast.LENGTH_SHORT).show();
                            EventBus.createtInstance().sendEvent(ConfirmOrderActivity.class,1,null);
                            EventBus.createtInstance().sendEvent(OrderDetailActivity.class,1,null);
                        } else {
                            // 处理中
                            if ("2008".equals(retCode)) {

                                String resulPay = objContent
                                        .optString("result_pay");
                                // A 2008 reply whose result_pay is anything other than PROCESSING
                                // (case ignored) produces no toast, dialog or event.
                                if ("PROCESSING"
                                        .equalsIgnoreCase(resulPay)) {
                                    BaseHelper
                                            .showDialog(
                                                    mActivity,
                                                    "提示",
                                                    objContent
                                                            .optString("ret_msg")
                                                            + "交易状态码："
                                                            + retCode,
                                                    android.R.drawable.ic_dialog_alert);
                                }

                            }
                            // 其他状态
                            else {

                                //FAILURE
                                Toast.makeText(mActivity, retMsg+"，交易状态码:"+retCode,
                                        Toast.LENGTH_SHORT).show();
                                EventBus.createtInstance().sendEvent(ConfirmOrderActivity.class,2,null);
                                EventBus.createtInstance().sendEvent(OrderDetailActivity.class,2,null);

                            }
                        }
                    }
                    break;

                }
                // Messages with any what other than 1 are passed only to this call.
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 签名支付
     *
     * @param acctName   真实姓名
     * @param idNo        身份证号
     * @param ammount    支付金额
     */
    private PayOrder constructGesturePayOrder(String acctName,String idNo, String ammount, String orderId,String productName ) {
        // 签名支付下单
        SimpleDateFormat dataFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        Date date=new Date();
        // Gives a 14-digit local timestamp, year through second, with no separators.
        String timeString=dataFormat.format(date);
        PayOrder order = new PayOrder();
        order.setBusi_partner("109001");
        order.setNo_order(orderId);
        order.setDt_order(timeString);
        logger.e("订单号------------->" + orderId);
        order.setName_goods(productName);
        order.setNotify_url(NetUtils.llPayUrl);
        order.setSign_type("MD5");
        order.setValid_order("100");
        order.setUser_id(Constants.userId);
        order.setId_no(idNo);
        order.setAcct_name(acctName);
        order.setMoney_order(ammount);
        order.setFlag_modify("0");
        order.setRisk_item(constructRiskItem());
        order.setOid_partner("YOUR_OID_PARTNER");
        // Every field must be set before this call, since only values present now enter the signed
        // string; the sign itself is set afterwards, so it is not part of what is signed.
        String content = BaseHelper.sortParam(order);

        logger.e("content-------------->" + content);
        String sign = Md5Algorithm.getInstance().sign(content, "YOUR_MD5_KEY");
        logger.e("sign-------------->" + sign);
        // The order is returned with its sign in place, and doPay serializes it only after this
        // point.
        order.setSign(sign);
        return order;
    }

    /**
     * 风险控制参数
     */
    private String constructRiskItem() {
        JSONObject mRiskItem = new JSONObject();
        try {
            mRiskItem.put("frms_ware_category", "4008");//商品类目
            mRiskItem.put("frms_is_real_name", "1");//是否实名 0未实名 1实名
            // In org.json, putting a null value removes the key, so a null userId or userPhone
            // drops that entry instead of failing.
            mRiskItem.put("user_info_mercht_userno", Constants.userId);//实名ID
            mRiskItem.put("user_info_dt_register","20150904135235");
            mRiskItem.put("delivery_addr_province", "310000");
            mRiskItem.put("delivery_addr_city", "310112");//收货地址市级编码
            mRiskItem.put("logistics_mode", "2");//配送方式 0（无配送方式） 1（物流配送） 2（用户自提）
            mRiskItem.put("delivery_phone", Constants.userPhone);
            mRiskItem.put("delivery_cycle", "48h");//物流周期
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put throws, the exception is only printed, and the JSON holding the entries added
        // so far is still returned.
        return mRiskItem.toString();
    }
}
