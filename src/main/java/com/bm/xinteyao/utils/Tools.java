/*
 * Static helpers. Login data lives in the private "user_info" preferences file: setUserBean stores
 * the user as Gson JSON under "userBean", and getUserBean reads it back through getShareByKey. The
 * other helpers stand alone: phone check, null-like string check, two-decimal formatting, status
 * bar height and hiding the keyboard.
 */
package com.bm.xinteyao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bm.xinteyao.bean.UserBean;
import com.google.gson.Gson;

import java.text.DecimalFormat;

/**
 * 常用工具：登录信息（保存在"user_info"中）、手机号校验、金额格式等
 */
public class Tools {
    private static final String USER_INFO = "user_info";
    private static final String USER_BEAN = "userBean";

    /**
     * 读取"user_info"中保存的值，没有时返回""
     */
    public static String getShareByKey(Context context, String key) {
        // The "" default means callers never receive null for a missing key.
        return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 保存登录用户
     */
    public static void setUserBean(Context context, UserBean userBean) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit();
        editor.putString(USER_BEAN, new Gson().toJson(userBean));
        // commit writes to storage synchronously on the calling thread.
        editor.commit();
    }

    /**
     * 登录用户，未登录过时为null
     */
    public static UserBean getUserBean(Context context) {
        String json = getShareByKey(context, USER_BEAN);
        // An empty value means no user was ever saved.
        if (json.equals("")) {
            return null;
        }
        return new Gson().fromJson(json, UserBean.class);
    }

    /**
     * 是否为11位手机号
     */
    public static boolean validatePhone(String phone) {
        // The number must be 11 digits: 1, then 3–9, then nine more digits. "13812345678" passes;
        // "12812345678" fails.
        return phone.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isNull(String str) {
        // The literal text "null" counts as empty, as do null and "".
        return str == null || str.equals("") || str.equals("null");
    }

    /**
     * 保留两位小数
     */
    public static String getFloatDotStr(String num) {
        // "##0.00" always gives two decimals and at least one integer digit: "3" becomes "3.00",
        // "0.5" becomes "0.50", and "1.006" becomes "1.01". Text that is not a number throws
        // NumberFormatException from parseDouble.
        return new DecimalFormat("##0.00").format(Double.parseDouble(num));
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusbarHeigth(Context context) {
        // Looks up the platform's status_bar_height dimension by name and converts it to pixels
        // for this screen.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window whose token the view carries.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
