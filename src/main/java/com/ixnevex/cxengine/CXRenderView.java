/*
 * A SurfaceView that serves as the engine's drawing surface. Because the class is package-private,
 * code outside this package obtains it through CXEngineFactory. Both constructors call init, which
 * registers a holder callback. That callback logs surface creation, format or size changes, and
 * destruction at verbose level while DEBUG is true, and it does nothing else.
 */
package com.ixnevex.cxengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CXRenderView extends SurfaceView {

    /**
     * A compile-time constant, so setting it to false lets javac drop the guarded log calls
     * entirely.
     */
    private static final boolean DEBUG = true;

    private static final String TAG = "CXRender";

    public CXRenderView(Context context) {
        super(context);
        init();
    }

    public CXRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Attaching the callback in the constructor path means it is in place before the holder
        // reports the first surfaceCreated.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (DEBUG) Log.v(TAG, "surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                // Logs the new format code and the pixel size, for example "width=1080,
                // height=1920" on a portrait surface.
                if (DEBUG) Log.v(TAG, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (DEBUG) Log.v(TAG, "surfaceDestroyed");
            }
        });
    }


    private static class CXRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl10) {

        }
    }
}
