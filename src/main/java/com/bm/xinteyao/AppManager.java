/*
 * Keeps a stack of the live activities so screens can be finished by class or all at once.
 * BaseActivity pushes each activity in onCreate and removes it in onDestroy. All instances share
 * one static stack.
 */
package com.bm.xinteyao;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {
    /**
     * Static, so every AppManager shares this stack whatever instance is used.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从栈中移除Activity（已销毁）
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because the loop removes from the stack, which would throw
        // ConcurrentModificationException on a direct iteration; only exact class matches are
        // finished, not subclasses.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        // Clearing here makes the later removeActivity calls from each onDestroy no-ops.
        activityStack.clear();
    }
}
