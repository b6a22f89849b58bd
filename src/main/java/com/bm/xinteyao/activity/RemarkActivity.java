/*
 * Edits a single remark: the caller passes it in the "remark" extra and it appears prefilled. The
 * OK button returns the edited text, untrimmed, under the same key with RESULT_OK.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.xinteyao.R;

public class RemarkActivity extends BaseActivity {
	private EditText et_remark;
	private Button btn_ok;
	private String remark = "";

	@Override
	public int inflateContentView() {
		return R.layout.activity_remark;
	}

	@Override
	public void findViews() {
		et_remark = (EditText) findViewById(R.id.et_remark);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	public void init() {
		setTitleText("备注");
		// If the extra is missing this is null, and the field starts empty.
		remark = getIntent().getStringExtra("remark");
		et_remark.setText(remark);
	}

	@Override
	public void addListeners() {
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the text exactly as typed, including surrounding spaces.
				String remark = et_remark.getText().toString();

				Intent intent = new Intent();
				intent.putExtra("remark", remark);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
