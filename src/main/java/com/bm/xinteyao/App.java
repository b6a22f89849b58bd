/*
 * Holds the process-wide state the screens share: the Application instance, the chosen province,
 * city and district ids and names, and the id and RongIM id of the doctor being chatted with.
 * onCreate stores the instance and starts RongIM before any activity runs. The static fields start
 * as empty strings and are read and written directly by other classes, so the last writer wins.
 */
package com.bm.xinteyao;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import io.rong.imkit.RongIM;

/**
 * 应用入口：保存当前选择的收货区域和聊天对象
 */
public class App extends Application {
    /**
     * Assigned only in onCreate, so getInstance returns null for any code that runs before the
     * Application is created.
     */
    private static App instance;

    // 当前选择的省、市、区
    public static String ProvinceId = "";
    public static String ProvinceName = "";
    public static String CityId = "";
    public static String CityName = "";
    public static String DistrictId = "";
    public static String DistrictName = "";

    // 当前聊天的医生（后台用户id和融云id）
    public static String DoctorId = "";
    public static String DoctorToken = "";

    // 从商品详情选择区域时为true，选到城市即返回
    public boolean GoodsDetailsAddress = false;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RongIM.init(this);
    }

    /**
     * 当前进程名
     */
    public static String getCurProcessName(Context context) {
        // Matches this process's pid against the running processes and returns the first one's
        // name, or null when no entry has that pid.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
