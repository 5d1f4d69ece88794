/*
 * Draws the product list with one sub-row per spec, each showing prices, a cart count and
 * plus/minus buttons, plus a favourite toggle for the product. Shared listeners find the product
 * and spec maps through view tags, change the count or favourite flag in those maps at once and
 * post a request via uiHelper. setupResponse stores the cart key from an add reply in curSpec's
 * spec and redraws, so the maps hold all state. The adapter-wide tradeType, set through
 * setTradeType, is sent with every post and picks the price style of every row.
 */
package com.zenrotix.ebusiness.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.frame.parent.ParentListAdapter;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品列表
 */
public class GoodsAdapter extends ParentListAdapter {
	/**
	 * Defaults to "0"; unlike the per-item tradeType that drives the badge, this one value applies
	 * to every row's prices and every post.
	 */
	private String tradeType = "0";

	public GoodsAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	/**
	 * Rows already on screen keep their old price style until the list is next redrawn.
	 */
	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	View.OnClickListener minusClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			View parent = (View) v.getTag(R.id.view_tag1);
			@SuppressWarnings("unchecked")
			Map<String, Object> content = (Map<String, Object>) v.getTag(R.id.view_tag2);
			@SuppressWarnings("unchecked")
			Map<String, Object> spec = (Map<String, Object>) v.getTag(R.id.view_tag3);
			// Clearing curSpec means a 10303 reply still pending when this click happens updates
			// no spec.
			curSpec = null;
			String carNum = (String) spec.get("carNum");
			String pkShopCar = (String) spec.get("pkShopCar");
			// Runs only for a non-empty count and a pkShopCar that is not "0"; at a zero count the
			// minus button is hidden when the row is drawn.
			if (!TextUtils.isEmpty(carNum) && !"0".equals(pkShopCar)) {
				int c = Integer.valueOf(carNum);
				c--;
				spec.put("carNum", c + "");
				uiHelper.doPost(NetUtils.obtainTXN10305Params(pkShopCar, c + ""), true);
			}
		}
	};
	private Map<String, Object> curSpec = null;
	/**
	 * Empty counts read as "0", so a first click stores "1"; the spec is remembered in curSpec
	 * before TXN10303 is posted with quantity "1" and the adapter's tradeType.
	 */
	View.OnClickListener addClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			View parent = (View) v.getTag(R.id.view_tag1);
			Map<String, Object> content = (Map<String, Object>) v.getTag(R.id.view_tag2);
			curSpec = (Map<String, Object>) v.getTag(R.id.view_tag3);
			String carNum = (String) curSpec.get("carNum");
			if (TextUtils.isEmpty(carNum)) {
				carNum = "0";
			}
			int c = Integer.valueOf(carNum);
			c++;
			curSpec.put("carNum", c + "");
			uiHelper.doPost(NetUtils.obtainTXN10303Params(uiHelper.obtainStringValue(content, "productId"),
					uiHelper.obtainStringValue(curSpec, "pkProductDet"), uiHelper.obtainStringValue(curSpec,
							"unit"), uiHelper.obtainStringValue(curSpec, "price"), "1", tradeType), true);
		}
	};

	/**
	 * isFavorites "1" posts "1" and becomes "0", anything else posts "0" and becomes "1"; the
	 * label text only changes once setupResponse redraws the list.
	 */
	View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Map<String, Object> content = (Map<String, Object>) v.getTag();
			String productId = (String) content.get("productId");
			String isFavorites = (String) content.get("isFavorites");
			// 取消添加收藏
			if ("1".equals(isFavorites)) {
				uiHelper.doPost(NetUtils.obtainTXN10517Params(productId, null, "1", tradeType), true);
				content.put("isFavorites", "0");
			} else {
				uiHelper.doPost(NetUtils.obtainTXN10517Params(productId, null, "0", tradeType), true);
				content.put("isFavorites", "1");
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected View inflateItemView(int position, View view, Map<String, Object> content) {
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_goods, null);
		}
		// 图片
		uiHelper.displayImage((ImageView) view.findViewById(R.id.img), uiHelper.obtainStringValue(content, "logoPic"));
		uiHelper.bindText(view, R.id.name, uiHelper.obtainStringValue(content, "productName"));
		uiHelper.bindText(view, R.id.yuexiao, "月销：" + uiHelper.obtainStringValue(content, "salesVolume"));
		uiHelper.bindText(view, R.id.huodong, uiHelper.obtainStringValue(content, "activeName"));
		String isFavorites = uiHelper.obtainStringValue(content, "isFavorites");
		if ("1".equals(isFavorites)) {
			((TextView) view.findViewById(R.id.favorite)).setText("已收藏");
		} else {
			((TextView) view.findViewById(R.id.favorite)).setText("添加收藏");
		}
		if ("1".equals(content.get("tradeType"))) {
			view.findViewById(R.id.tag).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.tag).setVisibility(View.GONE);
		}
		ViewGroup vg = (ViewGroup) view.findViewById(R.id.guigeArea);
		// Recycled rows keep their old sub-rows, so these are removed before the current product's
		// specs are added.
		vg.removeAllViews();
		ArrayList<Map<String, Object>> speclist = (ArrayList<Map<String, Object>>) content.get("speclist");
		for (Map<String, Object> spec : speclist) {
			View guige = mInflater.inflate(R.layout.view_guige, null);
			uiHelper.bindText(guige, R.id.guige, uiHelper.obtainStringValue(spec, "specName"));
			uiHelper.bindText(guige, R.id.price, "￥" + uiHelper.obtainStringValue(spec, "price"));

			// 团购价格
			if (tradeType.equals("1")) {
				((TextView) guige.findViewById(R.id.price)).getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				// When the adapter-wide tradeType is "1", every spec's normal price is struck
				// through and its trade_price shown.
				guige.findViewById(R.id.trade_price).setVisibility(View.VISIBLE);
				uiHelper.bindText(guige, R.id.trade_price,
						"￥" + uiHelper.obtainStringValue(spec, "trade_price"));
			} else {
				((TextView) guige.findViewById(R.id.price)).getPaint().setFlags(0);// 取消设置的的划线
				guige.findViewById(R.id.trade_price).setVisibility(View.GONE);
			}

			// Keyed tags carry the sub-row, product map and spec map so the shared listeners know
			// which spec to change.
			guige.findViewById(R.id.minus).setOnClickListener(minusClickListener);
			guige.findViewById(R.id.minus).setTag(guige);
			guige.findViewById(R.id.minus).setTag(R.id.view_tag1, guige);
			guige.findViewById(R.id.minus).setTag(R.id.view_tag2, content);
			guige.findViewById(R.id.minus).setTag(R.id.view_tag3, spec);

			guige.findViewById(R.id.add).setOnClickListener(addClickListener);
			guige.findViewById(R.id.add).setTag(guige);
			guige.findViewById(R.id.add).setTag(R.id.view_tag1, guige);
			guige.findViewById(R.id.add).setTag(R.id.view_tag2, content);
			guige.findViewById(R.id.add).setTag(R.id.view_tag3, spec);

			String carNum = (String) spec.get("carNum");
			// A count that is empty or "0" hides both the count field and the minus button;
			// INVISIBLE keeps their space in the layout.
			if (TextUtils.isEmpty(carNum) || "0".equals(carNum)) {
				((EditText) guige.findViewById(R.id.count)).setText("0");
				guige.findViewById(R.id.count).setVisibility(View.INVISIBLE);
				guige.findViewById(R.id.minus).setVisibility(View.INVISIBLE);
			} else {
				((EditText) guige.findViewById(R.id.count)).setText(carNum);
				guige.findViewById(R.id.count).setVisibility(View.VISIBLE);
				guige.findViewById(R.id.minus).setVisibility(View.VISIBLE);
			}
			vg.addView(guige);
		}
		view.findViewById(R.id.favorite).setOnClickListener(favoriteClickListener);
		view.findViewById(R.id.favorite).setTag(content);
		return view;
	}

	/**
	 * The pkShopCar of an add reply (10303) goes only to the spec of the last add click. Every reply
	 * then redraws the list so the updated counts appear.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
		String pkShopCar = (String) data.get("pkShopCar");
		// 获取到指定规格的pkShopCar
		if (curSpec != null && 10303 == requestId) {
			// Only an add reply carries the pkShopCar that the minus button later needs for
			// TXN10305.
			curSpec.put("pkShopCar", pkShopCar);
		}
		// 更新列表
		notifyDataSetChanged();
		logger.e(data);
	}
}
