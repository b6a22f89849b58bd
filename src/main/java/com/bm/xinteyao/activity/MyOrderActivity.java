/*
 * Shows the user's orders in a four-page swipeable pager with one MyOrderFragment per page, each
 * given an "OrderType" argument from "0" to "3". The "itemId" intent extra picks the starting
 * page. SetPageNumber highlights that page's tab first, then InitViewPager builds the pager and
 * moves to the same page. SetBarTextView needs the views from findViews, and SetPageNumber must
 * run before InitViewPager because it fills meed. After that, taps on the four labels move the
 * pager, and each page change calls SetBarTextView, so the green label and the visible cursor bar
 * follow the current page.
 */
package com.bm.xinteyao.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.MyFragmentPagerAdapter;
import com.bm.xinteyao.fragment.MyOrderFragment;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

	private TextView view1;
	private TextView view2;
	private TextView view3;
	private TextView view4;

	private ViewPager mPager;// 页卡内容
	/**
	 * Raw "itemId" extra. SetPageNumber stores it and InitViewPager reads it again. A value other
	 * than "0" to "3" gets no highlight and leaves the pager on its first page.
	 */
	private String meed;
	private ArrayList<Fragment> fragmentList;// Tab页面列表
	private TextView barText;
	/**
	 * Index last passed to SetBarTextView.
	 */
	private int currIndex;// 当前页卡编号

	private TextView TVBar0;
	private TextView TVBar1;
	private TextView TVBar2;
	private TextView TVBar3;

	@Override
	public int inflateContentView() {
		return R.layout.activity_my_order;
	}

	@Override
	public void findViews() {
		view1 = (TextView) findViewById(R.id.tv_guid1);
		view2 = (TextView) findViewById(R.id.tv_guid2);
		view3 = (TextView) findViewById(R.id.tv_guid3);
		view4 = (TextView) findViewById(R.id.tv_guid4);
		// The four cursor bars sit under the labels in the same order, so TVBar0 belongs to view1,
		// and so on.
		TVBar0 = (TextView) findViewById(R.id.cursor0);
		TVBar1 = (TextView) findViewById(R.id.cursor1);
		TVBar2 = (TextView) findViewById(R.id.cursor2);
		TVBar3 = (TextView) findViewById(R.id.cursor3);
		// All bars share one colour. From here on only their visibility changes to mark the
		// selected tab.
		TVBar0.setBackgroundColor(getResources().getColor(R.color.general_title_background));
		TVBar1.setBackgroundColor(getResources().getColor(R.color.general_title_background));
		TVBar2.setBackgroundColor(getResources().getColor(R.color.general_title_background));
		TVBar3.setBackgroundColor(getResources().getColor(R.color.general_title_background));
	}

	@Override
	public void init() {
	    setTitleText("我的订单");
		SetPageNumber();
		InitViewPager();
	}

	@Override
	public void addListeners() {
		// Each label holds a fixed page index matching its position in fragmentList, so view1
		// opens page 0 and view4 opens page 3.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
		view4.setOnClickListener(new txListener(3));
	}

	/**
	 * Moves the pager to a fixed page. The highlight is then updated by MyOnPageChangeListener
	 * rather than here.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);

		}
	};

	@Override
	public void onClick(View paramView) {

	}

	/**
	 * Highlights the starting tab directly, because the page-change listener is attached only
	 * after the initial setCurrentItem and so never reports that first selection. For example, "2"
	 * makes view3 green and shows TVBar2.
	 */
	private void SetPageNumber() {
		meed = this.getIntent().getExtras().getString("itemId");
		if (meed.equals("1")) {
			SetBarTextView(1);
		} else if (meed.equals("2")) {
			SetBarTextView(2);
		} else if (meed.equals("3")) {
			SetBarTextView(3);
		} else if (meed.equals("0")) {
			SetBarTextView(0);
		}
	}

	/**
	 * The order of fragmentList is the page order: page k gets OrderType "k", and the tab
	 * listeners and SetBarTextView rely on that same numbering.
	 */
	public void InitViewPager() {

		mPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		Fragment btFragment = new MyOrderFragment();
		Fragment secondFragment = new MyOrderFragment();
		Fragment thirdFragment = new MyOrderFragment();
		Fragment foreFragment = new MyOrderFragment();
		Bundle OrderTypeA = new Bundle();
		OrderTypeA.putString("OrderType", "0");
		Bundle OrderTypeB = new Bundle();
		OrderTypeB.putString("OrderType", "1");
		Bundle OrderTypeC = new Bundle();
		OrderTypeC.putString("OrderType", "2");
		Bundle OrderTypeD = new Bundle();
		OrderTypeD.putString("OrderType", "3");
		btFragment.setArguments(OrderTypeA);
		secondFragment.setArguments(OrderTypeB);
		thirdFragment.setArguments(OrderTypeC);
		foreFragment.setArguments(OrderTypeD);
		fragmentList.add(btFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		fragmentList.add(foreFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		// Uses the same mapping as SetPageNumber, so the first page shown matches the tab already
		// highlighted.
		if (meed.equals("1")) {
			mPager.setCurrentItem(1);
		} else if (meed.equals("2")) {
			mPager.setCurrentItem(2);
		} else if (meed.equals("3")) {
			mPager.setCurrentItem(3);
		} else if (meed.equals("0")) {
			mPager.setCurrentItem(0);
		}
		// Attached last, so the initial setCurrentItem above does not call SetBarTextView a second
		// time.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * 当页面正在滑动时执行
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * 当页面已经被选中时执行
		 */
		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the newly selected page index, 0 to 3, which is the same numbering
			// SetBarTextView switches on.
			SetBarTextView(arg0);
		}

		/**
		 * 当页面的滑动状态改变时执行
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * For 0 to 3, exactly one cursor bar is visible and one label is green, while the other three
	 * are hidden or white. For example, 3 shows TVBar3 and greens view4. Any other value only
	 * updates currIndex and changes no view.
	 */
	private void SetBarTextView(int Numb) {
		currIndex = Numb;
		switch (currIndex) {
		case 0:
			TVBar0.setVisibility(View.VISIBLE);
			TVBar1.setVisibility(View.INVISIBLE);
			TVBar2.setVisibility(View.INVISIBLE);
			TVBar3.setVisibility(View.INVISIBLE);
			view1.setBackgroundColor(getResources().getColor(R.color.towfor_du_green));
			view2.setBackgroundColor(getResources().getColor(R.color.white));
			view3.setBackgroundColor(getResources().getColor(R.color.white));
			view4.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case 1:
			TVBar1.setVisibility(View.VISIBLE);
			TVBar0.setVisibility(View.INVISIBLE);
			TVBar2.setVisibility(View.INVISIBLE);
			TVBar3.setVisibility(View.INVISIBLE);
			view2.setBackgroundColor(getResources().getColor(R.color.towfor_du_green));
			view1.setBackgroundColor(getResources().getColor(R.color.white));
			view3.setBackgroundColor(getResources().getColor(R.color.white));
			view4.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case 2:
			TVBar2.setVisibility(View.VISIBLE);
			TVBar1.setVisibility(View.INVISIBLE);
			TVBar0.setVisibility(View.INVISIBLE);
			TVBar3.setVisibility(View.INVISIBLE);
			view3.setBackgroundColor(getResources().getColor(R.color.towfor_du_green));
			view2.setBackgroundColor(getResources().getColor(R.color.white));
			view1.setBackgroundColor(getResources().getColor(R.color.white));
			view4.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case 3:
			TVBar3.setVisibility(View.VISIBLE);
			TVBar1.setVisibility(View.INVISIBLE);
			TVBar2.setVisibility(View.INVISIBLE);
			TVBar0.setVisibility(View.INVISIBLE);
			view4.setBackgroundColor(getResources().getColor(R.color.towfor_du_green));
			view2.setBackgroundColor(getResources().getColor(R.color.white));
			view3.setBackgroundColor(getResources().getColor(R.color.white));
			view1.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		}
	}

}
