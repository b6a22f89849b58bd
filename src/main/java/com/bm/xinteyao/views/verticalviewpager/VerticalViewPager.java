/*
 * Stacks pages vertically, each as tall as the pager, and moves between them by scrolling the
 * pager's content with a Scroller. setAdapter rebuilds every page at once through the adapter.
 * setCurrentItem animates the scroll to the top of the chosen page over 500 ms, and computeScroll
 * advances that animation frame by frame. A page chosen before the first layout is reached by
 * onLayout jumping straight to it.
 */
package com.bm.xinteyao.views.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 竖直翻页的ViewPager：页面上下排列，setCurrentItem时向上滚动到该页
 */
public class VerticalViewPager extends ViewGroup {
    private final Scroller scroller;
    private int currentItem;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    /**
     * 按顺序加入每一页（第i个子控件即第i页）
     */
    public void setAdapter(PagerAdapter adapter) {
        // Views, index, animation and scroll are reset first, so a new adapter always starts at
        // page 0 with no leftover pages.
        removeAllViews();
        currentItem = 0;
        scroller.abortAnimation();
        scrollTo(0, 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.instantiateItem(this, i);
        }
        requestLayout();
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        if (getHeight() == 0) {
            return;// 尚未布局：onLayout时定位到该页
        }
        // The distance runs from the current offset to the top of the page. With a height of 800,
        // scrollY 0 and item 2, dy is 1600.
        int dy = currentItem * getHeight() - getScrollY();
        scroller.startScroll(0, getScrollY(), 0, dy, 500);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Each frame asks for another redraw, which calls computeScroll again until the
            // Scroller reports it is done.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i spans i*height to (i+1)*height, so page n sits at a scroll offset of
            // n*height.
            getChildAt(i).layout(getPaddingLeft(), i * height, r - l - getPaddingRight(), (i + 1) * height);
        }
        // This runs only when the bounds changed and no animation is running, so a resize snaps to
        // the current page without cutting short a scroll in progress.
        if (changed && scroller.isFinished()) {
            scrollTo(0, currentItem * height);
        }
    }
}
