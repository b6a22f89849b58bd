/*
 * Pages through a prepared list of ad image views, one page per view, in list order. The images
 * and their click handlers are set up by the caller.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.xinteyao.bean.ImageBean;

import java.util.List;

/**
 * 广告图片翻页适配器：图片的点击事件由调用方设置
 */
public class AdPagerAdapter extends PagerAdapter {
    private List<ImageView> imageViews;

    /**
     * Only the view list is kept; the other arguments are not stored.
     */
    public AdPagerAdapter(Context context, List<ImageView> imageViews, List<ImageBean> imageBeans, String type) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object is added and returned as the page key, which isViewFromObject
        // checks by identity.
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page's view so it can be added again when its page comes back.
        container.removeView((View) object);
    }
}
