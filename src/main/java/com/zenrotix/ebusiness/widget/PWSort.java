/*
 * Shows a full-screen, single-list picker for activity types, built from two fixed arrays of
 * labels and codes. init turns each array pair into a map with "name" and "code" and checks the
 * row stored in parentSelect. A tap closes the popup and reports the row through
 * PWChannel.OnSelectItemInterface. The listener's onNoSelectItem fires on every dismiss, before
 * onSelectItem when a row is picked.
 */
package com.zenrotix.ebusiness.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * 排序显示PopwinWindow
 *
 */
public class PWSort extends PopupWindow {

    private Context mContext;
    private View parentView;
    SortAdapter mSortAdapter;
    private PWChannel.OnSelectItemInterface mSelectItemInterface;
    /**
     * nameArray and codeArray are parallel: index i pairs a label with its code, so both must keep
     * the same length and order.
     */
    String[] nameArray = {"不限活动", "满金额赠送", "满数量赠送"};
    String[] codeArray = {"", "1", "2"};
    /**
     * Index of the checked row; it is 0 until a row is clicked and persists across init calls on
     * the same instance.
     */
    private int parentSelect = 0;

    /**
     * Transparent, full-screen and focusable, so a back press or a touch outside the window closes
     * it.
     */
    public PWSort(Context context) {
        super();
        this.mContext = context;
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popup_anim_top);
    }

    public PWSort(View contentView) {
        super(contentView);
    }

    public PWSort(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public int getParentSelect() {
        return parentSelect;
    }

    public void setParentSelect(int parentSelect) {
        this.parentSelect = parentSelect;
    }


    public View getParentView() {
        return parentView;
    }

    public void setPopupWindowId(int layoutResourceId) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parentView = inflater.inflate(layoutResourceId, null);
        this.setContentView(parentView);
    }


    /**
     * Rebuilds the row maps on each call from the two arrays, so changes to the arrays show up the
     * next time init runs.
     */
    public void init() {
        setPopupWindowId(R.layout.view_pw_sort);
        ArrayList<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < nameArray.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", nameArray[i]);
            map.put("code", codeArray[i]);
            mlist.add(map);
        }
        mSortAdapter = new SortAdapter(mContext, mlist);
        ListView listView1 = (ListView) parentView.findViewById(R.id.list1);
        final LinearLayout lin = (LinearLayout) parentView.findViewById(R.id.lin_content);
        // A touch outside the content block closes the popup; returning false lets the touch go on
        // to the views beneath.
        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Rect r = new Rect();
                int[] location = new int[2];
                lin.getHitRect(r);
                lin.getLocationOnScreen(location);
                if (!r.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    PWSort.this.dismiss();
                }
                return false;
            }
        });
        listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView1.setAdapter(mSortAdapter);
        listView1.setItemChecked(parentSelect, true);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The close comes before onSelectItem, so the listener sees onNoSelectItem and
                // then the pick.
                PWSort.this.dismiss();
                parentSelect = i;
                if (mSelectItemInterface != null) {
                    // The parent position is always 0 and the row index goes in the child slot:
                    // tapping row 2 reports (0, 2, codeArray[2], nameArray[2]).
                    mSelectItemInterface.onSelectItem(0, i, codeArray[i], nameArray[i]);
                }
            }
        });
    }


    public void setmSelectItemInterface(PWChannel.OnSelectItemInterface mSelectItemInterface) {
        this.mSelectItemInterface = mSelectItemInterface;
    }

    /**
     * Every close, whether it comes from a pick, an outside touch or the back key, calls
     * onNoSelectItem.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mSelectItemInterface != null) {
            mSelectItemInterface.onNoSelectItem();
        }
    }

}
