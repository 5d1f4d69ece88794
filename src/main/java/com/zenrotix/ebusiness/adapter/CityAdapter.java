/*
 * Shows each city entry as a single row whose title is the map's "name" value.
 */
package com.zenrotix.ebusiness.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.frame.parent.ParentListAdapter;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.Map;

public class CityAdapter extends ParentListAdapter {

	public CityAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected View inflateItemView(int position, View view, Map<String, Object> content) {
		// Each call inflates a fresh row and discards any recycled view it is given.
		view = mInflater.inflate(R.layout.adapter_city, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText((String) content.get("name"));
		return view;
	}
}
