/*
 * Writes a red 64×36 JPEG to a temporary folder and adds it as a clip on a video track of a new
 * timeline. On the render thread, it opens a CXCompositingClip for that clip and at once asks for
 * the frame at time 0 with a seek. The test checks the duration written into the frame. It then
 * runs an empty sync, so work posted while opening finishes while the file still exists.
 */
package com.ixnevex.cxengine.implement.compositing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineDataCreator;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxengine.implement.render.CXFramebuffer;
import com.ixnevex.cxengine.implement.render.CXRenderContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picture clip on the render thread, as the engine's threads reach it. */
@RunWith(RobolectricTestRunner.class)
public class CXCompositingClipTest {
    /**
     * TemporaryFolder deletes its files after the test, which is why the test ends with an empty
     * sync.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A frame asked for before the picture's transform is made (open posts it) is drawn as it is. */
    @Test
    public void aPictureAskedForRightAfterItOpensIsDrawn() throws Exception {
        File picture = tmp.newFile("red.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CXETimeline timeline = CXETimelineDataCreator.createInstance();
        CXETimelineTrack track = timeline.addTrack(CXETimelineTrackType.Video);
        // The cast relies on addFile returning the engine's clip type, which the CXCompositingClip
        // constructor takes.
        CXEEngineClip clip = (CXEEngineClip) track.addFile("red", picture.toURI().toURL(), 0, 4, "red", 0, 4);
        CXRenderContext.instance().init(RuntimeEnvironment.getApplication());

        // The framebuffer matches the picture's size and is made outside sync; getImage writes
        // into it, including its duration.
        CXFramebuffer frame = new CXFramebuffer(64, 36);
        CXRenderContext.sync(() -> {
            CXCompositingClip opened = new CXCompositingClip(clip, CXCompositingClip.ClipType.video);
            // getImage runs straight after the constructor inside one sync block, so nothing the
            // constructor posted to the render thread has run yet.
            opened.getImage(0L, CXEngineInterface.SeekParam.SEEK_TYPE.seek, frame);
        });
        // 40,000 µs is 40 ms, one frame's time at 25 frames a second.
        assertEquals(40_000L, frame.durationTimeUs);
        // the transform open posted is made before the picture's folder goes
        CXRenderContext.sync(() -> { });
    }
}
