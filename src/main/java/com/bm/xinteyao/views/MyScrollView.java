/*
 * A ScrollView subclass that adds no behaviour, so it measures, scrolls and handles touches
 * exactly as ScrollView does.
 */
package com.bm.xinteyao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 物流信息页的滚动容器
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
