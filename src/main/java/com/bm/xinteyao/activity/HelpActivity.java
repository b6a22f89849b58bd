/*
 * Shows the help layout with the title bar turned on and titled "帮助".
 */
package com.bm.xinteyao.activity;

import com.bm.xinteyao.R;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

    @Override
    public int inflateContentView() {
        return R.layout.activity_help;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void init() {
        setTitleText("帮助");
    }

    @Override
    public void addListeners() {
    }
}
