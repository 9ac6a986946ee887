/*
 * A single instance becomes the process's default uncaught-exception handler through init. A crash
 * is first saved to the app's private files and then passed to the handler that was the default
 * before, so the usual crash handling still runs.
 */
package com.ixnevex.cxedit.application;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Catches exceptions no thread handles: writes the stack trace to files/crash/crash-TIME.txt, then
 * hands the exception on to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler()
    {
    }

    public static CrashHandler getInstance()
    {
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    public void init(Context context)
    {
        // saveCrashInfo reads this context, so init must run before any crash can reach this
        // handler.
        this.context = context;
        // Without this check a second init would save this object as defaultHandler, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this)
        {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // The report is written first because the previous handler may end the process.
        saveCrashInfo(thread, ex);
        if (defaultHandler != null)
        {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex)
    {
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        // The millisecond timestamp gives each crash its own file; two crashes in the same
        // millisecond would share one.
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file)))
        {
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e)
        {
            Log.e(TAG, "cannot write " + file, e);
        }
    }
}
