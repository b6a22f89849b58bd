/*
 * Shows a points message built from the score passed to the constructor. The text is filled in
 * onCreate, and tapping the layout region found there dismisses the dialog.
 */
package com.bm.xinteyao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xinteyao.R;

/**
 * 签到成功提示信息的弹窗
 * 
 * 
 */
public class CuccessQiandaoDialog extends Dialog {

	private LinearLayout elseLinearLayout;

	private Context context;
	private String score;

	public CuccessQiandaoDialog(Context context, int theme, String score) {
		super(context, theme);
		this.context = context;
		this.score = score;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_success_ok);

		elseLinearLayout = (LinearLayout) findViewById(R.id.dialog_success_ok_qiandao_else);
		TextView tv = (TextView) findViewById(R.id.dialog_jf);
		// score is inserted as given, so a null score appears as null in the message.
		tv.setText("签到成功！获得" + score + "积分");
		elseLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
