/*
 * Pairs a renderer that supplies a Canvas with drawable objects that paint onto it at a
 * presentation time.
 */
package com.ixnevex.cxengine;

import android.graphics.Canvas;

public interface CXEngineCGRender {
    Canvas onDrawViewBegin();
    void onDrawViewEnd();

    //后处理需要继承
    interface CGRenderAble {
        void drawWithPts(Canvas canvas, double pts);

        void setRender(CXEngineCGRender render);
    }
}
