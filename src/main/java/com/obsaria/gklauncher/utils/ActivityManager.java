/*
 * Tracks open activities in a static stack so any screen can reach or close the most recently
 * added one, or close them all. add appends to the end, so the top is always the last element. The
 * stack and instance are static, so every caller of getInstance shares one state. The stack is
 * created only on the first add, which is why every reader checks it for null.
 */
package com.obsaria.gklauncher.utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityManager {
    public static Stack<Activity> activityStack;
    public static ActivityManager instance;

    /**
     * 单一实例
     */
    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void add(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * Returns the most recently added activity, or null when nothing has been added or the stack
     * is empty.
     */
    public Activity getTopActivity() {
        Activity activity = null;
        if(activityStack!=null&&!activityStack.isEmpty()){
            activity = activityStack.lastElement();
        }
        return activity;
    }


    /**
     * Goes through finishActivity, so the top entry is also dropped from the stack; does nothing
     * on an empty stack.
     */
    public void finishTopActivity() {
        Activity activity = null;
        if (activityStack != null && !activityStack.isEmpty()) {
            activity = activityStack.lastElement();
            finishActivity(activity);
        }
    }

    public void remove(Activity activity) {
        if (activity != null) {
            if (activityStack != null) {
                activityStack.remove(activity);
            }
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (activityStack != null) {
                activityStack.remove(activity);
            }
            activity.finish();
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // Every non-null entry is finished first, then clear empties the stack in one step.
        if (activityStack != null) {
            for (int i = 0, size = activityStack.size(); i < size; i++) {
                if (activityStack.get(i) != null) {
                    activityStack.get(i).finish();
                }
            }
            activityStack.clear();
        }
    }
}
