/*
 * Robolectric tests that make the editor's edits as a user would. The edits are splitting,
 * deleting and swapping clips, volume, transitions, clip masks and mattes, project filters and
 * templates, trailers, background music, songs from the phone, sound effects, voice recordings,
 * and moving and trimming audio. Each test builds a project through the picker (twoPictures,
 * videoProject) or newProjectInEditor, then edits through clicks, seek bar callbacks, or the
 * editor's menu listener and timeline delegate. Each test then checks the live timeline, the JSON
 * read back by saved and savedClips, and the state after undo and redo. Media lengths and video
 * metadata are registered beforehand with ShadowMediaPlayer and ShadowMediaMetadataRetriever, and
 * ShadowTakeRecorder makes a finished recording leave a file. In the two-picture project the first
 * clip ends at 4 s and the second starts at 3.5 s, overlapping by the 0.5 s blend between them.
 */
package com.ixnevex.cxeeditor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxStencilData;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Timeline.CXEClipType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFile;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeeditor.impl.data.CXEMatteDataManager;
import com.ixnevex.cxeeditor.impl.data.CXERecordAudioDataManager;
import com.ixnevex.cxeeditor.impl.data.CXETitlesAndTrailerModel;
import com.ixnevex.cxeeditor.impl.data.CXETralierDataManager;
import com.ixnevex.cxeeditor.impl.music.CXEAudio;
import com.ixnevex.cxeeditor.impl.music.CXEAudioType;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineAudioTrackView;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineVideoTrackView;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeutility.source.CXEPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** The editor's edits as the user makes them, each checked in the timeline, in the saved project and through undo and redo. */
@Config(shadows = EditorEditsTest.ShadowTakeRecorder.class)
public class EditorEditsTest extends EditorScreens {

    /** A device's recorder leaves its take in the output file; Robolectric's writes none. */
    @Implements(MediaRecorder.class)
    public static class ShadowTakeRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // After the shadow's own stop, 64 zero bytes are written to the output path, so the
            // take exists as a file on disk. A failed write fails the test as an
            // IllegalStateException.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[64]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void aClipIsSplitAtThePlayheadButNotTooNearItsEnd() throws Exception {
        CXEMainEdit edit = twoPictures();
        select(edit, 0);
        View cut = edit.findViewById(R.id.mv_medioclip_matter_menu_iv_cut);
        int width = (int) timeline(edit).getClipMatterWidth(0);
        // At seven eighths of the first clip's width the cut button is not clickable, and at half
        // it is. A cut that close to the clip's end is refused.
        playheadAt(edit, width * 7 / 8);
        assertFalse(cut.isClickable());
        playheadAt(edit, width / 2);
        assertTrue(cut.isClickable());

        // The playhead time is read before the cut, because both halves must meet exactly at it.
        double at = timeline(edit).getCurrentTime();
        cut.performClick();
        List<CXETimelineClip> clips = videoClips(edit);
        // Three clips: the first picture in two halves, plus the second picture.
        assertEquals(3, clips.size());
        assertEquals(at, clips.get(0).getTrimOut(), 1e-9);
        assertEquals(at, clips.get(1).getTrimIn(), 1e-9);
        assertEquals(at, clips.get(1).getPosition(), 1e-9);
        // The new second half carries a Blend transition fx.
        assertEquals("Transition.Blend", fxKey(clips.get(1).getTransitionFx()));
        JSONArray saved = savedClips(CXETimelineTrackType.Video);
        assertEquals(3, saved.length());
        assertEquals(at, saved.getJSONObject(1).getDouble("trimin"), 1e-9);

