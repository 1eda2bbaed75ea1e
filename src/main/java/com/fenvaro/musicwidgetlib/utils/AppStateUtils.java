package com.fenvaro.musicwidgetlib.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/** Whether a service of this app runs, and whether an activity of it is open or in front. */
public class AppStateUtils {

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On current Android this lists only the caller's own services, which is all this check
        // needs.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The activity is at the top of the app's front task. */
    public static boolean isActivityInForeground(Context context, String className) {
        List<ActivityManager.RunningTaskInfo> tasks = runningTasks(context);
        // The first task is the most recent one. With no tasks the answer is false.
        return !tasks.isEmpty() && isClass(tasks.get(0).topActivity, className);
    }

    /** The activity is in one of the app's tasks. */
    public static boolean isActivityRunning(Context context, String className) {
        for (ActivityManager.RunningTaskInfo task : runningTasks(context)) {
            // Only the top and base activities are compared, so an activity in the middle of a
            // task's stack is not found.
            if (isClass(task.topActivity, className) || isClass(task.baseActivity, className)) {
                return true;
            }
        }
        return false;
    }

    private static List<ActivityManager.RunningTaskInfo> runningTasks(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningTasks(Integer.MAX_VALUE);
    }

    private static boolean isClass(ComponentName component, String className) {
        // A null component never matches.
        return component != null && className.equals(component.getClassName());
    }
}
