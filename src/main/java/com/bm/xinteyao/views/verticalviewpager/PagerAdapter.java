/*
 * Supplies pages to VerticalViewPager, whose setAdapter calls getCount and then instantiateItem
 * once for each position. An instantiateItem implementation must add the page to the container
 * itself.
 */
package com.bm.xinteyao.views.verticalviewpager;

import android.os.Parcelable;
import android.view.View;

/**
 * VerticalViewPager的页面适配器
 */
public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;

    public abstract int getCount();

    /**
     * 开始更新页面
     */
    public void startUpdate(View container) {
    }

    /**
     * 创建第position页并加入container，返回代表该页的对象
     */
    public abstract Object instantiateItem(View container, int position);

    /**
     * 从container中移除第position页
     */
    public abstract void destroyItem(View container, int position, Object object);

    /**
     * 页面更新完成
     */
    public void finishUpdate(View container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * By default there is no state to save and nothing to restore.
     */
    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * By default every page reports POSITION_UNCHANGED, which is -1.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }
}
