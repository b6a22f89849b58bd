package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bm.xinteyao.R;

/**
 * 欢迎界面
 * <p/>
 */
public class SplishActivity extends BaseActivity {
    /**
     * Delay in milliseconds before leaving the splash: 2000 = 2 seconds.
     */
    private final int SPLASH_DISPLAY_LENGHT = 2000;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    public int inflateContentView() {
        return R.layout.activity_splish;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void init() {
        preferences = getSharedPreferences("", MODE_PRIVATE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent mainIntent;
                // A missing flag counts as the first launch. The flag is committed as false before
                // the guide opens, so the guide appears only once.
                boolean isFirstIn = preferences.getBoolean("firststart", true);
                if (isFirstIn) {
                    editor = preferences.edit();
                    editor.putBoolean("firststart", false);
                    editor.commit();
                    mainIntent = new Intent();
                    mainIntent.setClass(SplishActivity.this, GuideActivity.class);
                    startActivity(mainIntent);
                    // Finishing removes the splash, so Back from the next screen does not return
                    // here.
                    finish();
                } else {
                    mainIntent = new Intent();
                    mainIntent.setClass(SplishActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    @Override
    public void addListeners() {
    }

    /**
     * Back does nothing, so the splash ends only through the delayed redirect.
     */
    @Override
    public void onBackPressed() {
    }
}
