/*
 * Settings menu with three rows, each opening its own screen: feedback, about us and help.
 * findViews binds the rows, and addListeners sends all their clicks to onClick, which picks the
 * target activity by view id.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bm.xinteyao.R;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlFeedBack;
    private RelativeLayout rlAboutUs;
    private RelativeLayout rlHelp;

    @Override
    public int inflateContentView() {
        return R.layout.activity_setting;
    }

    @Override
    public void findViews() {
        rlFeedBack = (RelativeLayout) findViewById(R.id.setting_feed_back);
        rlAboutUs = (RelativeLayout) findViewById(R.id.setting_about_us);
        rlHelp = (RelativeLayout) findViewById(R.id.setting_help);
    }

    @Override
    public void init() {
        setTitleText("设置");
    }

    @Override
    public void addListeners() {
        rlFeedBack.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlHelp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three rows match no case and do nothing.
        switch (v.getId()) {
            case R.id.setting_feed_back:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;

            case R.id.setting_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;

            case R.id.setting_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
        }
    }
}
