/*
 * Shows a two-tab favorites screen. A ViewPager holds a goods fragment at index 0 and an article
 * fragment at index 1, two header labels jump to those pages, and a half-width bar under the
 * headers slides to follow the drag. init wires these up in the order labels, bar, pager, because
 * the page-change listener attached last writes to both the labels and the bar. currIndex is the
 * state shared by the listener's callbacks: onPageSelected updates it and onPageScrolled measures
 * the bar's offset from it.
 */
package com.bm.xinteyao.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.MyFragmentPagerAdapter;
import com.bm.xinteyao.fragment.MyFavoriteGoodsFragment;
import com.bm.xinteyao.fragment.MyFavorityArticleFragment;

import java.util.ArrayList;

/**
 * Describe:我的收藏（我的收藏（商品+文章））
 */
public class MyFavoriteActivity extends BaseActivity {
    private TextView view1, view2;// 顶部两个textview
    private TextView barText;// 标签栏
    private ViewPager mPager;// 页卡
    private ArrayList<Fragment> fragmentList;// Tab页面列表
    /**
     * Index of the last selected page, 0 or 1. It starts at 0 to match setCurrentItem(0) and the
     * first label's initial green background.
     */
    private int currIndex = 0;// 当前页卡编号

    @Override
    public int inflateContentView() {
        return R.layout.activity_my_favorite;
    }

    @Override
    public void findViews() {

    }

    @Override
    public void init() {
        setTitleText("我的收藏");
        InitTextView();
        InitTextBar();
        InitViewPager();
    }

    @Override
    public void addListeners() {
    }
    /**初始化头标*/
    public void InitTextView() {
        view1 = (TextView) findViewById(R.id.my_my_favorite_tv_guid1);
        view2 = (TextView) findViewById(R.id.my_my_favorite_tv_guid2);

        // Only the first label starts highlighted because the pager opens on page 0; after that,
        // onPageSelected handles the highlighting.
        view1.setBackgroundColor(getResources().getColor(R.color.towfor_du_green));
        view1.setOnClickListener(new txListener(0));
        view2.setOnClickListener(new txListener(1));
    }
    /**
     * 初始化标签栏
     */
    public void InitTextBar() {
        barText = (TextView) super.findViewById(R.id.my_my_favority_cursor);
        barText.setVisibility(View.VISIBLE);
        barText.setBackgroundColor(getResources().getColor(R.color.home_colors));
        // 本标签栏占本页面一半宽度的标签栏
        Display currDisplay = getWindow().getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        int displayWidth = dm.widthPixels;
        // The bar is half the screen width because there are two tabs; on a 1080-pixel-wide
        // display it is 540 pixels, exactly one tab wide.
        int tabLineLength = displayWidth / 2;

        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
                .getLayoutParams();
        // The cast requires the bar's parent to be a LinearLayout; onPageScrolled moves the bar
        // through the leftMargin of these same params.
        ll.width = tabLineLength;
        barText.setLayoutParams(ll);
    }

    /**初始化ViewPager*/
    public void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.my_my_favorite_viewpager);
        fragmentList = new ArrayList<>();
        Fragment btFragment = new MyFavoriteGoodsFragment();//商品fragment
        Fragment secondFragment = new MyFavorityArticleFragment();//文章fragment

        fragmentList.add(btFragment);
        fragmentList.add(secondFragment);
        mPager.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    /**
     * Click listener that selects the page index fixed when it is created: 0 for the first label
     * and 1 for the second.
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
                    .getLayoutParams();

            // When dragging forward from the current page, the bar sits currIndex widths in and
            // moves right by the drag fraction; for example, width 540 at offset 0.5 from page 0
            // gives a margin of 270.
            if (currIndex == arg0) {
                ll.leftMargin = (int) ((currIndex * barText.getWidth()) + barText
                        .getWidth() * arg1);
            } else if (currIndex > arg0) {
                // When dragging back toward the lower page, the margin shrinks from currIndex
                // widths; for example, from page 1 with width 540 and offset 0.3 it is 540 - 0.7 *
                // 540 = 162.
                ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - arg1)
                        * barText.getWidth());
            }
            barText.setLayoutParams(ll);

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            currIndex = arg0;
            // Only two pages exist, so only indices 0 and 1 are handled: the selected label turns
            // green and the other turns white.
            if (currIndex == 0) {
                view1.setBackgroundColor(getResources().getColor(R.color.towfor_du_green));
                view2.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (currIndex == 1) {
                view2.setBackgroundColor(getResources().getColor(R.color.towfor_du_green));
                view1.setBackgroundColor(getResources().getColor(R.color.white));
            }

        }
    }


}
