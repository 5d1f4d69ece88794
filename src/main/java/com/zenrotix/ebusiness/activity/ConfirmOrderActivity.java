/*
 * Drives the order confirmation screen. It takes the product list from the intent, asks the server
 * for a price quote and the user's saved addresses, and shows delivery times, totals, discounts
 * and up to three product images. Every change of payment or delivery choice resends the quote, so
 * the shown total follows the current pair of choices. Submitting posts the order with the chosen
 * address, and the order response then branches on payType to a WeChat prepay request, Alipay,
 * LianLianPay, the wallet request or straight to the order details. Payment results come back
 * through onEvent and lead to PayResultActivity.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.json.JsonParser;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.alipay.Alipay;
import com.zenrotix.ebusiness.llpay.LianLianPay;
import com.zenrotix.ebusiness.net.NetUtils;
import com.zenrotix.ebusiness.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfirmOrderActivity extends ParentActivity {
    /**
     * The last successful quote response. Its totalPrice feeds Alipay, LianLianPay and the result
     * page, so it must be set before any of those run.
     */
    private Map<String, Object> mData;
    /**
     * Scratch list of the three thumbnail views, refilled and emptied on each quote response.
     */
    ArrayList<ImageView> imageViewList = new ArrayList<>();
    /**
     * Street part of the delivery address; while it is empty, doOrder refuses to submit.
     */
    private String address;
    private String area;
    private String city;
    @ViewInject(R.id.priceContainer)
    private ViewGroup container;
    /**
     * Products from the intent extra "list", sent with every quote and with the order.
     */
    ArrayList<Map<String, Object>> productList;
    private String province;
    private String receiver;
    private String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_confirm_order);

    }

    @Override
    protected void setupView() {
        setupToolbar("确认订单", true);
    }

    /**
     * Set from the order-submit response and reused by the WeChat, wallet and result steps.
     */
    private String orderId = "";
    /**
     * Payment code as the click handlers set it: "0" received pay, "1" weixinpay, "2" alipay, "3"
     * unipay (paid through LianLianPay), "4" wallet.
     */
    private String payType = "2";
    /**
     * Delivery code set by the wl click handlers: "0" normal, "1" quick, "2" ziti.
     */
    private String logisticsType = "0";

    @Override
    protected void setupData() {

        // Param "1" hides the wallet and cash-on-delivery options and ticks Alipay with payType
        // "2", as the first quote sends.
        if ("1".equals(getParam())) {
            findViewById(R.id.walletPay).setVisibility(View.GONE);
            findViewById(R.id.receivedPay).setVisibility(View.GONE);
            ((CheckBox) findViewById(R.id.check6)).setChecked(true);
            ((CheckBox) findViewById(R.id.check7)).setChecked(false);
            ((CheckBox) findViewById(R.id.check8)).setChecked(false);
            ((CheckBox) findViewById(R.id.check9)).setChecked(false);
            payType = "2";
        }
    }


    @Override
    protected void sendRequest() {
        // The first quote always uses payType "2", matching the field's default. setupResponse
        // handles the two answers by request id, so it does not depend on which arrives first.
        productList = (ArrayList<Map<String, Object>>) getIntent().getExtras().getSerializable("list");
        uiHelper.doPost(NetUtils.obtainTXN10313Params(productList, "2", logisticsType), true);
        uiHelper.doPost(NetUtils.obtainTXN10508Params(), true);
    }


    @Override
    public void preprocResponse(int requestId, int dataType, String data) {
        // Only a decodable map whose rescode is "0" reaches setupResponse, and a missing rescode
        // counts as an error. A non-empty resdes is shown in a dialog; otherwise a short message
        // appears.
        HashMap hashMap = JsonParser.decode(data);
        if (hashMap == null) {
            uiHelper.showMsg("服务器返回数据格式有误！");
        } else {
            String rescode = (String) hashMap.get("rescode");
            if (!"0".equals(rescode)) {

                if (TextUtils.isEmpty((String) hashMap.get("resdes"))) {
                    uiHelper.showMsg("接口异常,无错误描述");
                } else {
                    String resdes = (String) hashMap.get("resdes");
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
                    normalDialog.setTitle("提示");
                    normalDialog.setMessage(resdes);
                    normalDialog.setPositiveButton("确定", null);
                    normalDialog.show();
                }

            } else {
                setupResponse(requestId, dataType, hashMap);
            }
        }

    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        // Quote response: replaces mData and rebinds the times, totals, thumbnails, delivery
        // labels and discount rows.
        if (10313 == requestId) {
            mData = data;
            String ptSendTime = (String) data.get("ptSendTime");
            uiHelper.bindText(R.id.timeText1, ptSendTime);
            String jjSendTime = (String) data.get("jjSendTime");
            uiHelper.bindText(R.id.timeText2, jjSendTime);
            String pickTime = (String) data.get("pickTime");
            uiHelper.bindText(R.id.timeText3, pickTime);
            String pickAddr = (String) data.get("pickAddr");
            uiHelper.bindText(R.id.addrText3, pickAddr);
            String totalPrice = (String) data.get("totalPrice");
            uiHelper.bindText(R.id.payprice, "￥" + totalPrice);
            mContentList = uiHelper.obtainArrayValue(data, "productList");
            // Fills up to three thumbnails in order. For example, five products show the first
            // three logos and skip the rest, while the count still reads 5.
            imageViewList.add((ImageView) findViewById(R.id.image1));
            imageViewList.add((ImageView) findViewById(R.id.image2));
            imageViewList.add((ImageView) findViewById(R.id.image3));
            for (Map content : mContentList) {
                if (!imageViewList.isEmpty()) {
                    ImageView iv = imageViewList.get(0);
                    iv.setVisibility(View.VISIBLE);
                    uiHelper.displayImage(iv, (String) content.get("logoPic"));
                    imageViewList.remove(0);
                }
            }
            imageViewList.clear();
            uiHelper.bindText(R.id.count, "共" + mContentList.size() + "件");
            uiHelper.bindText(R.id.wlText1, "物流配送【普通】（满" + data.get("ptFull") + "元免配送费）");
            uiHelper.bindText(R.id.wlText2, "物流配送【加急】（满" + data.get("jjFull") + "元免配送费）");
            String oldPrice = (String) data.get("oldPrice");
            uiHelper.bindText(R.id.zongjia, "￥" + oldPrice);
            ArrayList<Map<String, Object>> yhList = uiHelper.obtainArrayValue(data, "yhlist");
            // Discount rows are rebuilt from scratch on every quote, so rows from an earlier quote
            // don't pile up.
            container.removeAllViews();
            if (!yhList.isEmpty()) {
                for (Map content : yhList) {
                    View item = LayoutInflater.from(mContext).inflate(R.layout.view_price, null);
                    ((TextView) item.findViewById(R.id.des)).setText((String) content.get("yhdesc"));
                    ((TextView) item.findViewById(R.id.price)).setText((String) content.get("yhamt"));
                    container.addView(item);
                }
            }

        }

        // Order-submit response: the saved payType decides the next step.
        if (10307 == requestId) {
            uiHelper.showMsg("提交成功");
            orderId = (String) data.get("orderId");
            if ("1".equals(payType)) {
                uiHelper.doPost(NetUtils.obtainTXN10309Params(orderId), true);
            } else if ("2".equals(payType)) {

                String totalPrice = (String) this.mData.get("totalPrice");
                String name = "";
                // Payment title: a single product gives its own name; otherwise the first name is
                // followed by a count. For example, three products whose first is "Tea" give
                // "Tea等3件商品".
                if (mContentList.size() == 1) {
                    name = (String) mContentList.get(0).get("productName");
                } else {
                    name = mContentList.get(0).get("productName") + "等" + mContentList.size() + "件商品";
                }
                new Alipay(this).doPay(orderId, name, totalPrice);
            } else if ("3".equals(payType)) {
                String totalPrice = (String) this.mData.get("totalPrice");
                String name = "";
                if (mContentList.size() == 1) {
                    name = (String) mContentList.get(0).get("productName");
                } else {
                    name = mContentList.get(0).get("productName") + "等" + mContentList.size() + "件商品";
                }
                new LianLianPay(this).doPay(orderId, name, totalPrice);
            } else if ("0".equals(payType)) {//货到付款
                //跳转到查看订单界面
                uiHelper.accessNextPage(OrderDetailActivity.class, orderId, true);
            } else if ("4".equals(payType)) {//钱包支付
                uiHelper.doPost(NetUtils.obtainTXN10516Params(orderId), true);
            }

        } else if (10309 == requestId) {

            // The order id and wxPrice are left in static fields of WXPayEntryActivity before the
            // request goes out. The app id is registered before sendReq, and this screen then
            // closes.
            WXPayEntryActivity.orderId = (String) data.get("orderId");
            WXPayEntryActivity.amount = (String) data.get("wxPrice");
            logger.e("data --------->" + data.get("orderId"));
            PayReq request = new PayReq();
            request.appId = (String) data.get("appId");
            request.partnerId = (String) data.get("partener");
            request.prepayId = (String) data.get("prepayid");
            request.nonceStr = (String) data.get("noncestr");
            request.timeStamp = (String) data.get("timeStamp");
            request.sign = (String) data.get("sign");
            request.packageValue = "Sign=WXPay";

            IWXAPI msgApi = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID);
            msgApi.registerApp(Constants.WEIXIN_APP_ID);
            msgApi.sendReq(request);
            finish();
        } else if (10508 == requestId) {
            ArrayList<Map<String, Object>> addrList = (ArrayList<Map<String, Object>>) data.get("list");
            // Prefers the address whose bz1 is "1", else the first. For example, if only the
            // second of three has bz1 "1", the second is used. An empty list changes nothing, and
            // the select-address prompt stays visible.
            if (addrList.size() > 0) {
                Map<String, Object> addr = null;
                for (Map<String, Object> address : addrList) {
                    if ("1".equals(address.get("bz1"))) {
                        addr = address;
                        break;
                    }
                }
                if (addr == null) {
                    addr = addrList.get(0);
                }

                this.address = (String) addr.get("address");
                province = (String) addr.get("province");
                city = (String) addr.get("city");
                area = (String) addr.get("area");

                tel = (String) addr.get("tel");
                receiver = (String) addr.get("receiver");
                uiHelper.bindText(R.id.name, receiver);
                uiHelper.bindText(R.id.phone, tel);
                uiHelper.bindText(R.id.addr, province + city + area + address);
                findViewById(R.id.selectAddr).setVisibility(View.GONE);
                findViewById(R.id.addrArea).setVisibility(View.VISIBLE);
            }
        } else if (10516 == requestId) {
            // Wallet payment answer: opens the details of the order submitted earlier.
            uiHelper.accessNextPage(OrderDetailActivity.class, orderId, true);
        }
    }

    @OnClick(R.id.doConfirmOrder)
    public void doOrder(View v) {
        // address is set by a 10508 response or by an address-selection event (eventId 0).
        // Alipay and LianLian pay the quoted totalPrice, so they also need a 10313 quote.
        if (TextUtils.isEmpty(address)) {
            uiHelper.showMsg("请选择一个收货地址");
        } else if (mData == null && ("2".equals(payType) || "3".equals(payType))) {
            uiHelper.showMsg("订单金额获取失败，请重新选择支付方式");
        } else {
            // Sends the current delivery and payment codes with the stored address parts; the
            // answer is handled as request 10307.
            uiHelper.doPost(NetUtils.obtainTXN10307Params(productList, logisticsType, payType, address, tel, receiver, province, city, area), true);
        }
    }

    @OnClick(R.id.selectAddr)
    public void doAddr(View view) {
        // The empty prompt and the filled address area both open the same picker in "select" mode.
        uiHelper.accessNextPage(AddrManagerActivity.class, "select", false);
    }

    @OnClick(R.id.addrArea)
    public void doAddrArea(View view) {
        uiHelper.accessNextPage(AddrManagerActivity.class, "select", false);
    }


    @OnClick(R.id.productList)
    public void doProductList(View view) {
        uiHelper.accessNextPage(ProductListActivity.class, productList, false);
    }

    @OnClick(R.id.onlinePay)
    public void doOnlinePay(View v) {
        ((CheckBox) findViewById(R.id.check1)).setChecked(true);
        ((CheckBox) findViewById(R.id.check2)).setChecked(false);
        // Switching to online payment resets the method to Alipay and shows its options, so
        // payType and the ticked box agree before the new quote is asked.
        payType = "2";
        findViewById(R.id.onlinepayArea).setVisibility(View.VISIBLE);
        ((CheckBox) findViewById(R.id.check6)).setChecked(true);
        ((CheckBox) findViewById(R.id.check7)).setChecked(false);
        ((CheckBox) findViewById(R.id.check8)).setChecked(false);
        ((CheckBox) findViewById(R.id.check9)).setChecked(false);
        uiHelper.doPost(NetUtils.obtainTXN10313Params(productList, "2", logisticsType), true);
    }

    @OnClick(R.id.receivedPay)
    public void doReceivedPay(View v) {
        ((CheckBox) findViewById(R.id.check1)).setChecked(false);
        ((CheckBox) findViewById(R.id.check2)).setChecked(true);
        // Received pay hides the online method list and asks for the quote with "0" passed
        // explicitly.
        payType = "0";
        findViewById(R.id.onlinepayArea).setVisibility(View.GONE);
        uiHelper.doPost(NetUtils.obtainTXN10313Params(productList, "0", logisticsType), true);
    }

    @OnClick(R.id.wlNormal)
    public void doWlNormal(View v) {
        ((CheckBox) findViewById(R.id.check3)).setChecked(true);
        ((CheckBox) findViewById(R.id.check4)).setChecked(false);
        ((CheckBox) findViewById(R.id.check5)).setChecked(false);
        // Each delivery choice ticks one of check3 to check5 and re-quotes with the current
        // payType, since the quote takes both codes.
        logisticsType = "0";
        uiHelper.doPost(NetUtils.obtainTXN10313Params(productList, payType, logisticsType), true);
    }

    @OnClick(R.id.wlQuick)

    public void doWlQuick(View v) {
        ((CheckBox) findViewById(R.id.check3)).setChecked(false);
        ((CheckBox) findViewById(R.id.check4)).setChecked(true);
        ((CheckBox) findViewById(R.id.check5)).setChecked(false);
        logisticsType = "1";
        uiHelper.doPost(NetUtils.obtainTXN10313Params(productList, payType, logisticsType), true);
    }

    @OnClick(R.id.wlZiti)
    public void doWlZiti(View v) {
        ((CheckBox) findViewById(R.id.check3)).setChecked(false);
        ((CheckBox) findViewById(R.id.check4)).setChecked(false);
        ((CheckBox) findViewById(R.id.check5)).setChecked(true);
        logisticsType = "2";
        uiHelper.doPost(NetUtils.obtainTXN10313Params(productList, payType, logisticsType), true);
    }

    @OnClick(R.id.alipay)
    public void doAlipay(View v) {
        ((CheckBox) findViewById(R.id.check6)).setChecked(true);
        ((CheckBox) findViewById(R.id.check7)).setChecked(false);
        ((CheckBox) findViewById(R.id.check8)).setChecked(false);
        ((CheckBox) findViewById(R.id.check9)).setChecked(false);
        // Each of the four method handlers ticks one of check6 to check9 and re-quotes with the
        // new code.
        payType = "2";
        uiHelper.doPost(NetUtils.obtainTXN10313Params(productList, payType, logisticsType), true);
    }

    @OnClick(R.id.weixinpay)
    public void doWeixinpay(View v) {
        ((CheckBox) findViewById(R.id.check6)).setChecked(false);
        ((CheckBox) findViewById(R.id.check7)).setChecked(true);
        ((CheckBox) findViewById(R.id.check8)).setChecked(false);
        ((CheckBox) findViewById(R.id.check9)).setChecked(false);
        payType = "1";
        uiHelper.doPost(NetUtils.obtainTXN10313Params(productList, payType, logisticsType), true);
    }

    @OnClick(R.id.unipay)
    public void doUnipay(View v) {
        ((CheckBox) findViewById(R.id.check6)).setChecked(false);
        ((CheckBox) findViewById(R.id.check7)).setChecked(false);
        ((CheckBox) findViewById(R.id.check8)).setChecked(true);
        ((CheckBox) findViewById(R.id.check9)).setChecked(false);
        payType = "3";
        uiHelper.doPost(NetUtils.obtainTXN10313Params(productList, payType, logisticsType), true);
    }

    @OnClick(R.id.walletPay)
    public void doWalletPay(View v) {
        ((CheckBox) findViewById(R.id.check6)).setChecked(false);
        ((CheckBox) findViewById(R.id.check7)).setChecked(false);
        ((CheckBox) findViewById(R.id.check8)).setChecked(false);
        ((CheckBox) findViewById(R.id.check9)).setChecked(true);
        payType = "4";
        uiHelper.doPost(NetUtils.obtainTXN10313Params(productList, payType, logisticsType), true);
    }

    @Override
    public void onEvent(int eventId, Object obj) {
        if (eventId == 0) {
            // eventId 0 carries the chosen address map, shown as the 10508 path shows it.
            Map<String, Object> addr = (Map<String, Object>) obj;
            address = (String) addr.get("address");
            province = (String) addr.get("province");
            city = (String) addr.get("city");
            area = (String) addr.get("area");
            tel = (String) addr.get("tel");
            receiver = (String) addr.get("receiver");
            findViewById(R.id.selectAddr).setVisibility(View.GONE);
            findViewById(R.id.addrArea).setVisibility(View.VISIBLE);
            uiHelper.bindText(R.id.name, receiver);
            uiHelper.bindText(R.id.phone, tel);
            uiHelper.bindText(R.id.addr, province + city + area + address);
        }

        // Success sets PayResultActivity.payType and passes "1", the order id and the quoted
        // total. The failure branch below passes "2" and leaves payType unset.
        if (1 == eventId) {
            // 支付成功
            String totalPrice = (String) this.mData.get("totalPrice");
            PayResultActivity.payType = payType;
            uiHelper.accessNextPage(PayResultActivity.class, "1", orderId, totalPrice, true);
        }

        // 支付失败
        if (2 == eventId) {
            String totalPrice = (String) this.mData.get("totalPrice");
            uiHelper.accessNextPage(PayResultActivity.class, "2", orderId, totalPrice, true);
        }
    }
}
