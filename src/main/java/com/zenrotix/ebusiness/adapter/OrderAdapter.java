/*
 * Draws each order row with its picture, name, count, total price, status text, submit date and a
 * badge for tradeType "1". One button opens OrderDetailActivity for the row's orderId, read from
 * the tag set during drawing, and the other dials the service number.
 */
package com.zenrotix.ebusiness.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.common.frame.Constants;
import com.common.frame.parent.ParentListAdapter;
import com.framework.core.utils.DeviceUtils;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.OrderDetailActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 订单列表
 */
public class OrderAdapter extends ParentListAdapter {

	// 0：未支付 1：待发货，2：已发货，3：已完成，4：已过期，5:订单处理中
	String[] statusArr = new String[] { "未支付", "待发货", "已发货", "已完成", "已过期", "订单处理中" };

	public OrderAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	View.OnClickListener orderInfoListener = new View.OnClickListener() {
		public void onClick(View v) {
			Map<String, Object> content = (Map<String, Object>) v.getTag();
			String orderId = (String) content.get("orderId");
			uiHelper.accessNextPage(OrderDetailActivity.class, orderId, false);
		}
	};

	View.OnClickListener callServiceListener = new View.OnClickListener() {
		public void onClick(View v) {
			DeviceUtils.dialTo(mContext, Constants.servicePhone);
		}
	};

	@Override
	protected View inflateItemView(int position, View view, Map<String, Object> content) {
		// A recycled row is reused, so every text and visibility below is set again on each call.
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_order, null);
		}
		view.findViewById(R.id.btn1).setOnClickListener(orderInfoListener);
		view.findViewById(R.id.btn1).setTag(content);
		view.findViewById(R.id.btn2).setOnClickListener(callServiceListener);
		// 图片
		uiHelper.displayImage((ImageView) view.findViewById(R.id.pic), uiHelper.obtainStringValue(content, "logoPic"));
		uiHelper.bindText(view, R.id.name, uiHelper.obtainStringValue(content, "productName"));
		uiHelper.bindText(view, R.id.count, "数量：" + uiHelper.obtainStringValue(content, "count"));
		uiHelper.bindText(view, R.id.price, "￥" + uiHelper.obtainStringValue(content, "totalPrice"));

		String status = (String) content.get("status");
		// status is an index into statusArr: "2" shows "已发货"; a non-numeric or missing status
		// throws NumberFormatException, and a value outside 0–5 throws
		// ArrayIndexOutOfBoundsException.
		uiHelper.bindText(view, R.id.status, statusArr[Integer.valueOf(status)]);
		uiHelper.bindText(view, R.id.time, "下单时间：" + uiHelper.obtainStringValue(content, "submitDate"));

		// The badge appears only when tradeType is exactly "1"; any other value, or none, hides
		// it.
		if ("1".equals(content.get("tradeType"))) {
			view.findViewById(R.id.tag).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.tag).setVisibility(View.GONE);
		}
		return view;
	}
}
