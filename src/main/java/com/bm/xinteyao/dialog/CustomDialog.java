/*
 * Creates a dialog with the given theme and sets the given layout as its content at construction
 * time.
 */
package com.bm.xinteyao.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用指定样式和布局的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
    }
}
