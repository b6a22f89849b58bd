/*
 * Text-input dialog whose layout and views are bound in the constructor rather than onCreate, so
 * confirm, cancel, setDialogText and getmEditText work right after construction, before show.
 * Cancel dismisses by default. Calling cancel replaces that listener, because a view holds a
 * single click listener, so the replacement must dismiss the dialog itself if it should close.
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
 * 订单详情中取消订单，申请退货的弹窗
 * 
 */
public class FeedBackDialog extends Dialog {

	private TextView mTextViewCancel;
	private TextView mTextviewConfirm;
	private EditText feed_back_content;
	public String msg;
	private Context context;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_slogan;

	public FeedBackDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.dialog_return_request);
		findById();
		addliner();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * 初始化控件
	 */
	private void findById() {
		mTextViewCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
		mTextviewConfirm = (TextView) findViewById(R.id.tv_dialog_confirm);
		feed_back_content = (EditText) findViewById(R.id.feed_back_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);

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
	 * Sets the title and content text and makes both views visible on every call, whatever their
	 * visibility in the layout.
	 */
	public void setDialogText(String title, String content, String slogan) {

		tv_title.setText(title);
		tv_content.setText(content);
		tv_title.setVisibility(View.VISIBLE);
		tv_content.setVisibility(View.VISIBLE);
	}

	public void confirm(View.OnClickListener v) {
		mTextviewConfirm.setOnClickListener(v);
	}

	/**
	 * Replaces the dismissing listener set in the constructor, and the dialog then closes only if
	 * the new listener dismisses it.
	 */
	public void cancel(View.OnClickListener v) {
		mTextViewCancel.setOnClickListener(v);
	}

	public EditText getmEditText() {
		return feed_back_content;
	}
}
