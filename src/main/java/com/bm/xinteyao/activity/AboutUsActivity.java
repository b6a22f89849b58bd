/*
 * Shows the about layout with the title bar turned on and titled; it has no views or listeners of
 * its own.
 */
package com.bm.xinteyao.activity;

import com.bm.xinteyao.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public int inflateContentView() {
        return R.layout.activity_about_us;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void init() {
        setTitleText("关于我们");
    }

    @Override
    public void addListeners() {
    }
}
