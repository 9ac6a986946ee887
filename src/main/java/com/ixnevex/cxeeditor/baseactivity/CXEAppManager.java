package com.ixnevex.cxeeditor.baseactivity;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the app's open activities in the order they were created; the last one is the current
 * activity.
 */
public class CXEAppManager
{
    private static Stack<Activity> activityStack = new Stack<>();
    private static CXEAppManager instance;

    private CXEAppManager()
    {
    }

    public static CXEAppManager getAppManager()
    {
        if (instance == null)
            instance = new CXEAppManager();
        return instance;
    }

    public void addActivity(Activity activity)
    {
        activityStack.add(activity);
    }

    /**
     * The most recently added activity still open, or null when none is.
     */
    public Activity currentActivity()
    {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Removes the activity from the stack and finishes it unless it is finishing already.
     */
    public void finishActivity(Activity activity)
    {
        if (activity != null)
        {
            activityStack.remove(activity);
            if (!activity.isFinishing())
            {
                activity.finish();
            }
        }
    }

    public void finishAllActivity()
    {
        while (!activityStack.isEmpty())
        {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * Finishes every open activity, then ends the process.
     */
    public void AppExit(Context context)
    {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
