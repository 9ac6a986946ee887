/*
 * Bundles a context, engine and listener; the constructor leaves the listener null until assigned.
 */
package com.ixnevex.cxengine.implement.compositing;

import android.content.Context;

import com.ixnevex.cxengine.CXEngineInterface;

public class CXCGParam {
    public CXCGControllerLinstener listener;
    public Context context = null;
    public CXEngineInterface engine = null;

    public CXCGParam(Context c, CXEngineInterface e) {
        context = c;
        engine = e;
    }

}
