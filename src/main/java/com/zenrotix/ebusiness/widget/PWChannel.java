/*
 * Shows a full-screen, two-level channel picker that opens with the caller's current selection
 * already checked. init stores the data in the static mlist, finds the top-level entry whose name
 * matches parentCode, checks it, and loads that entry's "list" children into the second list. A
 * tap on the first top-level row, or on any child, closes the popup and passes the indices, value
 * and name to OnSelectItemInterface. The same interface is used by PWBusinessArea and PWSort.
 * Every dismiss also calls onNoSelectItem before a selection is reported.
 */
package com.zenrotix.ebusiness.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.adapter.ChannelAdapter;
import com.zenrotix.ebusiness.adapter.SubChannelAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 频道选择弹出框
 * 加载频道列表
 */
public class PWChannel extends PopupWindow {

    private Context mContext;
    private View parentView;
    ChannelAdapter mChannelAdapter;
    SubChannelAdapter mSubChannelAdapter;
    private OnSelectItemInterface mSelectItemInterface;
    private int parentSelect = 0;
    private int childrenSelect = -1;
    /**
     * Set from init's parentCode, which is matched against each entry's "name".
     */
    private String selectParentCode = "";
    private String selectChildrenCode = "";
    //频道列表数据
    public static ArrayList<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();

