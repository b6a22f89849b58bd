/*
 * Shows the first-run guide and, on the start button, opens the main screen and closes the guide.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.bm.xinteyao.R;

/**
 * 首次启动的引导页，点击按钮进入首页
 */
public class GuideActivity extends BaseActivity {
    private Button btn_start;

    @Override
    public int inflateContentView() {
        return R.layout.activity_guide;
    }

    @Override
    public void findViews() {
        btn_start = (Button) findViewById(R.id.btn_start);
    }

    @Override
    public void init() {
    }

    @Override
    public void addListeners() {
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(GuideActivity.this, MainActivity.class));
                // Finishing the guide keeps back navigation from returning to it.
                finish();
            }
        });
    }
}
