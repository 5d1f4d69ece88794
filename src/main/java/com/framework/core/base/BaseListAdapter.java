/*
 * Adapter base over a list of maps. A null or empty list is replaced by one empty map so the list
 * shows a single row, and isEmpty records which case occurred. getView hands each row to
 * preInflateItemView, where a subclass picks inflateItemView for data rows or inflateEmptyView for
 * the placeholder row. Outside debug mode, exceptions while building a row are swallowed.
 */
package com.framework.core.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.framework.core.log.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：列表适配器<br>
 * 说明：当前类用于视图组装，将视图组装后交由Adapter处理。更复杂的操作继承该类后在繁衍类中使用
 * 
 */
public abstract class BaseListAdapter extends BaseAdapter implements
		ResponseHandler {
	protected LayoutInflater mInflater;
	protected ArrayList<Map<String, Object>> mContentList;
	protected Context mContext;
	protected MyLogger logger = MyLogger.getLogger();
	/**
	 * Stays true only when the constructor got null or an empty list: an empty list gives getCount
	 * 1 with isEmpty true, while a list of 3 gives 3 with false.
	 */
	protected boolean isEmpty = true;

	protected final String STRING_PARAM = "string_param";
	protected final String STRING_WPARAM = "string_wparam";
	protected final String STRING_DWPARAM = "string_dwparam";

	/**
	 * Leaves mContentList null, so getCount returns 0 until a subclass assigns a list.
	 */
	public BaseListAdapter() {
	}

	/**
	 * 功能：注册列表项中的组装内容
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param contentList
	 *            列表数据源(为空时放入一个空项)
	 */
	public BaseListAdapter(Context ctx,
			ArrayList<Map<String, Object>> contentList) {
		mContext = ctx;
		if (contentList == null || contentList.isEmpty()) {
			mContentList = new ArrayList<Map<String, Object>>();
			mContentList.add(new HashMap<String, Object>());
		} else {
			// The caller's list is kept by reference, so later changes to it appear after
			// notifyDataSetChanged.
			mContentList = contentList;
			isEmpty = false;
		}
		mInflater = LayoutInflater.from(ctx);
	}

	public int getCount() {
		return (mContentList != null) ? mContentList.size() : 0;
	}

	public Object getItem(int position) {
		return (mContentList != null) ? mContentList.get(position) : null;
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		// Outside debug mode an exception is printed and the incoming convertView, possibly null,
		// is returned in place of a built row; in debug mode it propagates.
		if (!ConstantStore.getInstance().isDebugMode()) {
			// 系统级异常捕捉
			try {
				currentView = preInflateItemView(position, convertView,
						mContentList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 调试模式下不捕捉异常，直接抛出
			currentView = preInflateItemView(position, convertView, mContentList);
		}
		return currentView;
	}

	/*--------------------前置视图管理（主要负责调度不同的样式填充器）-------------------*/
	/**
	 * 方法描述：定制Item的视图样式
	 * 
	 * @param position
	 *            项号
	 * @param convertView
	 *            前项视图
	 * @param contentList
	 *            数据List
	 */
	protected abstract View preInflateItemView(int position,
			View convertView, ArrayList<Map<String, Object>> contentList);

	/*--------------------具体视图管理（负责实际的填充）-------------------*/
	/**
	 * 方法描述：为当前的Item指定视图样式
	 * 
	 * @param position
	 *            项号
	 * @param convertView
	 *            前项视图
	 * @param item
	 *            Item的绑定数据
	 */
	protected abstract View inflateItemView(int position, View convertView,
			Map<String, Object> item);

	/**
	 * 方法描述：当数据内容为空时，绘制空视图（若不需要，直接在前置视图管理中规避即可）
	 * 
	 * @param position
	 *            项号
	 * @param convertView
	 *            前项视图
	 */
	protected abstract View inflateEmptyView(int position, View convertView);

}
