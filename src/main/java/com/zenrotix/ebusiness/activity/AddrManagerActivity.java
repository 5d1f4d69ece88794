/*
 * Lists the user's saved delivery addresses, lets one be marked as chosen, and opens the edit or
 * add pages. sendRequest fetches the list (tag 10508); its response rebuilds every row and
 * replaces the static addrList that AddrEditActivity reads by index. Tapping a row marks it with
 * bz1 "1" via tag 10512, whose response triggers another fetch, as does any event sent here. When
 * the page's parameter is "select", the tapped address is also sent to ConfirmOrderActivity and
 * the page closes.
 */
package com.zenrotix.ebusiness.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.event.recever.EventBus;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddrManagerActivity extends ParentActivity {
    /**
     * Shared with AddrEditActivity, which reads an entry by row index; it stays null until the
     * first list response arrives.
     */
    public static ArrayList<Map<String, Object>> addrList;
    @ViewInject(R.id.addrContainer)
    private ViewGroup container;

    /**
     * Index in addrList of the last tapped row; starts at 0 even before any tap.
     */
    private int curSelect = 0;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_addr_manager);
    }

    ;

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setupView() {
        setupToolbar("地址管理", true);
    }

    ;

    protected void setupData() {

    }

    ;

    protected void sendRequest() {
        uiHelper.doPost(NetUtils.obtainTXN10508Params(), true);
    }

    @Override
    public void setupResponse(int requestTag, int serviceType,
                              HashMap responseData) {
        switch (requestTag) {
            case 10508:
                // Clearing first keeps child positions equal to list indexes, so the index tags
                // set below match addrList.
                container.removeAllViews();
                addrList = (ArrayList<Map<String, Object>>) responseData.get("list");
                for (int i = 0; i < addrList.size(); i++) {
                    Map<String, Object> addr = addrList.get(i);
                    View v = LayoutInflater.from(mContext).inflate(R.layout.view_addr, null);
                    container.addView(v);
                    ((TextView) (v.findViewById(R.id.name))).setText("姓名：" + addr.get("receiver"));
                    ((TextView) (v.findViewById(R.id.phone))).setText("电话：" + addr.get("tel"));
                    ((TextView) (v.findViewById(R.id.addr))).setText("地址：" + addr.get("province") + " " + addr.get("city") + " " + addr.get("area") + " " + addr.get("address"));
                    // The edit button and the row both carry index i; the button goes to this
                    // activity's onClick, the row to selectListener.
                    v.findViewById(R.id.edit).setTag(i);
                    v.findViewById(R.id.edit).setOnClickListener(this);

                    v.setTag(i);
                    v.setOnClickListener(selectListener);
                    // A bz1 of "1" marks the chosen address; INVISIBLE rather than GONE keeps the
                    // row's layout the same either way.
                    if ("1".equals(addr.get("bz1"))) {
                        v.findViewById(R.id.check).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.check).setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 10512:
                // Refetches the list so each row's check mark follows the stored bz1 values.
                uiHelper.doPost(NetUtils.obtainTXN10508Params(), false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed row index; it is passed on as a string, which AddrEditActivity
        // parses back with Integer.valueOf.
        int position = (int) (v.getTag());
        uiHelper.accessNextPage(AddrEditActivity.class, position + "", false);
    }

    @OnClick(R.id.doAdd)
    public void doAddAddr(View view) {
        // At most 5 addresses; the sixth add is refused. Before a list has loaded, adding is open.
        if (addrList == null || addrList.size() < 5) {
            uiHelper.accessNextPage(AddAddrActivity.class, false);
        } else {
            uiHelper.showMsg("收货地址最多为5个");
        }
    }

    @OnClick(R.id.doConfirm)
    public void doConfirm(View view) {
        // No list loaded, or none left at curSelect: there is no address to take.
        if (addrList == null || curSelect >= addrList.size()) {
            return;
        }
        Map<String, Object> addr = addrList.get(curSelect);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onEvent(int code, Object object) {
        // Any event code triggers a refetch; the edit page sends code 0 after saving or deleting.
        uiHelper.doPost(NetUtils.obtainTXN10508Params(), false);
    }

    View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) (view.getTag());
            // Clears every check mark before showing the tapped one, so at most one row shows as
            // chosen until the 10512 response reloads the list.
            for (int i = 0; i < container.getChildCount(); i++) {
                container.getChildAt(i).findViewById(R.id.check).setVisibility(View.INVISIBLE);
            }
            view.findViewById(R.id.check).setVisibility(View.VISIBLE);
            curSelect = position;
            // flag the chosen address with bz1 = "1"
            uiHelper.doPost(NetUtils.obtainTXN10512Params((String) addrList.get(position).get("pkAddress"), "", "", "", "1", "", "", ""), true);

            if ("select".equals(getParam())) {
                EventBus.createtInstance().sendEvent(ConfirmOrderActivity.class, 0, addrList.get(position));
                finish();
            }
        }
    };
}