        // Undo brings back the whole first clip ending at 4 s, and the second picture at 3.5 s,
        // which is 4 minus the 0.5 s blend.
        undo(edit);
        assertEquals(2, videoClips(edit).size());
        assertEquals(4.0, videoClips(edit).get(0).getTrimOut(), 1e-9);
        assertEquals(3.5, videoClips(edit).get(1).getPosition(), 1e-9);
        assertEquals(2, savedClips(CXETimelineTrackType.Video).length());
        redo(edit);
        assertEquals(3, videoClips(edit).size());
        assertEquals(at, videoClips(edit).get(1).getPosition(), 1e-9);
    }

    @Test
    public void undoingADeletePutsTheNextClipBackWhereItWas() throws Exception {
        CXEMainEdit edit = twoPictures();
        select(edit, 0);
        // Deleting the first picture leaves only blue.jpg, both live and in the saved track.
        edit.findViewById(R.id.mv_medioclip_matter_menu_iv_delete).performClick();
        assertEquals(1, videoClips(edit).size());
        assertTrue(url(videoClips(edit).get(0)).endsWith("blue.jpg"));
        assertEquals(1, savedClips(CXETimelineTrackType.Video).length());

        // the second picture starts where the first one's transition began
        undo(edit);
        List<CXETimelineClip> clips = videoClips(edit);
        assertEquals(2, clips.size());
        assertTrue(url(clips.get(0)).endsWith("red.jpg"));
        // 3.5 s is 4 s minus the 0.5 s overlap, checked both in memory and in the saved
        // "position".
        assertEquals(3.5, clips.get(1).getPosition(), 1e-9);
        assertEquals(3.5, savedClips(CXETimelineTrackType.Video).getJSONObject(1).getDouble("position"), 1e-9);
        redo(edit);
        assertEquals(1, videoClips(edit).size());
    }

    @Test
    public void theSwapButtonBetweenTwoClipsExchangesThem() throws Exception {
        CXEMainEdit edit = twoPictures();
        CXETimelineVideoTrackView track = edit.findViewById(R.id.mv_timeline_videotrack);
        // getConnects holds the joins between neighbouring clips. The change button on join 0
        // swaps clips 0 and 1.
        track.getConnects().get(0).findViewById(R.id.mv_frame_connect_view_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(url(videoClips(edit).get(0)).endsWith("blue.jpg"));
        assertTrue(url(videoClips(edit).get(1)).endsWith("red.jpg"));
        assertTrue(savedClips(CXETimelineTrackType.Video).getJSONObject(0).getString("url").endsWith("blue.jpg"));

        undo(edit);
        assertTrue(url(videoClips(edit).get(0)).endsWith("red.jpg"));
        // Undo restores the order and the first clip's 0.5 s transition out, so the second clip is
        // back at 3.5 s.
        assertEquals(0.5, videoClips(edit).get(0).getTransitionOutDuration(), 1e-9);
        assertEquals(3.5, videoClips(edit).get(1).getPosition(), 1e-9);
        assertTrue(savedClips(CXETimelineTrackType.Video).getJSONObject(0).getString("url").endsWith("red.jpg"));
    }

    @Test
    public void theVolumeBarSetsAVideoClipsVolume() throws Exception {
        CXEMainEdit edit = videoProject();
        select(edit, 0);
        edit.findViewById(R.id.mv_medioclip_matter_menu_iv_voice).performClick();
        View volume = edit.findViewById(R.id.mv_medioclip_matter_menu_seekbar);
        // The bar's progress is a percentage of full volume: 30 becomes a volume of 0.3.
        drag(volume, 30);
        assertEquals(0.3, videoClips(edit).get(0).getVolume(), 1e-9);
        assertEquals(0.3, savedClips(CXETimelineTrackType.Video).getJSONObject(0).getDouble("volume"), 1e-9);

        undo(edit);
        // Undo returns the clip to its starting volume of 1.0.
        assertEquals(1.0, videoClips(edit).get(0).getVolume(), 1e-9);
        redo(edit);
        assertEquals(0.3, videoClips(edit).get(0).getVolume(), 1e-9);

        // the bar set again from a stored 0.29 shows it to the percent
        drag(volume, 29);
        // Undo then redo makes the bar read the stored 0.29 back. The check is that it shows 29
        // and "29%", although 0.29 × 100 in double arithmetic is 28.999999999999996.
        undo(edit);
        redo(edit);
        assertEquals("29%", ((TextView) volume.findViewById(R.id.view_seekbar_num)).getText().toString());
        assertEquals(29, ((SeekBar) volume.findViewById(R.id.view_seekbar_seekbar)).getProgress());
    }

    @Test
    public void aTransitionAndItsDurationAreChangedAndUndone() throws Exception {
        CXEMainEdit edit = twoPictures();
        CXETimelineVideoTrackView track = edit.findViewById(R.id.mv_timeline_videotrack);
        // The connect button on join 0 opens the transition panel for that join.
        track.getConnects().get(0).findViewById(R.id.mv_frame_connect_view_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the transition list's "wipe left", then its duration bar at 1 s
        edit.onMediaClipMenuViewListener.onChangeTranslateFx(2, 0);
        edit.onMediaClipMenuViewListener.onChangeTranslateDuration(1.0);
        CXETimelineClip first = videoClips(edit).get(0);
        assertEquals("Transition.Wipe", fxKey(first.getTransitionFx()));
        assertEquals(1.0, first.getTransitionOutDuration(), 1e-9);
        // A 1 s transition overlaps the clips by 1 s, so the second clip moves from 3.5 s to 3.0
        // s, which is 4 minus 1.
        assertEquals(3.0, videoClips(edit).get(1).getPosition(), 1e-9);
        JSONObject saved = savedClips(CXETimelineTrackType.Video).getJSONObject(0);
        assertEquals(1.0, saved.getDouble("transitionout"), 1e-9);
        assertEquals("Transition.Wipe", saved.getJSONArray("transitionfx").getJSONObject(0).getString("id"));

        // The fx and its duration were two undo steps. The first undo restores the 0.5 s duration
        // and the 3.5 s start, and the second restores Blend. first is the same clip object
        // throughout, so the clip is changed in place.
        undo(edit);
        assertEquals(0.5, first.getTransitionOutDuration(), 1e-9);
        assertEquals(3.5, videoClips(edit).get(1).getPosition(), 1e-9);
        undo(edit);
        assertEquals("Transition.Blend", fxKey(first.getTransitionFx()));
        redo(edit);
        assertEquals("Transition.Wipe", fxKey(first.getTransitionFx()));
    }

    @Test
    public void aClipsMaskAndMatteAreSetAndUndone() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        select(edit, 0);
        // the effect panel's circle blur mask, then its first matte
        edit.onMediaClipMenuViewListener.onChangeMatterMaskFx(3);
        edit.onMediaClipMenuViewListener.onChangeMatterMattaFx(1);
        CXETimelineClip clip = videoClips(edit).get(0);
        // The mask is identified by the key the fx creator gives mask 3.
        assertEquals(CXEEditGlobal.getInstance().getFxCreator().maskKey(3), fxKey(clip.innerFx(CXEFxType.Mask)));
        // The matte's stencil is the image name of matte list entry 1, and its file name must
        // appear in the saved clip.
        String stencil = CXEMatteDataManager.getInstance(app).getMatteModelList().get(1).imagename;
        assertEquals(stencil, ((CXEFxStencilData) clip.innerFx(CXEFxType.Matte)).getStencilImage());
        assertTrue(savedClips(CXETimelineTrackType.Video).getJSONObject(0).toString().contains(new File(stencil).getName()));

        // Undo goes in reverse order: the matte comes off first, then the mask.
        undo(edit);
        assertNull(clip.innerFx(CXEFxType.Matte));
        assertFalse(savedClips(CXETimelineTrackType.Video).getJSONObject(0).toString().contains(new File(stencil).getName()));
        undo(edit);
        assertNull(clip.innerFx(CXEFxType.Mask));
        redo(edit);
        assertEquals(CXEEditGlobal.getInstance().getFxCreator().maskKey(3), fxKey(clip.innerFx(CXEFxType.Mask)));
    }

    @Test
    public void theProjectsFilterAndMatteShowTheirTimelineButtonsThroughUndoAndRedo() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        edit.findViewById(R.id.mv_medioclip_bottom_menu_iv_templet).performClick();
        // the template panel's first filter and first matte
        edit.onMediaClipMenuViewListener.onChangeProjectFx(1);
        edit.onMediaClipMenuViewListener.onChangeTranslateMatte(1);
        View filterButton = edit.findViewById(R.id.mv_timeline_iv_fx);
        View matteButton = edit.findViewById(R.id.mv_timeline_iv_matte);
        assertEquals(View.VISIBLE, filterButton.getVisibility());
        assertEquals(View.VISIBLE, matteButton.getVisibility());
        // The project's filter and matte are written under the top-level keys "fliter" and
        // "matte".
        assertTrue(saved().has("fliter"));
        assertTrue(saved().has("matte"));

        // Undoing the matte hides only the matte button; the filter stays and its button stays
        // visible.
        undo(edit);
        assertNull(edit.getTimelineDataOperate().data().getMatte());
        assertEquals(View.GONE, matteButton.getVisibility());
        assertEquals(View.VISIBLE, filterButton.getVisibility());
        assertFalse(saved().has("matte"));
        redo(edit);
        assertEquals(View.VISIBLE, matteButton.getVisibility());
        // Once redo has put the matte back, two undos remove the matte and then the filter. That
        // hides the filter button and drops "fliter" from the saved file.
        undo(edit);
        undo(edit);
        assertEquals(View.GONE, filterButton.getVisibility());
        assertFalse(saved().has("fliter"));
    }

    @Test
    public void aProjectTemplateSetsTransitionsAndMusicAndIsRedoneWithItsSettings() throws Exception {
        CXEMainEdit edit = twoPictures();
        // The shadow player reports the first music file as 1071 ms long, and the music clip comes
        // out 1.071 s long.
        ShadowMediaPlayer.addMediaInfo(source(CXEAudio.getInstance().audioPath(0, CXEAudioType.MusicSubject)), new ShadowMediaPlayer.MediaInfo(1071, 0));
        edit.findViewById(R.id.mv_medioclip_bottom_menu_iv_templet).performClick();
        // the template list's first: wipe-left transitions and the "lively" music at half volume
        edit.onMediaClipMenuViewListener.onChangeProjectTemplate(0);
        assertEquals("Transition.Wipe", fxKey(videoClips(edit).get(0).getTransitionFx()));
        CXETimelineClip music = edit.getTimelineDataOperate().backgroundMusicTrack().getClip(0);
        assertEquals(1.071, music.getDuration(), 1e-9);
        assertEquals(0.5, music.getVolume(), 1e-9);
        // The template's settings are saved under "timelineSetTimelineTemplateParameter", and undo
        // removes that key again.
        assertTrue(saved().has("timelineSetTimelineTemplateParameter"));

        undo(edit);
        assertEquals("Transition.Blend", fxKey(videoClips(edit).get(0).getTransitionFx()));
        // Undo takes off the whole music track, so backgroundMusicTrack returns null rather than
        // an empty track.
        assertNull(edit.getTimelineDataOperate().backgroundMusicTrack());
        assertFalse(saved().has("timelineSetTimelineTemplateParameter"));
        redo(edit);
        assertEquals("Transition.Wipe", fxKey(videoClips(edit).get(0).getTransitionFx()));
        assertEquals(1.071, edit.getTimelineDataOperate().backgroundMusicTrack().getClip(0).getDuration(), 1e-9);
        assertTrue(saved().has("timelineSetTimelineTemplateParameter"));
    }

    @Test
    public void aTrailerFromTheCatalogueEndsTheProject() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        // The first trailer in the catalogue is used. Its video path gets size and rotation
        // metadata before it is added.
        CXETitlesAndTrailerModel trailer = (CXETitlesAndTrailerModel) CXETralierDataManager.getInstance(app).getModelList().get(0);
        String clip = CXETralierDataManager.getInstance(app).pathVideo(trailer.getPathName());
        videoMetadata(clip);
        edit.onMediaClipMenuViewListener.onChangeTrailer(0);
        // 300 ms of looper time lets the trailer's insertion finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, videoClips(edit).size());
        CXETimelineClip last = videoClips(edit).get(1);
        // The trailer is appended as the last clip, typed Trailer, and it points at the
        // catalogue's video path.
        assertEquals(CXEClipType.Trailer, last.getClipType());
        assertEquals(clip, url(last));
        assertEquals(2, savedClips(CXETimelineTrackType.Video).length());

        undo(edit);
        assertEquals(1, videoClips(edit).size());
        redo(edit);
        assertEquals(CXEClipType.Trailer, videoClips(edit).get(1).getClipType());
    }

    @Test
    public void changingTheTrailerAndUndoingPutsBackTheTransitionIntoIt() throws Exception {
        CXEMainEdit edit = twoPictures();
        CXETitlesAndTrailerModel trailer = (CXETitlesAndTrailerModel) CXETralierDataManager.getInstance(app).getModelList().get(0);
        videoMetadata(CXETralierDataManager.getInstance(app).pathVideo(trailer.getPathName()));
        edit.onMediaClipMenuViewListener.onChangeTrailer(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // a wipe of 0.8 s from the second picture into the trailer
        CXETimelineVideoTrackView track = edit.findViewById(R.id.mv_timeline_videotrack);
        // Join 1 lies between the second picture and the trailer appended after it.
        track.getConnects().get(1).findViewById(R.id.mv_frame_connect_view_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fx 2 is the wipe, and the assertions after undo show it running 0.8 s on both sides of
        // this join.
        edit.onMediaClipMenuViewListener.onChangeTranslateFx(2, 0.8);
        // the trailer is picked again, replacing the one there, and that is undone
        edit.onMediaClipMenuViewListener.onChangeTrailer(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // One undo reverts picking the trailer a second time, bringing back the earlier trailer
        // with its incoming wipe.
        undo(edit);
        // the wipe is back between the second picture and the old trailer; the first picture's blend is as it was
        List<CXETimelineClip> clips = videoClips(edit);
        assertEquals(3, clips.size());
        assertEquals("Transition.Wipe", fxKey(clips.get(1).getTransitionFx()));
        assertEquals(0.8, clips.get(1).getTransitionOutDuration(), 1e-9);
        assertEquals(0.8, clips.get(2).getTransitionInDuration(), 1e-9);
        // The first join is checked as well: no transition into the first picture, 0.5 s out of it
        // and 0.5 s into the second. Restoring the trailer's join left the other join alone.
        assertEquals(0.0, clips.get(0).getTransitionInDuration(), 1e-9);
        assertEquals(0.5, clips.get(0).getTransitionOutDuration(), 1e-9);
        assertEquals(0.5, clips.get(1).getTransitionInDuration(), 1e-9);
    }

    @Test
    public void pickingTheBackgroundMusicAgainTakesItOff() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        ShadowMediaPlayer.addMediaInfo(source(CXEAudio.getInstance().audioPath(0, CXEAudioType.MusicSubject)), new ShadowMediaPlayer.MediaInfo(1071, 0));
        // Music list item 0 is added once; the same pick next time works as a toggle.
        pickAudio(edit, 3, 0);
        // the same music a second time takes it off; undo puts it back
        pickAudio(edit, 3, 0);
        assertNull(edit.getTimelineDataOperate().backgroundMusicTrack());
        assertEquals(View.GONE, edit.findViewById(R.id.mv_timeline_iv_music).getVisibility());
        // No background audio clips are saved. savedClips gives an empty array both when the track
        // is missing and when it has no clips.
        assertEquals(0, savedClips(CXETimelineTrackType.BackgroundAudio).length());

        undo(edit);
        assertEquals(1.071, edit.getTimelineDataOperate().backgroundMusicTrack().getClip(0).getDuration(), 1e-9);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.mv_timeline_iv_music).getVisibility());
    }

    @Test
    public void backgroundMusicFromTheMusicListKeepsTheFilesLength() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        ShadowMediaPlayer.addMediaInfo(source(CXEAudio.getInstance().audioPath(0, CXEAudioType.MusicSubject)), new ShadowMediaPlayer.MediaInfo(1071, 0));
        pickAudio(edit, 3, 0);
        CXETimelineTrack music = edit.getTimelineDataOperate().backgroundMusicTrack();
        assertEquals(1, music.getClips().size());
        // The file's 1071 ms gives a 1.071 s clip, and the saved trim out is the same 1.071 s.
        assertEquals(1.071, music.getClip(0).getDuration(), 1e-9);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.mv_timeline_iv_music).getVisibility());
        assertEquals(1.071, savedClips(CXETimelineTrackType.BackgroundAudio).getJSONObject(0).getDouble("trimout"), 1e-9);

        undo(edit);
        assertNull(edit.getTimelineDataOperate().backgroundMusicTrack());
        assertEquals(View.GONE, edit.findViewById(R.id.mv_timeline_iv_music).getVisibility());
        assertEquals(0, savedClips(CXETimelineTrackType.BackgroundAudio).length());
    }

    @Test
    public void aSongFromThePhoneGoesOnTheAudioTrackWithItsLength() throws Exception {
        // A 64-byte file is registered in MediaStore with a duration of 2500 ms. The clip's 2.5 s
        // length checked below equals that row's value.
        File song = new File(app.getExternalFilesDir("Music"), "walk.mp3");
        Files.write(song.toPath(), new byte[64]);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, song.getPath());
        row.put(MediaStore.Audio.Media.TITLE, "walk.mp3");
        row.put(MediaStore.Audio.Media.DURATION, 2500);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        CXEMainEdit edit = newProjectInEditor();
        pickAudio(edit, 1, 0);
        List<CXETimelineClip> audio = audioClips(edit);
        assertEquals(1, audio.size());
        assertEquals(song.getPath(), url(audio.get(0)));
        assertEquals(2.5, audio.get(0).getDuration(), 1e-9);
        assertEquals(2.5, savedClips(CXETimelineTrackType.Audio).getJSONObject(0).getDouble("trimout"), 1e-9);

        undo(edit);
        assertEquals(0, audioClips(edit).size());
        redo(edit);
        assertEquals(2.5, audioClips(edit).get(0).getDuration(), 1e-9);
    }

    @Test
    public void aSoundEffectGoesOnTheAudioTrackWithItsLength() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        String organ = CXEAudio.getInstance().audioPath(0, CXEAudioType.AudioEffect);
        // The first sound effect gets a length of 1071 ms, which shows up as a 1.071 s clip and
        // trim out.
        ShadowMediaPlayer.addMediaInfo(source(organ), new ShadowMediaPlayer.MediaInfo(1071, 0));
        pickAudio(edit, 2, 0);
        assertEquals(organ, url(audioClips(edit).get(0)));
        assertEquals(1.071, audioClips(edit).get(0).getDuration(), 1e-9);
        assertEquals(1.071, savedClips(CXETimelineTrackType.Audio).getJSONObject(0).getDouble("trimout"), 1e-9);
        undo(edit);
        assertEquals(0, audioClips(edit).size());
    }

    @Test
    public void aVoiceRecordingIsPutOnTheTimelineWithItsLength() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        // The provider answers 2300 ms for any data source, so the recorded take gets that length
        // whatever file name it is given.
        ShadowMediaPlayer.setMediaInfoProvider(take -> new ShadowMediaPlayer.MediaInfo(2300, 0));
        audioPanel(edit, 0);
        // the menu's "record"
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(0).performClick();
        edit.findViewById(R.id.startRecordAudio).performClick();
        // Four seconds pass on the looper while recording, yet the clip is expected to last 2.3 s,
        // the length the media info reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        edit.findViewById(R.id.stopRecordAudio).performClick();
        edit.findViewById(R.id.acceptAudio).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<CXETimelineClip> audio = audioClips(edit);
        assertEquals(1, audio.size());
        assertEquals(2.3, audio.get(0).getDuration(), 1e-9);
        assertTrue(new File(url(audio.get(0))).exists());
        // The list of recordings stores the same length in milliseconds: 2300.
        assertEquals(2300, CXERecordAudioDataManager.getInstance().loadItems().get(0).duration);
        assertEquals(2.3, savedClips(CXETimelineTrackType.Audio).getJSONObject(0).getDouble("trimout"), 1e-9);
        undo(edit);
        assertEquals(0, audioClips(edit).size());
    }

    @Test
    public void cuttingAnAudioClipKeepsItsVolumeOnBothHalves() throws Exception {
        CXEMainEdit edit = twoPictures();
        // Every data source reports 3000 ms here, so the sound effect is 3 s long.
        ShadowMediaPlayer.setMediaInfoProvider(effect -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        pickAudio(edit, 2, 0);
        // The playhead is set at a quarter of the first picture's width, which falls inside the 3
        // s audio clip.
        playheadAt(edit, (int) timeline(edit).getClipMatterWidth(0) / 4);
        double at = timeline(edit).getCurrentTime();
        selectAudio(edit, 0);
        edit.findViewById(R.id.mv_medioclip_audio_menu_iv_voice).performClick();
        // The audio volume is set to 50, which is 0.5, before the cut, so the test can check both
        // halves keep it.
        drag(edit.findViewById(R.id.mv_medioclip_audio_menu_seekbar), 50);
        edit.findViewById(R.id.mv_medioclip_audio_menu_iv_cut).performClick();

        List<CXETimelineClip> audio = audioClips(edit);
        assertEquals(2, audio.size());
        // The second half starts at the playhead time read before the cut.
        assertEquals(at, audio.get(1).getPosition(), 1e-9);
        assertEquals(0.5, audio.get(0).getVolume(), 1e-9);
        assertEquals(0.5, audio.get(1).getVolume(), 1e-9);
        assertEquals(0.5, savedClips(CXETimelineTrackType.Audio).getJSONObject(1).getDouble("volume"), 1e-9);
        undo(edit);
        assertEquals(1, audioClips(edit).size());
        // Undo rejoins the halves into the single 3 s clip.
        assertEquals(3.0, audioClips(edit).get(0).getTrimOut(), 1e-9);
    }

    @Test
    public void anAudioClipIsMovedAndTrimmedAndBothAreUndone() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        ShadowMediaPlayer.setMediaInfoProvider(effect -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        pickAudio(edit, 2, 0);
        CXETimelineClip clip = audioClips(edit).get(0);
        // the timeline view's calls while the user holds the clip and drags it to 1 s
        edit.delegate.audioMoveStart(clip, 0.0);
        edit.delegate.audioMove(clip, 1.0);
        edit.delegate.audioMoveEnd(clip, 0.0);
        assertEquals(1.0, clip.getPosition(), 1e-9);
        assertEquals(1.0, savedClips(CXETimelineTrackType.Audio).getJSONObject(0).getDouble("position"), 1e-9);
        // and while the user drags its right edge 1 s to the left
        edit.delegate.audioTrimePre(false, clip);
        edit.delegate.audioTrimeIng(false, -1.0, clip);
        // The end call passes the clip's trim out after the drag and 3.0, its trim out before it.
        edit.delegate.audioTrimeEnd(false, clip.getTrimOut(), 3.0, clip);
        // 3 s minus 1 s gives a 2 s trim out, both live and saved.
        assertEquals(2.0, audioClips(edit).get(0).getTrimOut(), 1e-9);
        assertEquals(2.0, savedClips(CXETimelineTrackType.Audio).getJSONObject(0).getDouble("trimout"), 1e-9);

        // Move and trim are separate undo steps. The first undo restores the 3 s trim out and
        // keeps the clip at 1 s, and the second moves it back to 0.
        undo(edit);
        assertEquals(3.0, audioClips(edit).get(0).getTrimOut(), 1e-9);
        assertEquals(1.0, audioClips(edit).get(0).getPosition(), 1e-9);
        undo(edit);
        assertEquals(0.0, audioClips(edit).get(0).getPosition(), 1e-9);
        redo(edit);
        assertEquals(1.0, audioClips(edit).get(0).getPosition(), 1e-9);
    }

    /** The picker takes two gallery pictures, red then blue, and opens the editor on them. */
    private CXEMainEdit twoPictures() throws Exception {
        galleryPicture("blue.jpg", Color.BLUE, 0.0, 0.0);
        CXEMediaPicker picker = newProjectPicker();
        // Picker entries 0 and 1 are checked; the assertions elsewhere show these are the red and
        // then the blue picture.
        picker.check(0, true);
        picker.check(1, true);
        picker.findViewById(R.id.act_check_photo_tv_start).performClick();
        // The editor is built from the intent the picker's start button sent.
        return editor(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A 3 s clip from the picker's camera button; the recorder hands it back and the picker makes a project of it.
     */
    private CXEMainEdit videoProject() throws Exception {
        // The file, its 3000 ms media length and its video metadata are all registered before the
        // picker runs, so the editor finds them when the clip arrives.
        File clip = new File(app.getExternalFilesDir("DCIM"), "walk.mp4");
        Files.write(clip.toPath(), new byte[64]);
        ShadowMediaPlayer.addMediaInfo(source(clip.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        videoMetadata(clip.getPath());
        CXEMediaPicker picker = newProjectPicker();
        picker.findViewById(R.id.mv_titile_iv_right).performClick();
        // The camera button starts another activity for a result, and the test answers it
        // directly.
        ShadowActivity.IntentForResult toRecorder = shadowOf(picker).getNextStartedActivityForResult();
        CXEVideoNewBean recorded = new CXEVideoNewBean();
        recorded.setPath(clip.getPath());
        recorded.setTime(3000);
        ArrayList<CXEVideoNewBean> list = new ArrayList<>();
        list.add(recorded);
        // The reply carries request code 11 and a "list" extra holding the one 3000 ms recording.
        shadowOf(picker).receiveResult(toRecorder.intent, 11, new Intent().putExtra("list", list));
        return editor(shadowOf(app).getNextStartedActivity());
    }

    /** The video's size and rotation, as a device's retriever reads them. */
    private static void videoMetadata(String path) {
        DataSource source = DataSource.toDataSource(path);
        // The retriever reports rotation 0 and a 640 × 360 frame for this path.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
    }

    private DataSource source(String path) {
        return DataSource.toDataSource(app, Uri.parse("file://" + path));
    }

    private static CXETimelineView timeline(CXEMainEdit edit) {
        return edit.findViewById(R.id.act_medio_clip_mv_timeline);
    }

    /** The user taps a clip on the timeline: its menu opens. */
    private static void select(CXEMainEdit edit, int index) {
        // Tapping the inner area of the clip's frame is what opens that clip's menu.
        timeline(edit).getVideoClipView(index).findViewById(R.id.mv_frame_list_lin_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void selectAudio(CXEMainEdit edit, int index) {
        CXETimelineAudioTrackView track = edit.findViewById(R.id.mv_timeline_audiotrack);
        track.getClips().get(index).findViewById(R.id.mv_timeline_audio_clip_re_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The timeline scrolled to x and the finger lifted (straight to the scroll view): it reports where it stopped. */
    private static void playheadAt(CXEMainEdit edit, int x) {
        View scroll = edit.findViewById(R.id.mv_timeline_scrollview);
        // The view is scrolled first. Down and up events are then passed straight to onTouchEvent,
        // skipping dispatch, so the lift lets the timeline report where it stopped.
        scroll.scrollTo(x, 0);
        long now = SystemClock.uptimeMillis();
        scroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        scroll.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 100, 10, 0));
        // 100 ms lets the stop report and its time update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The user drags a volume bar to the percentage and lets go. */
    private static void drag(View volume, int percent) {
        SeekBar bar = volume.findViewById(R.id.view_seekbar_seekbar);
        bar.setProgress(percent);
        // setProgress does not call onStopTrackingTouch, so the test calls the bar's listener
        // itself, as a finger lifting would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The music tab, then one of its panel's items (0 record, 1 the phone's songs, 2 sound effects, 3 music). */
    private static void audioPanel(CXEMainEdit edit, int item) throws InterruptedException {
        edit.findViewById(R.id.mv_medioclip_bottom_menu_iv_music).performClick();
        RecyclerView panel = rows(edit.findViewById(R.id.mv_mediaclip_rcv_music), 4);
        // The tap goes to the item's inner layout inside the panel row.
        panel.getChildAt(item).findViewById(R.id.item_medioclip_add_text_lin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The panel's item opens a list of sounds; the user taps a row and its add button. */
    private static void pickAudio(CXEMainEdit edit, int item, int row) throws InterruptedException {
        audioPanel(edit, item);
        RecyclerView list = rows(edit.findViewById(R.id.view_music_subject_content), row + 1);
        // A tap on the row selects it, and only then does its add button put the sound on the
        // timeline. The looper is idled after each tap.
        list.getChildAt(row).findViewById(R.id.content_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(row).findViewById(R.id.music_subject_item_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<CXETimelineClip> audioClips(CXEMainEdit edit) {
        CXETimelineTrack track = edit.getTimelineDataOperate().audioTrack();
        // When there is no audio track yet this returns an empty list, so the tests can check for
        // zero clips instead of handling null.
        return track == null ? new ArrayList<>() : track.getClips();
    }

    private static String url(CXETimelineClip clip) {
        // Only the path of the clip's file URL is compared, which is why the tests can check it
        // with endsWith or against a plain path.
        return ((CXETimelineFile) clip.getClip()).getUrl().getPath();
    }

    private static String fxKey(CXEFxObject fx) {
        return CXEEditGlobal.getInstance().getFxCreator().fxKey(fx);
    }

    /** The project's timeline as the editor saved it. */
    private JSONObject saved() throws Exception {
        // The file is read from disk on every call, so each check sees the latest save rather than
        // a cached copy.
        File json = new File(CXEPath.getJsonURL(toEditor.getSerializableExtra("uuid").toString()).getPath());
        return new JSONObject(new String(Files.readAllBytes(json.toPath())));
    }

    /** The saved clips of the project's track of that type (none when it has no such track). */
    private JSONArray savedClips(CXETimelineTrackType type) throws Exception {
        JSONArray tracks = saved().getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            // Tracks are matched by their numeric type, and only the first match is used. A
            // missing "clips" array reads as empty, the same as a missing track.
            if (tracks.getJSONObject(i).getInt("type") == type.getValue()) {
                return tracks.getJSONObject(i).optJSONArray("clips") == null ? new JSONArray() : tracks.getJSONObject(i).getJSONArray("clips");
            }
        }
        return new JSONArray();
    }
}
