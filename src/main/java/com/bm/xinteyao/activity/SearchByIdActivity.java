/*
 * Lets the user type a doctor ID and passes it to ScanDoctorActivity as the discountCode extra
 * with type "ID". That type makes the lookup's not-found dialog talk about IDs.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.xinteyao.R;
import com.bm.xinteyao.utils.Tools;

public class SearchByIdActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_change;
	private Button btn_search;
	private EditText et_code;
	
	@Override
	public int inflateContentView() {
		return R.layout.activity_search_by_id;
	}

	@Override
	public void findViews() {
		btn_change = (Button) findViewById(R.id.btn_change);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_code = (EditText) findViewById(R.id.et_code);
	}

	@Override
	public void init() {
		setTitleText("输入ID");
	}

	@Override
	public void addListeners() {
		btn_change.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}
	@Override
	public void onClick(View v){
		switch (v.getId()){
		case R.id.btn_change:
			// Returns to the previous screen.
			finish();
			break;
		case R.id.btn_search:
			// The text is passed untrimmed. When Tools.isNull judges it empty, a toast asks for an
			// ID instead.
			if(!Tools.isNull(et_code.getText().toString())){
				startActivity(new Intent().setClass(SearchByIdActivity.this, ScanDoctorActivity.class).putExtra("discountCode", et_code.getText().toString()).putExtra("type", "ID"));
			}else{
				showToast("请输入ID");
			}
			break;
		}
	}
}