    public PWChannel(Context context) {
        super();

        this.mContext = context;
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.popup_anim_top);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        update();
    }

    public PWChannel(View contentView) {
        super(contentView);
    }

    public PWChannel(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * These accessors let a caller restore the indices, and a new instance keeps them across init
     * calls.
     */
    public int getParentSelect() {
        return parentSelect;
    }

    public void setParentSelect(int parentSelect) {
        this.parentSelect = parentSelect;
    }

    public int getChildrenSelect() {
        return childrenSelect;
    }

    /**
     * Must be set before init so that init can check the matching child row.
     */
    public void setChildrenSelect(int childrenSelect) {
        this.childrenSelect = childrenSelect;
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
     * 首次打开弹出框，初始化当前业务和二级业务选中状态
     *
     * @param list
     * @param parentCode
     * @param childrenCode
     */
    public void init(ArrayList<Map<String, Object>> list, String parentCode, String childrenCode) {
        // A null or empty list keeps the mlist shared by every instance, so an earlier call's data
        // stays in use.
        if (list != null && !list.isEmpty()) {
            mlist = list;
        }
        this.selectParentCode = parentCode;
        this.selectChildrenCode = childrenCode;
        // Stops at the first entry whose "name" equals parentCode: with names "全部", "A", "B" and
        // parentCode "B", parentSelect becomes 2. With no match parentSelect keeps its old value,
        // and an entry without a name makes equals throw.
        int index = 0;
        for (Map<String, Object> map : mlist) {
            final String nameP = (String) map.get("name");
            if (nameP.equals(parentCode)) {
                this.parentSelect = index;
                break;
            }
            index++;
        }
        setPopupWindowId(R.layout.view_pw_channel);
        mChannelAdapter = new ChannelAdapter(mContext, mlist);
        ListView listView1 = (ListView) parentView.findViewById(R.id.list1);
        final ListView listView2 = (ListView) parentView.findViewById(R.id.list2);
        final LinearLayout lin = (LinearLayout) parentView.findViewById(R.id.lin_content);
        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Rect r = new Rect();
                int[] location = new int[2];
                lin.getHitRect(r);
                lin.getLocationOnScreen(location);
                if (!r.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    PWChannel.this.dismiss();
                }
                return false;
            }
        });
        listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        //填充列表数据
        listView1.setAdapter(mChannelAdapter);
        //选中当前一级栏目
        listView1.setItemChecked(parentSelect, true);
        // The checked entry must hold an ArrayList under "list"; when it is empty the child index
        // is reset to -1.
        ArrayList<Map<String, Object>> list1 = (ArrayList<Map<String, Object>>) mlist.get(parentSelect).get("list");
        if (list1.size() > 0) {
            listView2.setVisibility(View.VISIBLE);
            mSubChannelAdapter = new SubChannelAdapter(mContext, list1);
            listView2.setAdapter(mSubChannelAdapter);
            // Checks the child index a caller supplied through setChildrenSelect.
            listView2.setItemChecked(childrenSelect, true);
        } else {
            childrenSelect = -1;
            listView2.setAdapter(new SubChannelAdapter(mContext, new ArrayList<Map<String, Object>>()));
        }
        //一级栏目点击事件
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored for every click so the child handler knows which entry's children are
                // shown.
                parentSelect = i;
                //点击第一项，一级/二级业务标识变为全部，并清空列表选择值
                if (i == 0) {
                    // dismiss comes before onSelectItem, so the listener receives onNoSelectItem
                    // first.
                    PWChannel.this.dismiss();
                    childrenSelect = -1;
                    listView2.setAdapter(new SubChannelAdapter(mContext, new ArrayList<Map<String, Object>>()));
                    if (mSelectItemInterface != null) {
                        // Row 0 is reported with its own value and name and a child index of -1.
                        mSelectItemInterface.onSelectItem(parentSelect, childrenSelect, (String) mlist.get(parentSelect).get("value"), (String) mlist.get(parentSelect).get("name"));
                    }
                } else {
                    ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) mlist.get(i).get("list");
                    // A top-level entry with no children only empties the child list; nothing is
                    // reported and the popup stays open.
                    if (list.size() > 0) {
                        listView2.setVisibility(View.VISIBLE);
                        mSubChannelAdapter = new SubChannelAdapter(mContext, list);
                        listView2.setAdapter(mSubChannelAdapter);
                        listView1.setItemChecked(i, true);
                    } else {
                        childrenSelect = -1;
                        listView2.setAdapter(new SubChannelAdapter(mContext, new ArrayList<Map<String, Object>>()));
                    }
                }
            }
        });
        //二级栏目点击事件
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                childrenSelect = i;
                PWChannel.this.dismiss();
                // The child is looked up in the children of parentSelect, the last top-level row
                // shown.
                String value = (String) ((ArrayList<Map<String, Object>>) mlist.get(parentSelect).get("list")).get(childrenSelect).get("value");
                if (mSelectItemInterface != null) {
                    //点击二级第一项或二级值为空时，名称取一级栏目的名称
                    if (TextUtils.isEmpty(value) || i == 0) {
                        // The first child, or a child with an empty value, is reported under the
                        // parent's name while still passing the child's value.
                        Map<String, Object> map = mlist.get(parentSelect);
                        mSelectItemInterface.onSelectItem(parentSelect, childrenSelect, value, (String) map.get("name"));
                    } else {
                        // Otherwise both the value and the name come from the chosen child entry.
                        mSelectItemInterface.onSelectItem(parentSelect, childrenSelect, (String) ((ArrayList<Map<String, Object>>) mlist.get(parentSelect).get("list")).get(childrenSelect).get("value"), (String)  ((ArrayList<Map<String, Object>>) mlist.get(parentSelect).get("list")).get(childrenSelect).get("name"));

                    }
                }
            }
        });

    }

    public void setmSelectItemInterface(OnSelectItemInterface mSelectItemInterface) {
        this.mSelectItemInterface = mSelectItemInterface;
    }

    /**
     * Any close, whether it comes from a pick, an outside touch or the back key, notifies the
     * listener through onNoSelectItem.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mSelectItemInterface != null) {
            mSelectItemInterface.onNoSelectItem();
        }
    }

    /**
     * 栏目选择接口
     */
    public interface OnSelectItemInterface {
        /**
         * Given the chosen row indices and the entry's value and name; the channel popups pass -1
         * as childrenPosition when only a top-level row is chosen.
         */
        public void onSelectItem(int parentPosition, int childrenPosition, String value, String name);

        /**
         * Called from dismiss, so it fires both when the popup is cancelled and just before a pick
         * is reported.
         */
        public void onNoSelectItem();
    }
}
