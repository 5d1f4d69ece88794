/*
 * Uses the given views themselves as pages. instantiateItem adds the view at that position to the
 * container and returns it as the page key, so isViewFromObject compares by identity, and
 * destroyItem removes it again. The list is held by reference, so changes to it need
 * notifyDataSetChanged.
 */
package com.zenrotix.ebusiness.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 以 View 列表为页面的 PagerAdapter
 */
public class ListPagerAdapter extends PagerAdapter {

    private ArrayList<View> mViews;

    public ListPagerAdapter(ArrayList<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
