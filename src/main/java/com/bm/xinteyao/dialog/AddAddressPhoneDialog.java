/*
 * Phone-entry dialog with cancel and confirm buttons, whose views exist only after onCreate has
 * run. Until the dialog is created, for example by show, confirm fails on a null button and
 * getmEditText returns null. Cancel always dismisses the dialog.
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
 * 添加地址时填写手机号的弹窗
 * 
 * 
 */
public class AddAddressPhoneDialog extends Dialog {

	private TextView mTextViewCancel;
	private TextView mTextviewConfirm;
	private EditText mEditText;
	public String msg;
	private Context context;

	public AddAddressPhoneDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_address_phone);
		findById();
		addliner();

	}

	/**
	 * 初始化控件
	 */
	private void findById() {
		mTextViewCancel = (TextView) findViewById(R.id.add_address_dialog_cancel_phone);
		mTextviewConfirm = (TextView) findViewById(R.id.add_address_dialog_confirm_phone);
		mEditText=(EditText)findViewById(R.id.add_address_dialog_nickname_phone);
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
	 * The caller's listener is the only confirm action, so it must read the field and dismiss the
	 * dialog if the dialog should close.
	 */
	public void confirm(View.OnClickListener v) {
		mTextviewConfirm.setOnClickListener(v);
	}
	
	public EditText getmEditText() {
		return mEditText;
	}
}
