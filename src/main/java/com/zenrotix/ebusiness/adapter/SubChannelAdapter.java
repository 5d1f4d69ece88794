/*
 * Shows each entry's "name" as a row and always hides the row's second text view.
 */
package com.zenrotix.ebusiness.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.frame.parent.ParentListAdapter;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.Map;

public class SubChannelAdapter extends ParentListAdapter {
	public SubChannelAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected View inflateItemView(int position, View view,
			Map<String, Object> content) {
		
		// Inflates a new view each call instead of reusing the passed one, so the hidden state is
		// set fresh each time.
		View view1 = mInflater.inflate(R.layout.adapter_subchannel_item, null);
		TextView tv1 = (TextView) view1.findViewById(R.id.tv_name);
		TextView tv2 = (TextView) view1.findViewById(R.id.tv_conut);
		tv1.setText((String)content.get("name"));
		// The second text view is hidden for every entry, so it shows no data here.
		tv2.setVisibility(View.GONE);
		return view1;
	}

}
