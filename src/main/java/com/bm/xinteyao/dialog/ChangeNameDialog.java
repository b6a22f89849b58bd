/*
 * Name-editing dialog: onCreate sets the layout, looks up the cancel and confirm views and the
 * text field, gives the field focus and makes cancel dismiss. Until the dialog is created, for
 * example through show, confirm would hit a null button and getmEditText returns null.
 */
package com.bm.xinteyao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.xinteyao.R;

/**
 * 左右两个按钮的dialog
 * 
 * 
 */
public class ChangeNameDialog extends Dialog {

	private TextView mTextViewCancel;
	private TextView mTextviewConfirm;
	private EditText mEditText;
	public String msg;
	private Context context;

	public ChangeNameDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_name);
		findById();
		addliner();

	}

	/**
	 * 初始化控件
	 */
	private void findById() {
		mTextViewCancel = (TextView) findViewById(R.id.change_name_dialog_cancel);
		mTextviewConfirm = (TextView) findViewById(R.id.change_name_dialog_confirm);
		mEditText=(EditText)findViewById(R.id.change_name_dialog_nickname);
		mEditText.requestFocus();
	}

	private void addliner() {
		mTextViewCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
	}

	/**
	 * Confirm has no default action, so the listener passed here decides whether the dialog
	 * closes.
	 */
	public void confirm(View.OnClickListener v) {
		mTextviewConfirm.setOnClickListener(v);
	}
	
	public EditText getmEditText() {
		return mEditText;
	}
}
