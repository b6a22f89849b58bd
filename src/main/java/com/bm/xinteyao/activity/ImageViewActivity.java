/*
 * Shows one image and animates it growing from the size and place of the image that was tapped.
 * The caller passes that image's screen position and size as intent extras. Tapping the image
 * closes the screen with no exit animation.
 */
package com.bm.xinteyao.activity;

import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bm.xinteyao.R;

/**
 * 全屏查看图片：从点击的图片位置放大显示，点击关闭
 */
public class ImageViewActivity extends BaseActivity {
    private ImageView iv_image;

    @Override
    public int inflateContentView() {
        return R.layout.activity_image_view;
    }

    @Override
    public void findViews() {
        iv_image = (ImageView) findViewById(R.id.iv_image);
    }

    @Override
    public void init() {
        // Missing extras fall back to 0, which makes the animation start from zero size at the
        // screen's top-left corner.
        int locationX = getIntent().getIntExtra("locationX", 0);
        int locationY = getIntent().getIntExtra("locationY", 0);
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Starts at the tapped image's share of the screen and scales to full size around that
        // image's center; for example a 270-wide image on a 1080-wide screen starts at x scale
        // 0.25.
        ScaleAnimation animation = new ScaleAnimation((float) width / screenWidth, 1f, (float) height / screenHeight, 1f,
                locationX + width / 2f, locationY + height / 2f);
        animation.setDuration(300);
        iv_image.startAnimation(animation);
    }

    @Override
    public void addListeners() {
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Turns off the exit transition so the image disappears at once.
                overridePendingTransition(0, 0);
            }
        });
    }
}
