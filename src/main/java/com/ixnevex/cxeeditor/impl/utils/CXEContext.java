package com.ixnevex.cxeeditor.impl.utils;

import android.content.Context;

/**
 * Holds the editor's context for classes that are not handed one (the timeline template data
 * reads its assets through it). The editor screen sets it when it starts.
 */
public class CXEContext {

    private static CXEContext instance;

    private Context context;

    public static CXEContext getInstance() {
        if (instance == null) {
            instance = new CXEContext();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
