/*
 * Shows a reminder with a title, content and an optional slogan. The cancel button dismisses by
 * default, and callers attach the confirm action through confirm.
 */
package com.bm.xinteyao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bm.xinteyao.R;

/**
 * 提醒对话框（默认为支付提醒），带取消、确定按钮
 */
public class PayRemindDialog extends Dialog {
    private TextView tv_title, tv_content, tv_slogan, tv_cancel, tv_confirm;

    public PayRemindDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_pay_remind);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_slogan = (TextView) findViewById(R.id.tv_slogan);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        // Views are looked up in the constructor, so setDialogText, confirm and cancel work before
        // show(); calling cancel again replaces this default dismiss.
        cancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置标题、内容、口号（口号为空时不显示）
     */
    public void setDialogText(String title, String content, String slogan) {
        tv_title.setText(title);
        tv_content.setText(content);
        tv_slogan.setText(slogan);
        // slogan is dereferenced here, so pass an empty string rather than null to hide the line.
        tv_slogan.setVisibility(slogan.equals("") ? View.GONE : View.VISIBLE);
    }

    public void confirm(View.OnClickListener listener) {
        tv_confirm.setOnClickListener(listener);
    }

    public void cancel(View.OnClickListener listener) {
        tv_cancel.setOnClickListener(listener);
    }
}
