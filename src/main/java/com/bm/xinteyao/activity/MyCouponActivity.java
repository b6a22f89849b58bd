/*
 * Shows coupons on three swipeable pages under three header tabs and a sliding cursor; each page
 * is a MyCouponFragment given CouponType "1", "2" or "3". init calls InitTextView, InitTextBar and
 * InitViewPager in that order, because the pager's listener uses the tab views and cursor that the
 * first two set up. Tapping a tab moves the pager. Scrolling a page slides the cursor by its left
 * margin, and selecting a page recolours the tabs. currIndex carries the selected page between
 * these callbacks.
 */
package com.bm.xinteyao.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.MyFragmentPagerAdapter;
import com.bm.xinteyao.fragment.MyCouponFragment;

import java.util.ArrayList;

public class MyCouponActivity extends BaseActivity {
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private TextView barText;
    private TextView view1, view2, view3;
    /**
     * Index of the selected page, 0 to 2; onPageSelected sets it and the scroll callback reads it
     * to place the cursor.
     */
    private int currIndex;

    @Override
    public int inflateContentView() {
        return R.layout.activity_my_coupon;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void init() {
        setTitleText("优惠券");

        InitTextView();
        InitTextBar();
        InitViewPager();
    }

    @Override
    public void addListeners() {
    }

    /**
     * 初始化头标
     */
    public void InitTextView() {
        view1 = (TextView) findViewById(R.id.my_favority_tv_guid1);
        view2 = (TextView) findViewById(R.id.my_favority_tv_guid2);
        view3 = (TextView) findViewById(R.id.my_favority_tv_guid3);

        // The first tab is highlighted by hand because the page change listener is registered only
        // after the pager is set to page 0.
        view1.setBackgroundColor(getResources().getColor(R.color.towfor_du_green));

        view1.setOnClickListener(new txListener(0));
        view2.setOnClickListener(new txListener(1));
        view3.setOnClickListener(new txListener(2));
    }

    /**
     * 初始化游标，宽度为屏幕的三分之一
     */
    public void InitTextBar() {
        barText = (TextView) super.findViewById(R.id.my_favority_cursor);
        barText.setVisibility(View.VISIBLE);
        barText.setBackgroundColor(getResources().getColor(R.color.home_colors));
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The cursor is one tab wide, a third of the screen; on a 1080-pixel-wide display it is
        // 360 pixels.
        int tabLineLength = metrics.widthPixels / 3;
        // The cast requires the cursor's parent to be a LinearLayout, and leftMargin is later set
        // on these same params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText
                .getLayoutParams();
        lp.width = tabLineLength;
        barText.setLayoutParams(lp);
    }

    /**
     * 初始化ViewPager
     */
    public void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.my_favority_viewpager);
        fragmentList = new ArrayList<Fragment>();
        Fragment btFragment = new MyCouponFragment();// 1
        Fragment secondFragment = new MyCouponFragment();// 2
        Fragment thirdFragment = new MyCouponFragment();// 3

        // Each page gets its own CouponType argument, "1" to "3" in tab order.
        Bundle OrderTypeB = new Bundle();
        OrderTypeB.putString("CouponType", "1");
        Bundle OrderTypeC = new Bundle();
        OrderTypeC.putString("CouponType", "2");
        Bundle OrderTypeD = new Bundle();
        OrderTypeD.putString("CouponType", "3");

        btFragment.setArguments(OrderTypeB);
        secondFragment.setArguments(OrderTypeC);
        thirdFragment.setArguments(OrderTypeD);

        fragmentList.add(btFragment);
        fragmentList.add(secondFragment);
        fragmentList.add(thirdFragment);

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        // Registered after setCurrentItem(0), so page 0 does not go through onPageSelected at
        // startup.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 头标点击监听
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

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
                    .getLayoutParams();
            if (currIndex == arg0) {
                ll.leftMargin = (int) (currIndex * barText.getWidth() + barText
                        .getWidth() * arg1);
            } else if (currIndex > arg0) {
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
            if (currIndex == 0) {
                view1.setBackgroundColor(getResources().getColor(
                        R.color.towfor_du_green));
                view2.setBackgroundColor(getResources().getColor(
                        R.color.white));
                view3.setBackgroundColor(getResources().getColor(
                        R.color.white));
            } else if (currIndex == 1) {
                view2.setBackgroundColor(getResources().getColor(
                        R.color.towfor_du_green));
                view1.setBackgroundColor(getResources().getColor(
                        R.color.white));
                view3.setBackgroundColor(getResources().getColor(
                        R.color.white));
            } else if (currIndex == 2) {
                view3.setBackgroundColor(getResources().getColor(
                        R.color.towfor_du_green));
                view1.setBackgroundColor(getResources().getColor(
                        R.color.white));
                view2.setBackgroundColor(getResources().getColor(
                        R.color.white));
            }
        }
    }
}
