/*
 * Lets the user pick a province, city and area from three linked wheels and returns their names
 * and codes from a nested dataList. Callers set dataList with setDataList, build the wheels with
 * init, and may set mDefaultSelect before calling initDefaultSelected. Changing the first wheel
 * rebuilds the second wheel's adapter, and changing the second rebuilds the third's. Pressing
 * btn_ok turns the current wheel indices into a code map through getCode, hands it to
 * SelectValueInterfaceTime and closes the dialog.
 */
package com.zenrotix.ebusiness.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.taltalor.pickerview.ArrayWheelAdapter;
import com.taltalor.pickerview.OnWheelChangedListener;
import com.taltalor.pickerview.WheelView;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Three linked wheels: mProvinceWheel shows entries of dataList, mCityWheel shows that entry's
 * "list", and mAreaWheel shows the chosen child's "list". Every level is a map with "name" and
 * "value".
 */
public class SelectAreaDialog extends Dialog implements View.OnClickListener {

	private WheelView mProvinceWheel;// 省
	private WheelView mCityWheel;// 市
	private WheelView mAreaWheel;

	private ArrayWheelAdapter provinceAdapter;
	private ArrayWheelAdapter cityAdapter;
	private ArrayWheelAdapter areaAdapter;

	/**
	 * Expected in the "province : city" form that getText returns; an empty string makes
	 * initDefaultSelected do nothing.
	 */
	private String mDefaultSelect = "";// 默认选中项

	private Context mContext;
	private TextView mCityValue;

	private List<Map<String, Object>> retuList;

	private SelectValueInterfaceTime mSelectValueInterface;

	private ArrayList<Map<String, Object>> dataList;

	ArrayList<String[]> arrList;

	public SelectAreaDialog(Context context) {
		super(context);
		mContext = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_area_select);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setWindowAnimations(R.style.Theme_Dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		findViewById(R.id.btn_ok).setOnClickListener(this);

	}

