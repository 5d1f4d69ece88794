/*
 * Binds each order or product entry to a row with a logo, a name, a spec, a quantity and a price,
 * and shows a marker when tradeType is "1".
 */
package com.zenrotix.ebusiness.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.common.frame.parent.ParentListAdapter;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.Map;

public class ProductAdapter extends ParentListAdapter{

	public ProductAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected View inflateItemView(int position, View view,
			Map<String, Object> content) {
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_product, null);
		}

		uiHelper.displayImage((ImageView)view.findViewById(R.id.img), uiHelper.obtainStringValue(content, "logoPic"));
		uiHelper.bindText(view, R.id.name, uiHelper.obtainStringValue(content, "productName"));
		// Fixed prefixes are added here ("x" before the count, the yuan sign before the price), so
		// the map values must hold bare numbers.
		uiHelper.bindText(view, R.id.guige, "规格："+uiHelper.obtainStringValue(content, "spec"));
		uiHelper.bindText(view, R.id.count, "x"+uiHelper.obtainStringValue(content, "count"));
		uiHelper.bindText(view, R.id.price, "￥"+uiHelper.obtainStringValue(content, "price"));

		// The raw map value is compared, so a missing key or a non-string "1" hides the marker;
		// both branches are needed to reset recycled rows.
		if("1".equals(content.get("tradeType"))){
			view.findViewById(R.id.tag).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.tag).setVisibility(View.GONE);
		}
		return view;
	}

}
