/*
 * Draws each merchant row with a name, a description, two buttons and up to nine pictures laid out
 * in three areas. One button passes the merchant's name and url to WebActivity, and the other
 * dials the service number. Tapping a picture previews that image, using the url that drawing
 * stored as the picture's tag.
 */
package com.zenrotix.ebusiness.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.common.frame.Constants;
import com.common.frame.activity.WebActivity;
import com.common.frame.parent.ParentListAdapter;
import com.framework.core.utils.DeviceUtils;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.Map;

public class JoinAdapter extends ParentListAdapter {

	public JoinAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	View.OnClickListener merInfoListener = new View.OnClickListener() {
		public void onClick(View v) {
			Map<String, Object> content = (Map<String, Object>) v.getTag();
			String merName = (String) content.get("merName");
			String url = (String) content.get("url");
			uiHelper.accessNextPage(WebActivity.class, merName, url, false);
		}
	};

	View.OnClickListener joinListener = new View.OnClickListener() {
		public void onClick(View v) {
			DeviceUtils.dialTo(mContext, Constants.servicePhone);
		}
	};

	/**
	 * The preview list holds only the tapped picture's url, read from the tag set in
	 * inflateItemView.
	 */
	View.OnClickListener imagePreviewListener = new View.OnClickListener() {
		public void onClick(View v) {
			String url = (String) v.getTag();
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(url);
			// 预览图片
			uiHelper.previewImage(urls, 0);
		}
	};

	@Override
	protected View inflateItemView(int position, View view, Map<String, Object> content) {
		// A recycled row is reused, so every visibility and image below is set again on each call.
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_join, null);
		}
		view.findViewById(R.id.btn1).setOnClickListener(merInfoListener);
		view.findViewById(R.id.btn1).setTag(content);
		view.findViewById(R.id.btn2).setOnClickListener(joinListener);
		uiHelper.bindText(view, R.id.merName, uiHelper.obtainStringValue(content, "merName"));
		uiHelper.bindText(view, R.id.merInfo, uiHelper.obtainStringValue(content, "merInfo"));
		// The nine slots are kept in display order so slot i shows picture i.
		ArrayList<View> picViews = new ArrayList<View>();
		picViews.add(view.findViewById(R.id.pic1));
		picViews.add(view.findViewById(R.id.pic2));
		picViews.add(view.findViewById(R.id.pic3));
		picViews.add(view.findViewById(R.id.pic4));
		picViews.add(view.findViewById(R.id.pic5));
		picViews.add(view.findViewById(R.id.pic6));
		picViews.add(view.findViewById(R.id.pic7));
		picViews.add(view.findViewById(R.id.pic8));
		picViews.add(view.findViewById(R.id.pic9));
		view.findViewById(R.id.pic1).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic2).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic3).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic4).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic5).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic6).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic7).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic8).setOnClickListener(imagePreviewListener);
		view.findViewById(R.id.pic9).setOnClickListener(imagePreviewListener);
		ArrayList<Map<String, Object>> piclist = (ArrayList<Map<String, Object>>) content.get("piclist");
		if (piclist != null && !piclist.isEmpty()) {
			// Areas open in steps of three pictures: 1–3 show the first area, 4–6 the first two, 7
			// or more all three; e.g. 5 pictures show two areas, with slots 0–4 visible and 5–8
			// invisible.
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
				// Unused slots are made INVISIBLE rather than GONE so they keep their place in an
				// open area; an invisible slot gets no taps.
				picViews.get(i).setVisibility(i < piclist.size() ? View.VISIBLE : View.INVISIBLE);
			}
			// 最多显示picViews个数的图片
			for (int i = 0; i < piclist.size() && i < picViews.size(); i++) {
				// Pictures beyond the ninth are ignored.
				String picurl = (String) piclist.get(i).get("picurl");
				uiHelper.displayImage((ImageView) picViews.get(i), picurl);
				// The url tag is what imagePreviewListener reads on a tap.
				picViews.get(i).setTag(picurl);
			}
		} else {
			// A missing or empty piclist hides all three areas.
			view.findViewById(R.id.picArea1).setVisibility(View.GONE);
			view.findViewById(R.id.picArea2).setVisibility(View.GONE);
			view.findViewById(R.id.picArea3).setVisibility(View.GONE);
		}
		return view;
	}

}
