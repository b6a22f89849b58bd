/*
 * Sets the status bar colour and, in the immersive variant, lets the content extend under the bar.
 * Lollipop and later use system UI flags and setStatusBarColor, KitKat only gets a translucent
 * status bar, and earlier versions are left unchanged.
 */
package com.bm.xinteyao.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色
 */
public class StatusBarUtil {

    /**
     * 沉浸式：内容延伸到状态栏下（页面自己留出状态栏高度），状态栏为指定颜色
     */
    public static void initSystemBarWithImmerged(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Layout-fullscreen plus layout-stable let content draw under the status bar with
            // steady insets; the page must leave room for the bar itself, for example with
            // Tools.getStatusbarHeigth.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initSystemBarWithNoTitle(activity, colorRes);
    }

    /**
     * 状态栏为指定颜色
     */
    public static void initSystemBarWithNoTitle(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect with this flag set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
