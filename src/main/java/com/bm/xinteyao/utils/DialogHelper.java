/*
 * Keeps one lazily created ProgressDialog per helper, so repeated start calls reuse it and never
 * stack a second dialog.
 */
package com.bm.xinteyao.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class DialogHelper {
    private Context context;
    private ProgressDialog progressDialog;

    public DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the dialog; later calls show it again only if it is hidden, so
     * two start calls still show one dialog.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if start was never called or the dialog is already hidden.
     */
    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