	/**
	 * Position i of provinceArray must match dataList.get(i), because the first wheel's index is used
	 * directly as the dataList index. setDataList must be called before any wheel moves.
	 */
	public void init(String[] provinceArray, String[] cityArray) {
		provinceAdapter = new ArrayWheelAdapter<String>(provinceArray, provinceArray.length);
		mProvinceWheel = (WheelView) findViewById(R.id.w_hour);
		mCityWheel = (WheelView) findViewById(R.id.w_minute);
		mAreaWheel = (WheelView) findViewById(R.id.area);
		mProvinceWheel.setAdapter(provinceAdapter);

		// 滑动省时添加对市的监听
		mProvinceWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// cityAdapter and areaAdapter only exist after these listeners have run. getText
				// and initDefaultSelected read cityAdapter.
				cityAdapter = new ArrayWheelAdapter<String>(
						getCityArr(newValue), getCityArr(newValue).length);
				mCityWheel.setAdapter(cityAdapter);

			}
		});

		// 滑动市时添加对区的监听
		mCityWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				areaAdapter = new ArrayWheelAdapter<String>(
						getAreaArr(newValue), getAreaArr(newValue).length);
				mAreaWheel.setAdapter(areaAdapter);

			}
		});
	}

	private static int dev = 7;

	private String[] getCityArr(int index) {
		// Records the province so that getAreaArr, which takes only a city index, reads the cities
		// of the province last passed here.
		provinceIndex = index;
		
	ArrayList<Map<String, Object>> arr = (ArrayList<Map<String, Object>>) dataList.get(index).get("list");
	String cityArray[] = new String[arr.size()];
		
		for (int i = 0; i < arr.size(); i++) {
			cityArray[i]=(String) arr.get(i).get("name");
		}
		return cityArray;
	}

	private int provinceIndex;
	private String[] getAreaArr(int index) {
		// Reads dataList[provinceIndex]["list"][index]["list"] and takes "name" from each element.
		ArrayList areaList = (ArrayList) ((Map) ((ArrayList) dataList.get(provinceIndex).get("list")).get(index)).get("list");
		String areaArray[] = new String [areaList.size()];
		for (int i = 0; i< areaList.size(); i++){
			areaArray[i]=(String)  ((Map)areaList.get(i)).get("name");
		}
		return areaArray;
	}

	/**
	 * 功能：根据默认值获取所在
	 */
	public void initDefaultSelected() {
		// Example: "A : B" splits on the colon into "A " and " B", and trim turns these into the
		// names matched against each wheel's items. The area wheel is not restored, and
		// cityAdapter must already exist when the second loop runs.
		if (!mDefaultSelect.equals("")) {

			// 滑动到当前选择的日期
			for (int i = 0; i < provinceAdapter.getItemsCount(); i++) {
				if (provinceAdapter.getItem(i).equals(
						mDefaultSelect.split(":")[0].trim())) {
					mProvinceWheel.setCurrentItem(i);
				}
			}

			for (int i = 0; i < cityAdapter.getItemsCount(); i++) {
				if (cityAdapter.getItem(i).equals(
						mDefaultSelect.split(":")[1].trim())) {
					mCityWheel.setCurrentItem(i);
				}
			}
		
		}
	}

	public String getmDefaultSelect() {
		return mDefaultSelect;
	}

	public void setmDefaultSelect(String mDefaultSelect) {
		this.mDefaultSelect = mDefaultSelect;
	}

	/**
	 * Returns the adapter texts of the first two wheels only; the area is not included.
	 */
	public String getText() {
		String province = (String) provinceAdapter.getItem(mProvinceWheel
				.getCurrentItem());
		String city = (String) cityAdapter.getItem(mCityWheel
				.getCurrentItem());
		return province + " : " + city;

	}

	/**
	 * Unlike getText, this looks names and codes up in dataList through the wheel indices, so the
	 * wheel contents must still match dataList. The result is a one-element list holding a single
	 * map with province, city and area names and codes.
	 */
	public List<Map<String, Object>> getCode() {
		List <Map<String, Object>> list =new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		int pIndex=mProvinceWheel.getCurrentItem();
		int cIndex=mCityWheel.getCurrentItem();
		int aIndex=mAreaWheel.getCurrentItem();
		
		map.put("provinceCode", (String)dataList.get(pIndex).get("value"));
		map.put("provinceName", (String)dataList.get(pIndex).get("name"));

		List<Map<String, Object>> cityList = (List<Map<String, Object>>) dataList
				.get(pIndex).get("list");
		// A province without cities yields empty strings for all city and area fields; a city
		// without areas yields empty area fields only.
		if (!cityList.isEmpty()) {
			map.put("cityCode", cityList.get(cIndex).get("value"));
			map.put("cityName", cityList.get(cIndex).get("name"));

			List<Map<String, Object>> areaList = (List<Map<String, Object>>) ((List<Map<String, Object>>) dataList
					.get(pIndex).get("list")).get(cIndex).get("list");
			if (!areaList.isEmpty()) {
				map.put("areaName", areaList.get(aIndex).get("name"));
				map.put("areaCode", areaList.get(aIndex).get("value"));
			}else{
				map.put("areaName", "");
				map.put("areaCode", "");
			}
		} else {
			map.put("cityCode", "");
			map.put("cityName", "");
			map.put("areaName", "");
			map.put("areaCode", "");
		}
		list.add(map);
		return list;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The result is kept in retuList and passed to the listener before the dialog is
			// dismissed; with no listener set, the click only closes the dialog.
			retuList = getCode();
			if (mSelectValueInterface != null) {
				mSelectValueInterface.selectAreaType(retuList);
			}
			dismiss();
			break;
		}
	}

	public void setiSelectValue(SelectValueInterfaceTime _iv) {
		this.mSelectValueInterface = _iv;

	}

	public interface SelectValueInterfaceTime {
		public void selectAreaType(List<Map<String, Object>> retuList2);
	}

	/**
	 * The list is kept by reference, so later changes to it show through getCityArr, getAreaArr
	 * and getCode.
	 */
	public void setDataList(ArrayList<Map<String, Object>> data) {
		this.dataList = data;

	}

	@Override
	public void show() {

		// Selects the province at index 1 right after showing, which needs init to have assigned
		// mProvinceWheel.
		super.show();
		// 显示后设置默认选中项
		mProvinceWheel.setCurrentItem(1,
				true);
	}

}
