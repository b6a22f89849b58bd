package com.bm.xinteyao.activity;

import com.bm.xinteyao.R;

public class MoreActivity extends BaseActivity {
	


	@Override
	public int inflateContentView() {
		return R.layout.activity_more;
	}

	@Override
	public void findViews() {
		
	}

	@Override
	public void init() {
		setTitleText("更多");
	}

	@Override
	public void addListeners() {
		
	}



}
