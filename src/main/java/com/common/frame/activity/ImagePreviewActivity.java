/*
 * Shows a full-screen gallery of images that the user swipes left and right. setupData reads the
 * image address list and the start index from the intent extras. It then attaches an adapter over
 * that list and jumps to the start index. The adapter creates one ImageView per page when the
 * pager asks for it, loads the image through uiHelper.displayImage, and removes the view when the
 * pager drops the page. mImageList must be set before the adapter is attached, because getCount
 * reads it as soon as the pager queries the adapter.
 */
package com.common.frame.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;

/**
 * 图片浏览：全屏、可左右滑动，extras为contentList(图片地址列表)和position(起始位置)
 */
public class ImagePreviewActivity extends ParentActivity {

    @ViewInject(R.id.pager)
    private ViewPager mPager;

    /**
     * Image addresses taken from the "contentList" extra. This is null until setupData runs, and
     * the adapter reads it on every getCount and instantiateItem.
     */
    private ArrayList<String> mImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_image_preview);
    }

    @Override
    protected void setupView() {
        // 左右滑动用于翻页，关闭侧滑返回
        closeSwipeBack();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setupData() {
        Bundle b = getIntent().getExtras();
        // Expects the launching intent to carry extras with a serializable ArrayList<String> under
        // "contentList". Without extras, b is null and this call fails.
        mImageList = (ArrayList<String>) b.getSerializable("contentList");
        mPager.setAdapter(new ImagePagerAdapter());
        // getInt returns 0 when "position" is missing, so the pager then opens on the first image.
        // This call comes after setAdapter so the index refers to the new adapter's pages.
        mPager.setCurrentItem(b.getInt("position"));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough to match a view to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The view fills the whole page, and FIT_CENTER scales the image inside it while
            // keeping its aspect ratio.
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 圆角显示器的图片没有自身尺寸，FIT_CENTER 会把它拉满全屏；换成位图，按原比例显示
            uiHelper.displayImage(iv, mImageList.get(position), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ((ImageView) view).setImageBitmap(loadedImage);
                }
            });
            // The view doubles as the page key, which is what isViewFromObject compares against
            // and what destroyItem casts back to View.
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the ImageView added in instantiateItem, so removing it detaches exactly
            // that page.
            container.removeView((View) object);
        }
    }
}
