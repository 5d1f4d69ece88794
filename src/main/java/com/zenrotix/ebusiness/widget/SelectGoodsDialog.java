/*
 * Shows one product from the mData map with a button per spec in speclist and a quantity field,
 * and sends the chosen spec and quantity to a Handler. The constructor fills the views through
 * setupData. Checking a spec button stores its map in selectSpec and shows its image, stock and
 * price, while the add and minus buttons and the text watcher keep count at 1 or above. On
 * confirm, a map built from mData, selectSpec and count goes to the handler as a Message with what
 * 0, and the dialog closes.
 */
package com.zenrotix.ebusiness.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.frame.parent.UIHelper;
import com.taltalor.checkbutton.CheckButton;
import com.taltalor.checkbutton.OnCheckedChangeListener;
import com.taltalor.flowlayout.FlowLayout;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectGoodsDialog extends Dialog implements View.OnClickListener, TextWatcher {
	private Context mContext;
	private Handler handler;
	private Map<String, Object> mData;
	private Map<String, Object> selectSpec;
	/**
	 * Mirrors the number in the count field; add and minus change it and write it back to the
	 * field.
	 */
	private int count = 1;
	/**
	 * 存放type按钮
	 */
	private ArrayList<CheckButton> specViewList = new ArrayList<CheckButton>();
	private UIHelper uiHelper;

	/**
	 * 构造函数，第四个参数为：标示订货模式还是批发模式
	 */
	public SelectGoodsDialog(Context context, Map<String, Object> data,Handler _handler, boolean isPf) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_Push);
		setContentView(R.layout.dialog_select_goods);
		findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.dismiss).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.minus).setOnClickListener(this);
		((EditText) findViewById(R.id.count)).addTextChangedListener(this);

		this.handler = _handler;
		this.mContext = context;
		this.mData = data;
		uiHelper = new UIHelper(mContext, null);

		// Only reveals tradeCount when isPf is true; setupData fills its text either way.
		if (isPf) {
			findViewById(R.id.tradeCount).setVisibility(View.VISIBLE);
		} 
		
		setupData();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String num = s.toString();
		// Empty or zero input shows a message and resets the field to "1"; that setText runs this
		// method again with "1", which sets count to 1.
		if (!TextUtils.isEmpty(num) && Integer.valueOf(num) != 0) {
			this.count = Integer.valueOf(num);
		} else {
			uiHelper.showMsg("最小为数量为1");
			((EditText) findViewById(R.id.count)).setText("1");
		}
	}

	OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CheckButton buttonView, boolean isChecked) {
			if (isChecked) {
				selectSpec = (Map<String, Object>) buttonView.getTag();
				// The buttons are made mutually exclusive here by hand: each button other than the
				// one just checked is unchecked and recolored, while the checked one takes white
				// text and puts its spec's image, stock and price on screen.
				for (CheckButton specView : specViewList) {	//更换选中样式
					if (specView != buttonView) {
						specView.setChecked(false);
						specView.setTextColor(Color.parseColor("#30d395"));
					} else {
						uiHelper.displayImage((ImageView) findViewById(R.id.img), (String) selectSpec.get("logoPic"));
						((TextView) findViewById(R.id.kucun)).setText("库存：" + (String) selectSpec.get("storeNum"));
						((TextView) findViewById(R.id.price)).setText("￥" + (String) selectSpec.get("price"));
						specView.setTextColor(Color.parseColor("#ffffff"));
					}
				}
			}
		}
	};

	/**
	 * 点击事件 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn: //点击确认按钮
				String num = ((EditText) findViewById(R.id.count)).getText().toString();
				if (!TextUtils.isEmpty(num) && Integer.valueOf(num) != 0) {

					this.count = Integer.valueOf(num);
					Map<String, Object> content = new HashMap<>();
					content.put("productId", mData.get("productId"));
					// selectSpec is set only by checkedChangeListener, so this needs a spec button
					// to have been checked.
					content.put("specId", selectSpec.get("pkProductDet"));
					content.put("unit", selectSpec.get("unit"));
					content.put("price", selectSpec.get("price"));
					
					content.put("count", count + ""); //设置选中的数量
					// Delivers content as the message's obj, with what 0, to the handler passed to
					// the constructor.
					Message.obtain(handler, 0, content).sendToTarget();
					dismiss();
				} else {
					uiHelper.showMsg("最小为数量为1");
				}

				break;

			case R.id.minus:
				// Keeps count at 1 or more; the setText below then triggers afterTextChanged,
				// which reads the same value back.
				if (count > 1) {
					count--;
				}
				((EditText) findViewById(R.id.count)).setText(count + "");
				break;

			case R.id.add:
				count++;
				((EditText) findViewById(R.id.count)).setText(count + "");
				break;

			case R.id.dismiss:
				dismiss();
				break;

			default:
				break;
		}
	}

	/**
	 * 设置界面
	 */
	private void setupData() {
		FlowLayout flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
		uiHelper.displayImage((ImageView) findViewById(R.id.img), (String) this.mData.get("logoPic"));
		((TextView) findViewById(R.id.name)).setText((String) this.mData.get("productName"));
		((TextView) findViewById(R.id.kucun)).setText("库存：" + (String) this.mData.get("storeNum"));
		((TextView) findViewById(R.id.price)).setText("￥" + (String) this.mData.get("price"));
		String trade_count = (String) mData.get("trade_count");
		((TextView) findViewById(R.id.tradeCount)).setText("起批数量：" + trade_count);
		
		//添加规格按钮
		ArrayList<Map<String, Object>> speclist = (ArrayList<Map<String, Object>>) this.mData.get("speclist");
		for (Map<String, Object> spec : speclist) {
			CheckButton btn = new CheckButton(this.mContext);
			btn.setHeight(dp2px(18));
			btn.setTextSize(14);
			btn.setTextColor(Color.parseColor("#6f6a5c"));
			btn.setBackgroundResource(R.drawable.bg_checkable);
			String specName = (String) spec.get("specName");
			btn.setText(specName);
			btn.setTag(spec);
			btn.setOnCheckedChangeWidgetListener(this.checkedChangeListener);
			flowLayout.addView(btn);
			specViewList.add(btn);
		}
		// Starts with the first spec checked; speclist must have at least one entry for get(0).
		specViewList.get(0).setChecked(true);
	}
	
	//像素转化
	public int dp2px(int dpValue) {
		// Scales by display density and truncates, e.g. 18 dp gives 36 px at density 2.0 and 27 px
		// at density 1.5.
		return (int) (dpValue * mContext.getResources().getDisplayMetrics().density);
	}
}
