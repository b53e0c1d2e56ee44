/*
 * Initializes xUtils at process start, publishes the Application through a static getter, and
 * keeps a static list of registered activities so exit can finish them all.
 */
package com.telvilia.www.app.base;

import android.app.Activity;
import android.app.Application;

import org.xutils.x;

import java.util.LinkedList;
import java.util.List;

/**
 * Fuction:应用入口，记住所有打开的Activity以便一次退出
 */
public class ExitApplication extends Application {
    private static ExitApplication instance;
    private static final List<Activity> activityList = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
    }

    public static ExitApplication getInstance() {
        return instance;
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //结束所有Activity
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Cleared after the loop so the list isn't changed while it is iterated.
        activityList.clear();
    }
}
