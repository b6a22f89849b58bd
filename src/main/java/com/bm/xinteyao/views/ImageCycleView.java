/*
 * A banner that shows one ImageView per URL in a ViewPager, with a row of dots over its bottom
 * edge. setImageResources rebuilds the images and dots, hands the images to AdPagerAdapter,
 * highlights dot 0 and restarts the timer. A Runnable posted on this view moves to the next page
 * every CYCLE_DELAY ms, wrapping after the last page. The page listener keeps the dots in step for
 * both timed and swiped changes. Cycling stops on detach and restarts on attach.
 */
package com.bm.xinteyao.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.AdPagerAdapter;
import com.bm.xinteyao.picasso.PicassoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播图：加载网络图片，每3秒自动切换，底部显示指示点，点击图片回调ImageCycleViewListener
 */
public class ImageCycleView extends FrameLayout {
    /**
     * Milliseconds between automatic page changes.
     */
    private static final int CYCLE_DELAY = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorGroup;
    private final List<ImageView> imageViews = new ArrayList<>();
    private final List<View> indicators = new ArrayList<>();

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The pager is added first, so the dot row added after it draws on top of the images.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorGroup = new LinearLayout(context);
        indicatorGroup.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.bottomMargin = dp(8);
        addView(indicatorGroup, params);
        // Fires for swipes and for cycleTask's setCurrentItem calls alike, so the dots follow
        // both.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    /**
     * 设置轮播图片
     *
     * @param imageUrls 图片地址
     * @param listener  点击监听
     * @param stype     指示点样式（调用方都传1：圆点）
     */
    public void setImageResources(ArrayList<String> imageUrls, final ImageCycleViewListener listener, int stype) {
        // Clears the previous state so a second call replaces the images instead of appending.
        imageViews.clear();
        indicators.clear();
        indicatorGroup.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Picasso loads each image in the background and shows default_icon while it loads.
            PicassoFactory.createPicasso(getContext()).load(imageUrls.get(i)).placeholder(R.mipmap.default_icon).into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each handler reports its own index through a final copy of i. The listener
                    // is called without a null check, so one must be passed.
                    listener.onImageClick(position, v);
                }
            });
            imageViews.add(imageView);

            View indicator = new View(getContext());
            // Each dot gets its own GradientDrawable so selectIndicator can recolour one dot
            // without changing the others.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicator.setBackground(shape);
            indicatorGroup.addView(indicator, params);
            indicators.add(indicator);
        }
        viewPager.setAdapter(new AdPagerAdapter(getContext(), imageViews, null, null));
        // Highlights dot 0 because the new adapter starts on page 0.
        selectIndicator(0);
        startImageCycle();
    }

    /**
     * The selected dot is opaque white; the others are white at alpha 120 out of 255.
     */
    private void selectIndicator(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            ((GradientDrawable) indicators.get(i).getBackground())
                    .setColor(i == position ? Color.WHITE : Color.argb(120, 255, 255, 255));
        }
    }

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one image the task ends without reposting, so no timer keeps running.
            // With 3 images, page 2 goes to (2+1)%3 = 0.
            if (imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
                postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    private void startImageCycle() {
        // Removing first keeps at most one pending task, so calls from both setImageResources and
        // attach don't speed up cycling.
        removeCallbacks(cycleTask);
        postDelayed(cycleTask, CYCLE_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startImageCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the cycle while the view is detached, so the Runnable stops reposting itself.
        removeCallbacks(cycleTask);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Converts dp to px, truncating; at density 2, dp(8) is 16 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
