/*
 * Turns each wallet transaction map into a row with a signed amount, a type label and the
 * transaction time.
 */
package com.zenrotix.ebusiness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.common.frame.parent.ParentListAdapter;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.Map;

public class WalletTradeAdapter extends ParentListAdapter {
    public WalletTradeAdapter(Context context, ArrayList<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    protected View inflateItemView(int position, View view, Map<String, Object> content) {
        View view1 = mInflater.inflate(R.layout.adapter_wallet_trade, null);
        TextView tv1 = (TextView) view1.findViewById(R.id.amount);
        String transType = (String) content.get("transType");
        // Only transType "01" counts as a top-up. It is shown as a red "+" amount labelled as a
        // recharge. Any other value, null included, gives a "-" amount in another color labelled
        // as spending. For example, "01" with transAmount "50" shows "+50".
        if("01".equals(transType)){
            tv1.setTextColor(Color.parseColor("#ff0000"));
            tv1.setText("+"+(String) content.get("transAmount"));
            uiHelper.bindText(view1, R.id.type, "充值");
        }else{
            tv1.setTextColor(Color.parseColor("#30d395"));
            tv1.setText("-"+(String) content.get("transAmount"));
            uiHelper.bindText(view1, R.id.type, "消费");
        }

        String transTime = (String) content.get("transTime");
        // The time string is shown exactly as received, with no formatting.
        uiHelper.bindText(view1, R.id.time, transTime);
        return view1;
    }
}
