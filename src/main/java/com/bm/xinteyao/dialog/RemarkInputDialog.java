/*
 * Lets the user edit an order remark. The stored text is put into the field when the dialog is
 * first created, cancel dismisses, and the caller reads the field through getmEditText when
 * confirm is tapped.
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
 * 订单备注填写弹窗
 */
public class RemarkInputDialog extends Dialog {

    private TextView mTextViewCancel;
    private TextView mTextviewConfirm;
    private EditText mEditText;
    private String content;

    public RemarkInputDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remark_input);
        mTextViewCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        mTextviewConfirm = (TextView) findViewById(R.id.tv_dialog_confirm);
        mEditText = (EditText) findViewById(R.id.et_dialog_nickname);
        mEditText.setText(content);
        mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // 在show()之前调用，显示已填写的备注
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The button is found in onCreate, which runs during the first show(), so call this only after
     * show().
     */
    public void confirm(View.OnClickListener v) {
        mTextviewConfirm.setOnClickListener(v);
    }

    /**
     * Returns null until onCreate has run.
     */
    public EditText getmEditText() {
        return mEditText;
    }
}
