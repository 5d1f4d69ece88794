/*
 * Shows a full-screen popup listing four sort options and reports the user's choice to a
 * PWChannel.OnSelectItemInterface. After construction with a Context, init inflates the layout,
 * builds one map per option from nameArray and codeArray paired by index, and wires up the list.
 * It also adds a touch listener that closes the popup on touches outside lin_content. A pick
 * stores its position in parentSelect, which init uses to pre-check that row the next time it
 * runs, and every dismissal calls onNoSelectItem.
 */
package com.zenrotix.ebusiness.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.adapter.SortAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：排序服务
 */
public class PWSortEx extends PopupWindow{
	
	SortAdapter mSortAdapter;
	
	private View parentView;
	private Context mContext;
	
	/**
	 * Index i of nameArray goes with index i of codeArray, so the two arrays must keep the same
	 * length and order; the codes do not follow list order, e.g. position 2 sends code "3".
	 */
	String[] nameArray = {"智能排序", "销量最高", "价格最高", "价格最低"};
	String[] codeArray = {"0", "1", "3", "2"};
	
	private int parentSelect = 0;
	
	public PWSortEx(Context _context){
		this.mContext = _context;
		
		// 设置PopupWindow的宽
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		// 设置PopupWindow的高
		this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.popup_anim_top);
	}

	/**
	 * Unlike the Context constructor, this and the next constructor leave mContext unset, and init
	 * and setPopupWindowId read it.
	 */
	public PWSortEx(View contentView) {
		super(contentView);
	}
	
	public PWSortEx(View contentView, int width, int height) {
		super(contentView, width, height);
	}
	
	/**
	 * 功能：获取默认选中项目的值
	 */
	public int getParentSelect() {
		return parentSelect;
	}
	
	/**
	 * 功能：设置默认选中项目的值
	 */
	public void setParentSelect(int parentSelect) {
		this.parentSelect = parentSelect;
	}
		
	public View getParentView() {
		return parentView;
	}
	
	/**
	 * 功能：初始化popupwindow
	 */
	public void setPopupWindowId(int id) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		parentView = inflater.inflate(id, null);
		// 设置PopupWindow的View
		this.setContentView(parentView);
	}
	
	/**
	 * 功能：初始化控件
	 */
	public void init() {
		this.setPopupWindowId(R.layout.view_pw_sort);
		
		//设置列表一数据
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < nameArray.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", nameArray[i]);
			map.put("code", codeArray[i]);
			
			list.add(map);
		}
		
		mSortAdapter = new SortAdapter(mContext, list);
		
		ListView listView1 = (ListView) parentView.findViewById(R.id.list1);
		final LinearLayout lin = (LinearLayout) parentView.findViewById(R.id.lin_content);
		
		parentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Rect r = new Rect();
				int[] location = new int[2];
				// getHitRect gives lin's bounds in its parent's coordinates, and these are
				// compared with the touch point relative to parentView, so the test matches the
				// screen area only while lin sits directly in parentView.
				lin.getHitRect(r);
				lin.getLocationOnScreen(location);
				
				//判断是否在中间的区域
				if (!r.contains((int)event.getX(), (int)event.getY())) {
					dismiss();
				}
				
				return false;
			}
		});
		
		//设置ListView样式
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView1.setAdapter(mSortAdapter);
		// Checks the row saved in parentSelect, which setParentSelect or an earlier pick sets
		// before init runs; with the default 0 the first option is checked.
		listView1.setItemChecked(parentSelect, true);	//设置默认选择项目
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// dismiss runs before the position is stored and reported, so the listener gets
				// onNoSelectItem first and onSelectItem right after; the first argument is always
				// 0.
				dismiss();
				parentSelect = position;
				
				if (mSelectItemInterface != null) {
					mSelectItemInterface.onSelectItem(0, position, codeArray[position], nameArray[position]);
				}
			}
		});
	}

	private PWChannel.OnSelectItemInterface mSelectItemInterface;

	public void setmSelectItemInterface(PWChannel.OnSelectItemInterface mSelectItemInterface) {
		this.mSelectItemInterface = mSelectItemInterface;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
		if (mSelectItemInterface != null) {
			mSelectItemInterface.onNoSelectItem();
		}
	}
}
