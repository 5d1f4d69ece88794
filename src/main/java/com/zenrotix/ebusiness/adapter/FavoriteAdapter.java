/*
 * Draws the favourites list: each product row holds one sub-row per "speclist" entry with price,
 * cart count and plus/minus buttons, plus a favourite toggle. The buttons share adapter-wide
 * listeners that reach the row, product map and spec map through view tags set while drawing.
 * Clicks change the count or favourite flag in those maps at once and post a request through
 * uiHelper. setupResponse then stores the cart key from an add reply in the spec held by curSpec
 * and redraws, so the maps are the state kept between redraws.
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
 * 我的收藏
 */
public class FavoriteAdapter extends ParentListAdapter {

	public FavoriteAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	/**
	 * Lowers this spec's cached count by one and posts the new total with TXN10305. It runs only
	 * when a count above "0" exists and pkShopCar is not "0"; e.g. carNum "3" becomes "2".
	 */
	View.OnClickListener minusClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			View parent = (View) v.getTag(R.id.view_tag1);
			@SuppressWarnings("unchecked")
			Map<String, Object> content = (Map<String, Object>) v.getTag(R.id.view_tag2);
			@SuppressWarnings("unchecked")
			Map<String, Object> spec = (Map<String, Object>) v.getTag(R.id.view_tag3);
			String carNum = (String) spec.get("carNum");
			String pkShopCar = (String) spec.get("pkShopCar");
			if (!TextUtils.isEmpty(carNum) && !"0".equals(carNum) && !"0".equals(pkShopCar)) {
				// A carNum that is not a plain integer makes Integer.valueOf throw here.
				int c = Integer.valueOf(carNum);
				c--;
				spec.put("carNum", c + "");
				uiHelper.doPost(NetUtils.obtainTXN10305Params(pkShopCar, c + ""), true);
			}
		}
	};

	/**
	 * Spec of the latest add click, read by setupResponse; if two adds happen before a reply
	 * returns, each reply goes to the spec clicked last.
	 */
	private Map<String, Object> curSpec = null;

	/**
	 * Empty counts read as "0", so a first click stores "1" and "2" becomes "3"; the post is
	 * TXN10303 with the spec's pkProductDet, unit and price, a quantity of "1" and the product's
	 * own tradeType.
	 */
	View.OnClickListener addClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			View parent = (View) v.getTag(R.id.view_tag1);
			Map<String, Object> content = (Map<String, Object>) v.getTag(R.id.view_tag2);
			Map<String, Object> spec = (Map<String, Object>) v.getTag(R.id.view_tag3);
			curSpec = spec;
			String carNum = (String) spec.get("carNum");
			if (TextUtils.isEmpty(carNum)) {
				carNum = "0";
			}
			int c = Integer.valueOf(carNum);
			c++;
			spec.put("carNum", c + "");
			uiHelper.doPost(
					NetUtils.obtainTXN10303Params(uiHelper.obtainStringValue(content, "productId"),
							uiHelper.obtainStringValue(spec, "pkProductDet"), uiHelper.obtainStringValue(
									spec, "unit"), uiHelper.obtainStringValue(spec, "price"), "1",
							(String) content.get("tradeType")), true);
		}
	};

	/**
	 * isFavorites "1" posts TXN10517 with "1" and becomes "0"; any other value, or none, posts "0"
	 * and becomes "1". The flag flips locally right after posting, not on the reply.
	 */
	View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Map<String, Object> content = (Map<String, Object>) v.getTag();
			String productId = (String) content.get("productId");
			String isFavorites = (String) content.get("isFavorites");
			String tradeType = (String) content.get("tradeType");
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
			view = mInflater.inflate(R.layout.adapter_favorite, null);
		}
		// 图片
		uiHelper.displayImage((ImageView) view.findViewById(R.id.img), uiHelper.obtainStringValue(content, "logoPic"));
		uiHelper.bindText(view, R.id.name, uiHelper.obtainStringValue(content, "productName"));
		uiHelper.bindText(view, R.id.yuexiao, "月销：" + uiHelper.obtainStringValue(content, "salesVolume"));
		uiHelper.bindText(view, R.id.huodong, uiHelper.obtainStringValue(content, "activeName"));

		if ("1".equals(content.get("tradeType"))) {
			view.findViewById(R.id.tag).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.tag).setVisibility(View.GONE);
		}
		ViewGroup vg = (ViewGroup) view.findViewById(R.id.guigeArea);
		// Recycled rows keep their old sub-rows, so these are removed first or the previous
		// product's specs would stay above the new ones.
		vg.removeAllViews();
		// A product without "speclist" throws NullPointerException at the loop; an empty list
		// leaves the area blank.
		ArrayList<Map<String, Object>> speclist = (ArrayList<Map<String, Object>>) content.get("speclist");
		for (Map<String, Object> spec : speclist) {
			View guige = mInflater.inflate(R.layout.view_guige, null);
			uiHelper.bindText(guige, R.id.guige, uiHelper.obtainStringValue(spec, "specName"));
			uiHelper.bindText(guige, R.id.price, "￥" + uiHelper.obtainStringValue(spec, "price"));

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

			// An empty count shows "0"; here the count field and minus button stay visible at
			// zero.
			String carNum = (String) spec.get("carNum");
			if (TextUtils.isEmpty(carNum)) {
				((EditText) guige.findViewById(R.id.count)).setText("0");
			} else {
				((EditText) guige.findViewById(R.id.count)).setText(carNum);
			}

			// 团购价格
			if (content.get("tradeType").equals("1")) {
				((TextView) guige.findViewById(R.id.price)).getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				// A tradeType "1" product strikes through the normal price and shows the spec's
				// trade_price.
				guige.findViewById(R.id.trade_price).setVisibility(View.VISIBLE);
				uiHelper.bindText(guige, R.id.trade_price,
						"￥" + uiHelper.obtainStringValue(spec, "trade_price"));
			} else {
				((TextView) guige.findViewById(R.id.price)).getPaint().setFlags(0);// 取消设置的的划线
				// setFlags(0) clears every paint flag, anti-aliasing included, not only the
				// strike-through.
				guige.findViewById(R.id.trade_price).setVisibility(View.GONE);
			}

			vg.addView(guige);
		}
		view.findViewById(R.id.favorite).setOnClickListener(favoriteClickListener);
		view.findViewById(R.id.favorite).setTag(content);
		return view;
	}

	/**
	 * The pkShopCar of an add reply (10303) goes to the spec of the last add click. Any reply
	 * redraws the list, so counts already changed in the spec maps show up.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
		// 获取到指定规格的pkShopCar
		if (curSpec != null && 10303 == requestId) {
			// This pkShopCar is what a later minus click needs before it will post TXN10305.
			curSpec.put("pkShopCar", data.get("pkShopCar"));
		}
		// 更新列表
		notifyDataSetChanged();
		logger.e(data);
	}

}
