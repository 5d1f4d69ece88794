/*
 * Adapts each list entry (a map) into a row with a name, a description, two action buttons and a
 * grid of up to nine pictures. inflateItemView binds a row and stores data in view tags. The three
 * listener fields read those tags later, at click time. The first button opens a web page from the
 * row's merName and url. The second dials the shared service number. Each picture opens a
 * single-image preview of its own url.
 */
package com.zenrotix.ebusiness.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.frame.Constants;
import com.common.frame.activity.WebActivity;
import com.common.frame.parent.ParentListAdapter;
import com.framework.core.utils.DeviceUtils;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.Map;

public class PeiFangAdapter extends ParentListAdapter {

	/**
	 * Reads the row map that inflateItemView stores as the first button's tag, so the tag must be
	 * set before a click can happen.
	 */
	View.OnClickListener merInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Map<String, Object> content = (Map<String, Object>) v.getTag();
			String merName = (String) content.get("merName");
			String url = (String) content.get("url");
			// Passes the row's merName and url to WebActivity; the final false is forwarded
			// unchanged.
			uiHelper.accessNextPage(WebActivity.class, merName, url, false);
		}
	};

	View.OnClickListener joinListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dials the same Constants.servicePhone for every row, so this listener needs no tag.
			DeviceUtils.dialTo(mContext, Constants.servicePhone);
		}
	};

	public PeiFangAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected View inflateItemView(int position, View view, Map<String, Object> content) {
		if (view == null) {
			// A recycled view is reused as is, so every visibility and tag below must be reset on
			// each call, or a row keeps state from an earlier entry.
			view = mInflater.inflate(R.layout.adapter_join, null);
		}

		// The listener reads the tag only when clicked, so attaching it before setTag on the next
		// lines is harmless.
		view.findViewById(R.id.btn1).setOnClickListener(merInfoListener);
		((TextView) view.findViewById(R.id.btn1)).setText("操作细则");
		((TextView) view.findViewById(R.id.btn2)).setText("咨询电话");
		view.findViewById(R.id.btn1).setTag(content);
		view.findViewById(R.id.btn2).setOnClickListener(joinListener);

		uiHelper.bindText(view, R.id.merName, uiHelper.obtainStringValue(content, "merName"));
		uiHelper.bindText(view, R.id.merInfo, uiHelper.obtainStringValue(content, "merInfo"));

		// List order fixes the mapping: picture i of piclist goes into slot i (pic1 is index 0).
		ArrayList<View> picViews = new ArrayList<>();
		picViews.add(view.findViewById(R.id.pic1));
		picViews.add(view.findViewById(R.id.pic2));
		picViews.add(view.findViewById(R.id.pic3));
		picViews.add(view.findViewById(R.id.pic4));
		picViews.add(view.findViewById(R.id.pic5));
		picViews.add(view.findViewById(R.id.pic6));
		picViews.add(view.findViewById(R.id.pic7));
		picViews.add(view.findViewById(R.id.pic8));
		picViews.add(view.findViewById(R.id.pic9));

		// imagePreviewListener is declared further down, but as an instance field it is already
		// set by the time any row is bound.
		view.findViewById(R.id.pic1).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic2).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic3).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic4).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic5).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic6).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic7).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic8).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic9).setOnClickListener(imagePreviewListener);

		// A missing "piclist" key gives null, which takes the else branch and hides all three
		// picture rows.
		ArrayList<Map<String, Object>> piclist = (ArrayList<Map<String, Object>>) content.get("piclist");
		if (piclist != null && !piclist.isEmpty()) {
			// Rows of three: 1 to 3 pictures show one row, 4 to 6 show two, 7 or more show three;
			// for example 5 pictures show picArea1 and picArea2.
			if (piclist.size() <= 3) {
				view.findViewById(R.id.picArea1).setVisibility(View.VISIBLE);
				view.findViewById(R.id.picArea2).setVisibility(View.GONE);
				view.findViewById(R.id.picArea3).setVisibility(View.GONE);
			} else if (piclist.size() > 3 && piclist.size() <= 6) {
				view.findViewById(R.id.picArea1).setVisibility(View.VISIBLE);
				view.findViewById(R.id.picArea2).setVisibility(View.VISIBLE);
				view.findViewById(R.id.picArea3).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.picArea1).setVisibility(View.VISIBLE);
				view.findViewById(R.id.picArea2).setVisibility(View.VISIBLE);
				view.findViewById(R.id.picArea3).setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < picViews.size(); i++) {
				// INVISIBLE instead of GONE keeps the empty slots' space, so with 5 pictures pic6
				// stays as a blank cell and the row stays aligned.
				picViews.get(i).setVisibility(i < piclist.size() ? View.VISIBLE : View.INVISIBLE);
			}
			// Both bounds apply, so a list of more than nine pictures shows only the first nine.
			for (int i = 0; i < piclist.size() && i < picViews.size(); i++) {
				String picurl = (String) piclist.get(i).get("picurl");
				uiHelper.displayImage((ImageView) picViews.get(i), picurl);
				// The url tag is what imagePreviewListener reads to know which image to preview.
				picViews.get(i).setTag(picurl);
			}
		} else {
			view.findViewById(R.id.picArea1).setVisibility(View.GONE);
			view.findViewById(R.id.picArea2).setVisibility(View.GONE);
			view.findViewById(R.id.picArea3).setVisibility(View.GONE);
		}
		return view;
	}

	View.OnClickListener imagePreviewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Builds a one-element list and previews index 0, so only the tapped picture is shown,
			// not the whole set.
			String url = (String) v.getTag();
			ArrayList<String> urls = new ArrayList<>();
			urls.add(url);
			uiHelper.previewImage(urls, 0);
		}
	};
}
