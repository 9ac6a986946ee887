/*
 * Checks the timeline data model on a few small timelines. Cutting a clip and then saving and
 * loading must keep each clip's identity, place and trims. A clip's JSON snapshot and a track's
 * JSON must restore geoinformation, crop key frames and CG title settings. Extending an audio clip
 * over the next one must shorten that one, and lengthening a clip past its file's end must move
 * its trim-in back. Timelines come from CXETimelineDataCreator and use file URLs under a per-test
 * temporary folder.
 */
package com.ixnevex.cxedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;

import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineDataCreator;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackClipParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeutility.source.CXETuples;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TimelineModelTest {
    /**
     * Gives each test its own folder for the media URLs and the saved JSON, removed after the
     * test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Video clip a covers 0..4 from a 4 s file, trimmed 0..4. Clip b sits at 4 in a 6 s file
     * trimmed 1..5, so it runs 4 s and ends at 8. Music m covers 0..8 from an 8 s file.
     */
    private CXETimeline twoClipTimeline() throws Exception {
        CXETimeline timeline = CXETimelineDataCreator.createInstance();
        CXETimelineTrack video = timeline.addTrack(CXETimelineTrackType.Video);
        video.addFile("a", new File(tmp.getRoot(), "a.mp4").toURI().toURL(), 0, 4, "a", 0, 4);
        video.addFile("b", new File(tmp.getRoot(), "b.mp4").toURI().toURL(), 4, 6, "b", 1, 5);
        CXETimelineTrack music = timeline.addTrack(CXETimelineTrackType.BackgroundAudio);
        music.addAudioFile("m", new File(tmp.getRoot(), "m.mp3").toURI().toURL(), 0, 8, "m");
        return timeline;
    }

    @Test
    public void cutSaveAndLoadGiveTheSameTimeline() throws Exception {
        CXETimeline timeline = twoClipTimeline();
        CXETimelineTrack video = timeline.getTrack(CXETimelineTrackType.Video);
        // Cutting clip a at 2 leaves two pieces in its place, so the video track goes from two
        // clips to three.
        CXETuples.CXETwoTuple<CXETimelineClip, CXETimelineClip> halves = video.cutClip(video.getClip(0), 2);
        assertNotNull(halves.b);
        assertEquals(3, video.getClips().size());

        URL file = new File(tmp.getRoot(), "timeline.json").toURI().toURL();
        timeline.save(file);
        CXETimeline loaded = CXETimelineDataCreator.createInstance();
        // load returns true on success, and the fresh instance must then match on identity and
        // duration.
        assertTrue(loaded.load(file));

        assertEquals(timeline.getIdentify(), loaded.getIdentify());
        assertEquals(timeline.getDuration(), loaded.getDuration(), 1e-9);
        for (CXETimelineTrackType type : new CXETimelineTrackType[]{CXETimelineTrackType.Video, CXETimelineTrackType.BackgroundAudio}) {
            ArrayList<CXETimelineClip> before = timeline.getTrack(type).getClips();
            ArrayList<CXETimelineClip> after = loaded.getTrack(type).getClips();
            assertEquals(before.size(), after.size());
            // Clips are compared in order, each by identity, position, duration and both trims,
            // with a 1e-9 tolerance for the doubles.
            for (int i = 0; i < before.size(); i++) {
                assertEquals(before.get(i).getIdentify(), after.get(i).getIdentify());
                assertEquals(before.get(i).getPosition(), after.get(i).getPosition(), 1e-9);
                assertEquals(before.get(i).getDuration(), after.get(i).getDuration(), 1e-9);
                assertEquals(before.get(i).getTrimIn(), after.get(i).getTrimIn(), 1e-9);
                assertEquals(before.get(i).getTrimOut(), after.get(i).getTrimOut(), 1e-9);
            }
        }
    }

    @Test
    public void undoSnapshotsOfGeoinformationAndCropKeyFramesRestore() throws Exception {
        CXETimeline timeline = twoClipTimeline();
        CXETimelineTrack video = timeline.getTrack(CXETimelineTrackType.Video);
        CXETimelineClip clip = video.getClip(0);
        CXETimelineGeoinformationDescription geo = new CXETimelineGeoinformationDescription();
        // Values such as 0.25, 0.5 and 0.125 are exact as binary floats, which is why the checks
        // below use a zero delta.
        geo.position = new PointF(0.25f, 0.5f);
        geo.size = new SizeF(0.5f, 0.125f);
        geo.opacity = 0.5f;
        clip.setGeoinformation(geo);
        ArrayList<CXImageCropKeyFrame> frames = new ArrayList<>();
        frames.add(new CXImageCropKeyFrame(0.0, new RectF(0.125f, 0.25f, 0.75f, 1f)));
        frames.add(new CXImageCropKeyFrame(1.0, new RectF(0f, 0f, 0.5f, 0.5f)));
        clip.setImageCropKeyFrames(frames);

        // The clip's JSON is taken, the clip is removed and then rebuilt from that JSON, as an
        // undo snapshot would be used. The rebuilt clip must keep its geoinformation and crop
        // frames.
        CXEJsonNode snapshot = video.clip2Json(clip.getIdentify());
        video.removeClip(clip.getIdentify());
        video.addClip(snapshot);
        CXETimelineClip restored = video.getClip(clip.getIdentify());
        assertEquals(0.25f, restored.getGeoinformation().position.x, 0);
        assertEquals(0.125f, restored.getGeoinformation().size.getHeight(), 0);
        assertEquals(0.5f, restored.getGeoinformation().opacity, 0);
        // The first crop key frame's rectangle must survive in the JSON, found by its right edge
        // of 0.75 in the text.
        assertTrue(video.clip2Json(clip.getIdentify()).jsonText().contains("\"right\":0.75"));

        CXETimelineTrack cgTrack = timeline.addTrack(CXETimelineTrackType.CG);
        CXETimelineClip cg = cgTrack.addCG(0, 2);
        CXETimelineCGTitle title = (CXETimelineCGTitle) ((CXETimelineCG) cg.getClip()).addObject(CXETimelineCGType.Title);
        // The title's type is set on the object itself before the track goes through trackJson and
        // updateTrack. Its rotation of 30 degrees must come back afterwards.
        title.type = CXETimelineCGType.Title;
        title.textRoate = 30f;
        CXEJsonNode track = timeline.trackJson(cgTrack.getIdentify());
        timeline.updateTrack(cgTrack.getIdentify(), track);
        CXETimelineCG restoredCg = (CXETimelineCG) cgTrack.getClips().get(0).getClip();
        assertEquals(30f, ((CXETimelineCGTitle) restoredCg.getObjects().get(0)).textRoate, 0);
    }

    @Test
    public void trimmingAnAudioClipKeepsItAndCoversTheNextOne() throws Exception {
        CXETimeline timeline = CXETimelineDataCreator.createInstance();
        CXETimelineTrack audio = timeline.addTrack(CXETimelineTrackType.Audio);
        CXETimelineClip first = audio.addAudioFile("a", new File(tmp.getRoot(), "a.mp3").toURI().toURL(), 0, 8, "a");
        first.setTrimOut(4); // plays 0..4 of an 8 s file; "b" follows at 4
        CXETimelineClip second = audio.addAudioFile("b", new File(tmp.getRoot(), "b.mp3").toURI().toURL(), 4, 4, "b");

        first.setTrimOut(6); // drag the first clip's end over the second
        // With first now ending at 6, the clip after it loses the covered 2 s. It moves from 4 to
        // 6 and shrinks from 4 s to 2 s, while first keeps its place and grows to 6 s.
        audio.trimClip(first, false);
        assertEquals(2, audio.getClips().size());
        assertEquals(first.getIdentify(), audio.getClip(0).getIdentify());
        assertEquals(6, audio.getClip(0).getDuration(), 1e-9);
        assertEquals(second.getIdentify(), audio.getClip(1).getIdentify());
        assertEquals(6, audio.getClip(1).getPosition(), 1e-9);
        assertEquals(2, audio.getClip(1).getDuration(), 1e-9);
    }

    @Test
    public void clipDurationPastTheFileEndMovesTrimInBack() throws Exception {
        CXETimelineTrack video = twoClipTimeline().getTrack(CXETimelineTrackType.Video);
        CXETimelineSetTrackClipParameter longer = new CXETimelineSetTrackClipParameter();
        longer.duration = 5.5;
        longer.transitionFx.duration = 0; // no transition time to add
        ArrayList<CXETimelineSetTrackClipParameter> parameters = new ArrayList<>();
        parameters.add(longer);
        video.updateClips(0, -1, parameters);
        // "b" plays 1..5 of a 6 s file: 5.5 s ends at the file's end and starts at 0.5
        CXETimelineClip b = video.getClip(1);
        // Keeping b's trim-in at 1, a 5.5 s clip would need trim-out 6.5, past the 6 s file. So
        // trim-out is held at 6 and trim-in becomes 6 - 5.5 = 0.5.
        assertEquals(6, b.getTrimOut(), 1e-9);
        assertEquals(0.5, b.getTrimIn(), 1e-9);
        assertEquals(5.5, b.getDuration(), 1e-9);
    }
}
