/*
 * Lets the user drag a page to the right and closes it if released past half the width. Touches on
 * the view given to setTouchView move this layout's parent with scrollBy. onLayout records that
 * parent and this layout's width, which the touch code reads, so dragging works only after the
 * first layout. On release a Scroller animates the parent either fully off to the right or back to
 * 0, stepped by computeScroll. The listener is called when the off-screen animation ends.
 */
package com.bm.xinteyao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 向右滑动关闭页面的布局：在触摸控件上向右滑过一半宽度时整页移出并回调onSildingFinish
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {
    private ViewGroup mParentView;// 整页（本布局的父布局）
    /**
     * Minimum distance in pixels before a move counts as a drag, taken from the system
     * configuration.
     */
    private int mTouchSlop;
    /**
     * downX and downY hold the press position; tempX holds the previous x for per-move deltas.
     */
    private int downX, downY, tempX;
    private Scroller mScroller;
    private int viewWidth;
    private boolean isSilding;
    private boolean isFinish;
    private OnSildingFinishListener onSildingFinishListener;

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
        this.onSildingFinishListener = onSildingFinishListener;
    }

    // 处理滑动的控件
    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = tempX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                // deltaX is previous x minus current x, so a rightward move is negative. Finger
                // 100 to 130 gives -30, and scrollBy(-30) sets scrollX to -30, shifting the page
                // 30 px right.
                int deltaX = tempX - moveX;
                tempX = moveX;
                // A drag starts only when horizontal travel exceeds the slop while vertical travel
                // stays within it, so vertical list scrolling is not taken over. Once set, it
                // stays set until UP.
                if (Math.abs(moveX - downX) > mTouchSlop && Math.abs((int) event.getRawY() - downY) < mTouchSlop) {
                    isSilding = true;
                }
                // The page follows only while the finger is at or right of its start; moving left
                // of the start stops the page where it is.
                if (moveX - downX >= 0 && isSilding) {
                    mParentView.scrollBy(deltaX, 0);
                    // 滑动时不让列表自己滚动
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                isSilding = false;
                // scrollX turns negative as the page moves right. At width 720, releasing at -400
                // (≤ -360) finishes by scrolling -320 to reach -720. Releasing at -200 scrolls
                // +200 back to 0.
                if (mParentView.getScrollX() <= -viewWidth / 2) {
                    isFinish = true;
                    scroll(-viewWidth - mParentView.getScrollX());
                } else {
                    isFinish = false;
                    scroll(-mParentView.getScrollX());
                }
                break;
        }
        // List views still receive the event so they keep their own scrolling and item clicks; for
        // any other view the event is consumed.
        if (v instanceof AbsListView) {
            return v.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // The parent and width are refreshed only when the layout actually changed.
            mParentView = (ViewGroup) this.getParent();
            viewWidth = this.getWidth();
        }
    }

    private void scroll(int delta) {
        // The duration in ms equals the distance in px, so 320 px takes 320 ms.
        mScroller.startScroll(mParentView.getScrollX(), 0, delta, 0, Math.abs(delta));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. Each step moves the parent and requests another
        // frame until the Scroller reaches its end.
        if (mScroller.computeScrollOffset()) {
            mParentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            // On the step that reaches the end, computeScrollOffset still returns true and marks
            // the Scroller finished, so the listener fires once.
            if (mScroller.isFinished() && isFinish && onSildingFinishListener != null) {
                onSildingFinishListener.onSildingFinish();
            }
        }
    }
}
