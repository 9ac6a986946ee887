/*
 * Declares what a compositing controller provides: capturing a view as a bitmap of a target size,
 * mapping a presentation time and point offset to a track identifier, obtaining and releasing
 * framebuffers by presentation time, registering a listener, and returning its concrete
 * CXCGController.
 */
package com.ixnevex.cxengine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SizeF;
import android.view.View;

import com.ixnevex.cxengine.implement.compositing.CXCGController;
import com.ixnevex.cxengine.implement.compositing.CXCGControllerLinstener;
import com.ixnevex.cxengine.implement.render.CXFramebuffer;

import java.util.UUID;

public interface CXControllerInterface {

    void clearHandUp();

    Bitmap getBitmapFromView(View trackView, SizeF targetSize);

    UUID getTrackIdentifier(double pts, Point offSet);

    CXFramebuffer[] getFrameBuffers(double pts);

    void releaseFramebuffers(CXFramebuffer[] framebuffers, double pts) ;

    void setCGControllerLinstener(CXCGControllerLinstener linstener) ;

    CXCGController instance();
}
