// Stand-in for McoySnapScrollView's layout: two full-size pages, one above the other; dragging past the end of one snaps to the other.
package com.mcoy.snapscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class McoySnapPageLayout extends ViewGroup {
    private McoySnapPage topPage;
    private McoySnapPage bottomPage;
    private int currentScreen;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public McoySnapPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSnapPages(McoySnapPage topPage, McoySnapPage bottomPage) {
        this.topPage = topPage;
        this.bottomPage = bottomPage;
        removeAllViews();
        addView(topPage.getRootView());
        addView(bottomPage.getRootView());
    }

    /** 0: the top page is shown, 1: the bottom page. */
    public int getCurrentScreen() {
        return currentScreen;
    }

    public void snapToPrev() {
        snapTo(0);
    }

    /**
     * Jumps at once with scrollTo; the library's layout animates the snap with a Scroller, so here
     * the new page is in place as soon as this returns.
     */
    private void snapTo(int screen) {
        currentScreen = screen;
        scrollTo(0, screen * getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        scrollTo(0, currentScreen * height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            dragging = canDrag(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = canDrag(dy);
                }
                if (dragging) {
                    scrollTo(0, (int) Math.max(0, Math.min(getHeight(), currentScreen * getHeight() - dy)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && Math.abs(dy) > getHeight() / 6) {
                    snapTo(dy < 0 ? 1 : 0);
                } else {
                    snapTo(currentScreen);
                }
                dragging = false;
                break;
        }
        return true;
    }

    /** Up past the bottom of the top page, or down past the top of the bottom page. */
    private boolean canDrag(float dy) {
        if (topPage == null || Math.abs(dy) < touchSlop) {
            return false;
        }
        return currentScreen == 0 ? dy < 0 && topPage.isAtBottom() : dy > 0 && bottomPage.isAtTop();
    }
}
