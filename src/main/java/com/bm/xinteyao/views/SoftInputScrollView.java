/*
 * Scrolls the focused EditText into view when the soft keyboard shrinks the visible window. The
 * constructor casts its context to Activity and registers a global layout listener on the decor
 * view. Each layout pass compares the visible frame height with a baseline taken on the first
 * pass. If the focused EditText's bottom falls below the visible area, the missing distance goes
 * to a main-thread handler that scrolls by it. The listener is removed on detach.
 */
package com.bm.xinteyao.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * 软键盘弹出时，将获得焦点的EditText滚动到可见区域的ScrollView
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SoftInputScrollView extends ScrollView implements ViewTreeObserver.OnGlobalLayoutListener {


    private FrameLayout decorView;
    private View focusView;
    private Handler mHandler;
    private Activity context;
    /**
     * Baseline visible height; zero means it has not been measured yet.
     */
    private int srctViewHeight;
    public static final int INPUT_METHOD_SHOW = 0x00;//主键盘弹出

    public SoftInputScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needs an Activity context, because any other Context fails this cast.
        this.context = (Activity) context;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INPUT_METHOD_SHOW:
                        scrollBy(0, msg.arg1);//滑动指定距离
                        break;
                }
            }
        };
        // Listens on the decor view rather than on itself, so window resizes caused by the
        // keyboard are seen.
        decorView = (FrameLayout) this.context.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);//获得窗口可视内容的大小
        // Measured only once, assuming the keyboard is closed on the first pass; for example, a
        // 1920 px screen with a frame top of 60 gives 1860.
        if (srctViewHeight == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            srctViewHeight = displayMetrics.heightPixels - rect.top;//物理像素减去内容区域上限
        }
        int tempHeight = rect.bottom - rect.top;//界面高度
        if (tempHeight < srctViewHeight) {//有内容离开了界面(EditText和下面之间的间距空白)
            int heightDelta = srctViewHeight - tempHeight;//获得主键盘占用的高度
            focusView = findFocus();//获得当前获得焦点的控件
            if (focusView != null && focusView instanceof EditText) {//当前焦点是EditText
                // Example: an EditText bottom at 1500, scrolled 200, gives temp 1300; with a
                // visible height of 1000 it scrolls by 300.
                int temp = getTop(focusView) - getScrollY();//EditText离scrollView顶部距离减去父布局(scrollViwe)滑动过了的距离
                if (temp >= tempHeight) {
                    Message message = new Message();
                    message.what = INPUT_METHOD_SHOW;
                    message.arg1 = temp - tempHeight;
                    // Posted rather than scrolled directly, so the scroll runs after the current
                    // layout pass.
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    // 控件底部加上所有父布局的top，得到其在窗口中的底部位置
    private int getTop(View view) {
        int paddingTop = 0;
        ViewParent viewParent = view.getParent();
        // Starts at the view's bottom and adds the top of each View ancestor up to the root,
        // giving its bottom edge in decor-view coordinates. Scroll offsets are not included, which
        // is why the caller subtracts getScrollY.
        paddingTop = view.getBottom();
        while (viewParent != null && viewParent instanceof View) {
            paddingTop += ((View) viewParent).getTop();
            viewParent = viewParent.getParent();
        }
        return paddingTop;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from the decor view so the window stops notifying a detached view.
        context.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
