/*
 * Composites timeline tracks as bitmaps over the video through a single shared instance, which
 * gets its tracks and views from a listener that must be set first. getTrackIdentifier hit-tests a
 * screen point against each transformed CG rectangle and stores the hit track as the hand-up
 * track. getBitmapsByPosition then leaves that track out while it renders every track visible at a
 * time position into bitmap items. getFrameBuffers turns those items into textured quads in
 * normalized device coordinates, and releaseFramebuffers hands the framebuffers back to
 * CXFramebufferCache.
 */
package com.ixnevex.cxengine.implement.compositing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.SizeF;
import android.view.View;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDisplayStatusType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache;
import com.ixnevex.cxengine.implement.render.CXFramebuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CXCGController {
    /**
     * Created lazily by instance(); the check-then-create has no locking.
     */
    private static CXCGController instance = null;

    private CXCGControllerLinstener listener = null;
    /**
     * Track found by the last getTrackIdentifier call, skipped when bitmaps are built, until
     * clearHandUp or a later miss resets it to null.
     */
    private UUID handUpTrackId = null;

    public static CXCGController instance() {
        if (instance == null) {
            instance = new CXCGController();
        }

        return instance;
    }

    public void setCGControllerLinstener(CXCGControllerLinstener l) {
        listener = l;
    }

    /**
     * With no listener set, this and getCGTracks return a fresh empty list, so callers just see no
     * tracks.
     */
    private List<CXETimelineTrack> getTracks() {
        if (listener == null) {
            return new ArrayList<>();
        }
        return listener.getTracks();
    }

    private List<CXETimelineTrack> getCGTracks() {
        if (listener == null) {
            return new ArrayList<>();
        }
        return listener.getCGTracks();
    }

    public void clearHandUp() {
        handUpTrackId = null;
    }

    /**
     * Always tests the CG of clip 0 and its first position, whichever clip triggered the call.
     */
    private boolean isInTrack(CXETimelineTrack track, Point inPoint) {
        CXETimelineCG cg = (CXETimelineCG) track.getClip(0).getClip();
        PointF positionCG = cg.getPositions().get(0);
        SizeF sizeCG = cg.getSize();

        RectF frameCG = new RectF(positionCG.x, positionCG.y, positionCG.x + sizeCG.getWidth(), positionCG.y + sizeCG.getHeight());
        // Corners as x,y pairs: left-bottom, right-bottom, left-top, right-top, where bottom is
        // the larger y in screen coordinates.
        float[] clipPoles = new float[]{frameCG.left, frameCG.bottom, frameCG.right, frameCG.bottom,
                frameCG.left, frameCG.top, frameCG.right, frameCG.top};
        PointF center = new PointF(frameCG.left + frameCG.width() / 2f, frameCG.top + frameCG.height() / 2f);

        // Because the scale and rotation are pre-concatenated, points are rotated first, then
        // scaled about the centre, then translated; e.g. frame (10,20,110,70) with centre (60,45),
        // scale 2 and translation (5,0) maps to (-35,-5,165,95).
        Matrix matrix = new Matrix();
        matrix.setTranslate(cg.getTranslationX(), cg.getTranslationY());
        matrix.preScale(cg.getScaleX().floatValue(), cg.getScaleY().floatValue(), center.x, center.y);
        matrix.preRotate(cg.getRotation().floatValue(), center.x, center.y);
        matrix.mapPoints(clipPoles, clipPoles);

        Path path = new Path();
        // Corners are visited 0,1,3,2 so the outline runs around the edge instead of crossing
        // itself.
        path.moveTo(clipPoles[0], clipPoles[1]);
        path.lineTo(clipPoles[2], clipPoles[3]);
        path.lineTo(clipPoles[6], clipPoles[7]);
        path.lineTo(clipPoles[4], clipPoles[5]);
        path.lineTo(clipPoles[0], clipPoles[1]);

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        // The clip region uses the path bounds cut to int, so a point on the rotated quad's
        // outline may fall either way.
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains(inPoint.x, inPoint.y);
    }

    public UUID getTrackIdentifier(double timePosition, Point inPoint) {
        UUID identify = null;
        List<CXETimelineTrack> cgTracks = getCGTracks();
        // The break only leaves the clip loop, so a later track that also contains the point
        // replaces the result.
        for (CXETimelineTrack track : cgTracks) {
            List<CXETimelineClip> clips = track.getClips();
            for (CXETimelineClip clip : clips) {
                // Time bounds are inclusive; watermark tracks are tested at any time position.
                if (timePosition < clip.getPosition() || timePosition > clip.getPosition() + clip.getDuration()) {
                    if (track.getType() != CXETimelineTrackType.WaterMark) {
                        continue;
                    }
                }
                if (isInTrack(track, inPoint)) {
                    identify = track.getIdentify();
                    break;
                }
            }
        }

        // Stored even when null, so a miss clears the previous hand-up track.
        handUpTrackId = identify;
        return identify;
    }

    public List<CXCGDataDrawBitmapItem> getBitmapsByPosition(double timePosition) {
        List<CXETimelineTrack> allTracks = getTracks();
        List<CXCGDataDrawBitmapItem> res = new ArrayList<>();
        for (CXETimelineTrack track : allTracks) {
            if (track.getIdentify() == handUpTrackId) {
                continue;
            }

            List<CXETimelineClip> clips = track.getClips();
            for (CXETimelineClip clip : clips) {
                // Geo information counts only when it is present and its display status is show.
                boolean validGeo = clip.getGeoinformation() == null ? false : (clip.getGeoinformation().displayStatusType
                        == CXETimelineGeoinformationDisplayStatusType.show ? true : false);
                // With valid geo the window shrinks by the transition durations: position 10,
                // duration 5, in 1, out 1 gives covered times 11 to 14; otherwise 10 to 15.
                boolean isCover1 = (timePosition >= clip.getPosition() + (validGeo ? clip.getTransitionInDuration() : 0));
                boolean isCover2 = (timePosition <= clip.getPosition() + clip.getDuration() - (validGeo ? clip.getTransitionOutDuration() : 0));
                boolean isCover = isCover1 && isCover2;
                // Kept when the track always renders, or when covered and the track is CG or the
                // clip has valid geo.
                if (!(track.isAlwaysRender() || (isCover && (track.getType() == CXETimelineTrackType.CG || validGeo)))) {
                    continue;
                }
                // Non-CG tracks that are not always rendered pass a null track, so the view is
                // built from the clip alone.
                CXETimelineTrack drawTrack = track.isAlwaysRender() || (track.getType() == CXETimelineTrackType.CG) ? track : null;
                CXCGDataDrawBitmapItem item = converToViewByCGObject(drawTrack, timePosition, validGeo ? clip : null);
                if (item != null) {
                    res.add(item);
                }
            }
        }

        return res;
    }

    public CXFramebuffer[] getFrameBuffers(double timePosition) {
        List<CXCGDataDrawBitmapItem> bitmaps = getBitmapsByPosition(timePosition);
        List<CXFramebuffer> res = new ArrayList<>();
        for (CXCGDataDrawBitmapItem item : bitmaps) {
            CXFramebuffer fb = new CXFramebuffer();
            PointF positionCG = item.position;
            SizeF sizeCG = item.cgSize;

            RectF frameCG = new RectF(positionCG.x, positionCG.y, positionCG.x + sizeCG.getWidth(), positionCG.y + sizeCG.getHeight());
            // Half the video size converts pixels to the -1..1 range: with 1920x1080, pixel (0,0)
            // becomes (-1,1) and (1920,1080) becomes (1,-1).
            float centerPointX = item.mvSize.getWidth() / 2f;
            float centerPointY = item.mvSize.getHeight() / 2f;

            float[] clipPoles = new float[]{frameCG.left, frameCG.bottom, frameCG.right, frameCG.bottom,
                    frameCG.left, frameCG.top, frameCG.right, frameCG.top};
            PointF center = new PointF(frameCG.centerX(), frameCG.centerY());
            // rotation and scale (pre-concatenated) act on the points before the translation
            Matrix matrix = new Matrix();
            matrix.setTranslate(item.translationX, item.translationY);
            matrix.preScale(item.scaleX, item.scaleY, center.x, center.y);
            matrix.preRotate(item.rotation, center.x, center.y);
            matrix.mapPoints(clipPoles, clipPoles);

            // normalized device coordinates: top edge first, then bottom edge
            float[] vertexData = new float[]{
                    (clipPoles[4] - centerPointX) / centerPointX, -(clipPoles[5] - centerPointY) / centerPointY,
                    (clipPoles[6] - centerPointX) / centerPointX, -(clipPoles[7] - centerPointY) / centerPointY,
                    (clipPoles[0] - centerPointX) / centerPointX, -(clipPoles[1] - centerPointY) / centerPointY,
                    (clipPoles[2] - centerPointX) / centerPointX, -(clipPoles[3] - centerPointY) / centerPointY
            };

            fb.init_texture(item.bitmap, vertexData);
            res.add(fb);
        }

        return res.toArray(new CXFramebuffer[res.size()]);
    }

    /**
     * Each framebuffer from getFrameBuffers goes back to the shared cache; the array must not be
     * used afterwards.
     */
    public void releaseFramebuffers(CXFramebuffer[] fbs, double timePosition) {
        for (CXFramebuffer fb : fbs) {
            CXFramebufferCache.INSTANCE.freeSmallFrame(fb);
        }
    }

    /**
     * Uses the listener without a null check, so a listener must be set first; returns null when
     * no view or no bitmap results, including a null track with a null clip.
     */
    public CXCGDataDrawBitmapItem converToViewByCGObject(CXETimelineTrack track, double timePosition, CXETimelineClip clip) {
        CXCGDataDrawBitmapItem retItem = null;
        View view = listener.generateViewByCGObject(track, timePosition, clip);
        if (view == null) {
            return retItem;
        }

        Bitmap bitmapRes = null;
        if (track == null) {
            if (clip != null) {
                // Without a track, the bitmap size comes from the view's layout params.
                bitmapRes = getBitmapFromView(view, new SizeF(view.getLayoutParams().width, view.getLayoutParams().height));
            }
        } else {
            CXETimelineCG cg = (CXETimelineCG) track.getClip(0).getClip();
            bitmapRes = getBitmapFromView(view, cg.getSize());
        }
        if (bitmapRes == null) {
            return retItem;
        }

        retItem = listener.generateDrawBitmapItem(bitmapRes, track, clip);

        return retItem;
    }

    /**
     * Measures with no constraints, then lays the view out at the given size rounded per axis
     * (100.4 x 50.6 becomes 100 x 51) and returns its drawing cache.
     */
    public Bitmap getBitmapFromView(View view, SizeF sizeCG) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, Math.round(sizeCG.getWidth()), Math.round(sizeCG.getHeight()));
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

}
