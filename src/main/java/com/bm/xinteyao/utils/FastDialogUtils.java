/*
 * Builds the app's dialogs and bottom popup menus from fixed layouts. Each dialog uses
 * custom_dialog_style and closes itself before running the caller's listener. Each popup menu goes
 * through showBottomPopup, which pairs every item id with the listener at the same index and also
 * wires a cancel item. The class keeps no state besides its shared instance, so any caller can use
 * getInstance.
 */
package com.bm.xinteyao.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.xinteyao.R;

/**
 * 常用对话框和底部弹出菜单
 */
public class FastDialogUtils {
    private static FastDialogUtils instance;

    /**
     * The instance is created on the first call and returned on every later one.
     */
    public static FastDialogUtils getInstance() {
        if (instance == null) {
            instance = new FastDialogUtils();
        }
        return instance;
    }

    /**
     * 提示信息，一个确定按钮
     */
    public void createSingleButtonDialog(Context context, String content) {
        // A null title leaves the title view as the layout defines it, and a null listener means
        // OK only closes the dialog.
        createSingleButtonDialog1(context, null, content, null);
    }

    /**
     * 带标题的提示信息，点确定后执行listener
     */
    public void createSingleButtonDialog1(Context context, String title, String content,
                                          final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.fast_dialog_single_button);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        // The title view is made visible only when a title is passed; otherwise it keeps the
        // layout's default visibility.
        if (title != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        ((TextView) dialog.findViewById(R.id.tv_dialog_content)).setText(content);
        dialog.findViewById(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the optional listener receives the clicked OK
                // view.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        dialog.show();
    }

    /**
     * 确认对话框：取消、确定，点确定后执行listener
     */
    public void createCustomDialog(Context context, String content, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.fast_dialog_custom);
        ((TextView) dialog.findViewById(R.id.tv_dialog_content)).setText(content);
        // Cancel only closes the dialog; the listener is not called.
        dialog.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unlike the single-button dialog, there is no null check here, so callers must
                // pass a listener.
                listener.onClick(v);
            }
        });
        dialog.show();
    }

    /**
     * 底部弹出：拍照、相册、取消
     */
    public void initHeadPopupWindow(Activity activity, View parent, View.OnClickListener cameraListener,
                                    View.OnClickListener albumListener) {
        // The ids and listeners are matched by index: the camera item gets cameraListener and the
        // album item gets albumListener.
        showBottomPopup(activity, parent, R.layout.fast_popup_head,
                new int[]{R.id.tv_popup_camera, R.id.tv_popup_album},
                new View.OnClickListener[]{cameraListener, albumListener});
    }

    /**
     * 底部弹出：拍照、相册、取消（上传处方）
     */
    public void initHeadPopupWindow1(Activity activity, View parent, View.OnClickListener cameraListener,
                                     View.OnClickListener albumListener) {
        // Shows exactly the same menu as initHeadPopupWindow.
        initHeadPopupWindow(activity, parent, cameraListener, albumListener);
    }

    /**
     * 底部弹出分享：QQ、微信、朋友圈、新浪微博、取消
     */
    public void initSharePopupWindow(Activity activity, View parent, View.OnClickListener qqListener,
                                     View.OnClickListener wechatListener, View.OnClickListener momentsListener,
                                     View.OnClickListener sinaListener) {
        // The four share items are matched to the four listeners by index. The layout must hold
        // all four ids plus tv_popup_cancel.
        showBottomPopup(activity, parent, R.layout.fast_popup_share,
                new int[]{R.id.tv_share_qq, R.id.tv_share_wechat, R.id.tv_share_moments, R.id.tv_share_sina},
                new View.OnClickListener[]{qqListener, wechatListener, momentsListener, sinaListener});
    }

    /**
     * Inflates the layout, shows it full width at the bottom of the window that holds parent, and
     * makes each listed item dismiss the popup before calling its listener. listeners must be at
     * least as long as ids, since listeners[i] is read for each ids[i].
     */
    private void showBottomPopup(Activity activity, View parent, int layout, int[] ids,
                                 final View.OnClickListener[] listeners) {
        View view = activity.getLayoutInflater().inflate(layout, null);
        // The last argument makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background, here fully transparent colour 0, set together with outside-touchable, lets
        // a tap outside the popup dismiss it. PopupWindow needs a background for that on older
        // platforms.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        for (int i = 0; i < ids.length; i++) {
            // Copied to a final local so each anonymous handler captures its own listener.
            final View.OnClickListener listener = listeners[i];
            view.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    listener.onClick(v);
                }
            });
        }
        // Every layout passed in must contain tv_popup_cancel, which only closes the popup.
        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Gravity.BOTTOM with zero offsets pins the popup to the bottom edge of parent's window.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
