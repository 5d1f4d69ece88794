/*
 * Shows shopping-cart rows whose plus and minus buttons change the quantity. Each button carries
 * its row's map as a tag. A listener edits "count" in that map directly and posts an update built
 * from pkShopCar and the new count. setupResponse then puts the returned totalPrice into the
 * caller's total view and redraws the list, which is how the new count appears.
 */
package com.zenrotix.ebusiness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.frame.parent.ParentListAdapter;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShoppingCartAdapter extends ParentListAdapter {

	/**
	 * Owned by the caller's screen; only setupResponse writes to it.
	 */
	private TextView totalPriceTv;

	public ShoppingCartAdapter(Context context, ArrayList<Map<String, Object>> list, TextView mtotalPriceTv) {
		super(context, list);
		this.totalPriceTv =mtotalPriceTv;
	}

	@Override
	protected View inflateItemView(int position, View view,
			Map<String, Object> content) {
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_shopping_cart, null);
		}

		uiHelper.displayImage((ImageView)view.findViewById(R.id.img), uiHelper.obtainStringValue(content, "logoPic"));
		uiHelper.bindText(view, R.id.name, uiHelper.obtainStringValue(content, "productName"));
		uiHelper.bindText(view, R.id.guige, "规格："+uiHelper.obtainStringValue(content, "spec"));
		uiHelper.bindText(view, R.id.danwei, "单位："+uiHelper.obtainStringValue(content, "unit"));
		// The count is shown without a prefix, unlike the price and spec.
		uiHelper.bindText(view, R.id.count, uiHelper.obtainStringValue(content, "count"));
		uiHelper.bindText(view, R.id.price, "￥"+uiHelper.obtainStringValue(content, "price"));
		view.findViewById(R.id.add).setOnClickListener(addListener);
		// Tagging the map itself, not a copy, lets the listeners change the entry held in the
		// adapter's list.
		view.findViewById(R.id.add).setTag(content);
		view.findViewById(R.id.minus).setOnClickListener(minusListener);
		view.findViewById(R.id.minus).setTag(content);

		if("1".equals(content.get("tradeType"))){
			view.findViewById(R.id.tag).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.tag).setVisibility(View.GONE);
		}
		return view;
	}

	View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Map<String, Object> content = (Map<String, Object>) v.getTag();
			String pkShopCar = (String) content.get("pkShopCar");
			String count = (String) content.get("count");
			if (!TextUtils.isEmpty(count)) {
				// A count that is not a whole number makes Integer.valueOf throw
				// NumberFormatException; an empty count skips the click silently.
				int c = Integer.valueOf(count);
				c++;
				// The map is updated before the request is posted, for example "3" becomes "4".
				content.put("count",""+c);
				uiHelper.doPost(NetUtils.obtainTXN10305Params(pkShopCar, ""+c), true);
			}
		}
	};

	View.OnClickListener minusListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Map<String, Object> content = (Map<String, Object>) v.getTag();
			String pkShopCar = (String) content.get("pkShopCar");
			String count = (String) content.get("count");
			if (!TextUtils.isEmpty(count)) {
				// The check compares strings: "2" becomes "1", while "1" only shows the message
				// that the quantity is at least 1 and posts nothing.
				if(!"1".equals(count)){
					int c = Integer.valueOf(count);
					c--;
					content.put("count",""+c);
					uiHelper.doPost(NetUtils.obtainTXN10305Params(pkShopCar, ""+c), true);
				}else{
					uiHelper.showMsg("数量最少为1");
				}
			}
		}
	};

	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
		// The response is expected to hold totalPrice as a String, which is shown with a yuan
		// prefix.
		totalPriceTv.setText("￥"+(String) data.get("totalPrice"));
		// Redraws every row so the counts already written into the maps become visible.
		notifyDataSetChanged();
	}

}
