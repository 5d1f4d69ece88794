/*
 * Fills each product channel row from its map: "name" goes to the name label, while the "count"
 * text is bound but its view is then hidden.
 */
package com.zenrotix.ebusiness.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.frame.parent.ParentListAdapter;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 产品频道
 * 
 */
public class ChannelAdapter extends ParentListAdapter {

	public ChannelAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected View inflateItemView(int position, View view, Map<String, Object> content) {
		// A new row view is inflated on every call, so a recycled view passed in is never reused.
		view = mInflater.inflate(R.layout.adapter_channel_item, null);

		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_conut = (TextView) view.findViewById(R.id.tv_conut);

		tv_name.setText((String) content.get("name"));
		tv_conut.setText((String) content.get("count"));

		// 不显示count
		tv_conut.setVisibility(View.GONE);
		return view;
	}

}
