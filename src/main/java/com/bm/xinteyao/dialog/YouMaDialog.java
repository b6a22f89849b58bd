/*
 * Prompts when no discount code was entered; the caller wires both buttons, and neither has a
 * default action.
 */
package com.bm.xinteyao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bm.xinteyao.R;

/**
 * 未填写优惠码时的提示弹窗
 */
public class YouMaDialog extends Dialog {

    private TextView mTextViewCancel;
    private TextView mTextviewConfirm;

    public YouMaDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_you_ma);
        mTextViewCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        mTextviewConfirm = (TextView) findViewById(R.id.tv_dialog_confirm);
    }

    /**
     * Both buttons are found in onCreate, which runs on the first show(), so confirm and cancel
     * must be called after show().
     */
    public void confirm(View.OnClickListener v) {
        mTextviewConfirm.setOnClickListener(v);
    }

    public void cancel(View.OnClickListener v) {
        mTextViewCancel.setOnClickListener(v);
    }
}
