/*
 * Robolectric tests walk the editor app's screens the way a user would: the project list, the
 * media picker, the timeline editor, the camera recorder, the crop screen and the upload form.
 * Each test starts activities from the intents that `shadowOf(app)` or `shadowOf(activity)`
 * captured, and passes results back with `receiveResult`. The main looper is idled so that posted
 * work runs. The inherited field `toEditor` carries the editor's intent between steps, and state
 * also lives in singletons such as `CXEEditGlobal`, `CXEngineFactory`, `CXEProjectManager` and
 * `Media.tables`. Work done on other threads (engine playback, file copies, recording, saving) is
 * waited for by bounded polls that sleep and advance the looper.
 */
package com.ixnevex.cxeeditor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxManageInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Timeline.CXEClipType;
import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineFileClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFile;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeeditor.impl.data.CXEFxCreatorImpl;
import com.ixnevex.cxeeditor.impl.data.CXETitlesAndTrailerModel;
import com.ixnevex.cxeeditor.impl.data.CXETitlesDataManager;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;
import com.ixnevex.cxeeditor.impl.utils.CXEProjectFileUtils;
import com.ixnevex.cxengine.CXEngineFactory;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxeeditor.impl.data.CXEMediaMatterModel;
import com.ixnevex.cxeutility.source.CXEPath;
import live.sobey.com.live.ui.activity.RecordingActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The editor's screens as the user goes through them: the project list, the picker, the editor. */
public class EditorScreensTest extends EditorScreens {
    @Test
    public void aPictureBecomesAProjectThatTheEditorLoadsAndExports() throws Exception {
        // `newProjectInEditor` leaves the editor's starting intent in `toEditor`; its `projectId`
        // and `uuid` extras are how every later check finds the stored project.
        CXEMainEdit edit = newProjectInEditor();
        CXEProjectModel stored = CXEProjectManager.selectProject(app, toEditor.getIntExtra("projectId", -1));
        // The row found by id must carry the same uuid the editor was started with, so the intent
        // and the database agree on the project.
        assertEquals(toEditor.getSerializableExtra("uuid").toString(), stored.getUuid());
        assertEquals(1, videoClips(edit).size());
        // The timeline's clip points at the inherited `picture` path itself, not at the project's
        // copy of it checked at the end.
        assertEquals(picture, ((CXETimelineFile) videoClips(edit).get(0).getClip()).getUrl().getPath());

        // export: the title's right button offers three sizes; 720p is the second
        edit.findViewById(R.id.mv_titile_tv_right).performClick();
        // Idling lets the size dialog, which the click posts, appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's content view has one child holding the size rows in order, so child 1 is
        // the second choice.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("720p(1280*720)", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        // The export ends with a dialog titled with `saved_in_local_album`, and the test waits for
        // that title before looking at files.
        assertEquals(app.getString(R.string.saved_in_local_album), awaitDialogTitle());
        // the muxer's file (under the GL shadows no frame reaches the encoder, so it holds no samples)
        File[] saved = new File(CXEPath.saveMediaPath()).listFiles((dir, name) -> name.endsWith(".mp4"));
        // This one export writes exactly one `.mp4` into the save folder.
        assertEquals(1, saved.length);
        // its gallery entry, of the chosen size
        ContentValues entry = Media.tables.get(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).get(0);
        // `Media.tables` is keyed by content URI; the first row under the external video URI is
        // the entry this export inserted.
        assertEquals(saved[0].getAbsolutePath(), entry.getAsString(MediaStore.Video.Media.DATA));
        assertEquals(1280, (int) entry.getAsInteger("width"));
        assertEquals(720, (int) entry.getAsInteger("height"));
        // added and modified now, in seconds (the gallery sorts by them)
        long now = System.currentTimeMillis() / 1000;
        // A 5 s delta tolerates the time between the insert and this check: with `now` = 1000, any
        // stored value from 995 to 1005 passes.
        assertEquals(now, entry.getAsLong(MediaStore.MediaColumns.DATE_ADDED), 5);
        assertEquals(now, entry.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED), 5);
        // the project's own copy of the picture, made off the main thread
        File copy = new File(CXEProjectFileUtils.getInstance().getNewFilePath(toEditor.getSerializableExtra("uuid").toString(), picture));
        // The copy is made on another thread, so this polls up to 50 times at 100 ms, about 5 s,
        // and stops as soon as the file appears.
        for (int i = 0; i < 50 && !copy.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(copy.exists());
    }

    @Test
    public void aCopiedClipIsUndoneAndRedone() {
        CXEMainEdit edit = newProjectInEditor();
        // Copying the selected clip puts a second clip on the video track.
        edit.onMediaClipMenuViewListener.onClickCopy();
        assertEquals(2, videoClips(edit).size());
        // The cancel icon works as undo and the back icon as redo, so the count goes 2, 1, 2.
        edit.findViewById(R.id.mv_media_control_iv_cancel).performClick();
        assertEquals(1, videoClips(edit).size());
        edit.findViewById(R.id.mv_media_control_iv_back).performClick();
        assertEquals(2, videoClips(edit).size());
    }

    @Test
    public void draggingAClipsEndTrimsItThroughTheTrimPreviewAndUndoRestoresIt() {
        CXEMainEdit edit = newProjectInEditor();
        CXETimelineClip clip = videoClips(edit).get(0);
        // A picture first lands on the timeline 4 s long, so its out point is 4.0.
        assertEquals(4.0, clip.getTrimOut(), 1e-9);
        // the timeline view's calls while the user drags the picture's right edge from 4 s to 3 s
        edit.delegate.clipTrimePre(false, clip);
        // The calls come in the order a drag makes them: the edge is taken, moved to 3.0, and
        // released with the new out point 3.0 and the old 4.0.
        edit.delegate.clipTrimeIng(false, 3.0, clip);
        edit.delegate.clipTrimeEnd(false, 3.0, 4.0, clip);
        assertEquals(3.0, clip.getTrimOut(), 1e-9);
        // With a single clip, the timeline's duration follows its out point, so 4 s becomes 3 s.
        assertEquals(3.0, edit.getTimelineDataOperate().data().getDuration(), 1e-9);
        edit.findViewById(R.id.mv_media_control_iv_cancel).performClick();
        // The clip is fetched again after undo, and its out point is back at 4.0.
        assertEquals(4.0, videoClips(edit).get(0).getTrimOut(), 1e-9);
    }

    @Test
    public void theMenusPutAFilterAndATitleClipFromTheirCataloguesOnTheTimeline() {
        CXEMainEdit edit = newProjectInEditor();
        // `filterIndex` turns a filter key into its position in the menu's list, which the menu
        // callback takes.
        edit.onMediaClipMenuViewListener.onChangeMatterFilterFx(
                CXEEditGlobal.getInstance().getFxCreator().filterIndex(CXEFxManageInterface.FX_ID_Inner_Inkwell));
        CXEFxObject filter = videoClips(edit).get(0).innerFx(CXEFxType.Filter);
        // `fxKey` maps the clip's inner Filter effect back to its key, closing the round trip from
        // key to index to effect to key.
        assertEquals(CXEFxManageInterface.FX_ID_Inner_Inkwell, CXEEditGlobal.getInstance().getFxCreator().fxKey(filter));

        // the first titles clip of the catalogue, copied out of the assets (a device reads its size)
        CXETitlesAndTrailerModel titles = (CXETitlesAndTrailerModel) CXETitlesDataManager.getInstance(app).getModelList().get(0);
        String clip = CXETitlesDataManager.getInstance(app).pathVideo(titles.getPathName());
        // The shadow retriever answers only for data sources it has metadata for, so the titles
        // file gets a rotation of 0 and a size of 640x360 here.
        DataSource source = DataSource.toDataSource(clip);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // Index 0 picks the first catalogue entry; the insert is posted, hence the idle that
        // follows.
        edit.onMediaClipMenuViewListener.onChangeTitles(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, videoClips(edit).size());
        // The titles clip goes in front, at index 0, which pushes the picture to index 1.
        assertEquals(CXEClipType.Titles, videoClips(edit).get(0).getClipType());
        assertEquals(clip, ((CXETimelineFile) videoClips(edit).get(0).getClip()).getUrl().getPath());
    }

    @Test
    public void leavingTheEditorSavesTheProjectWhichReopensFromTheListWithItsFilter() {
        CXEMainEdit edit = newProjectInEditor();
        // The index is kept so that it can be compared once the project has been saved and
        // reopened.
        int inkwell = CXEEditGlobal.getInstance().getFxCreator().filterIndex(CXEFxManageInterface.FX_ID_Inner_Inkwell);
        edit.onMediaClipMenuViewListener.onChangeMatterFilterFx(inkwell);
        // The left title button leaves the editor: it starts the project list and finishes the
        // editor.
        edit.findViewById(R.id.mv_titile_tv_left).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(CXEProject.class.getName(), back.getComponent().getClassName());
        assertTrue(edit.isFinishing());

        // The list is built from the very intent the editor sent; idling lets its load finish
        // before the rows are counted.
        CXEProject list = Robolectric.buildActivity(CXEProject.class, back).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.act_project_lv_content);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Tapping the row's whole area starts the editor again, with the same uuid as the first
        // time.
        rows.getChildAt(0).findViewById(R.id.item_project_re_all).performClick();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(toEditor.getSerializableExtra("uuid"), reopen.getSerializableExtra("uuid"));

        CXEMainEdit again = editor(reopen);
        assertEquals(1, videoClips(again).size());
        // The filter came back from the saved file, not from memory, because `again` is a new
        // editor built from the list's intent.
        assertEquals(inkwell, CXEEditGlobal.getInstance().getFxCreator().filterIndex(
                CXEEditGlobal.getInstance().getFxCreator().fxKey(videoClips(again).get(0).innerFx(CXEFxType.Filter))));
    }

    @Test
    public void deletingAProjectFromTheListRemovesItsRowAndItsSavedTimeline() {
        newProjectInEditor();
        // The project's timeline is saved as a file whose location `getJsonURL` derives from the
        // uuid.
        File json = new File(CXEPath.getJsonURL(toEditor.getSerializableExtra("uuid").toString()).getPath());
        assertTrue(json.exists());
        CXEProject list = projectList();
        RecyclerView rows = list.findViewById(R.id.act_project_lv_content);
        rows.getChildAt(0).findViewById(R.id.item_project_re_del).performClick();
        // Deletion asks first; the common dialog's positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_positive).performClick();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertFalse(json.exists());
        // The database row goes with the list row and the file: the project's id now finds
        // nothing.
        assertNull(CXEProjectManager.selectProject(app, toEditor.getIntExtra("projectId", -1)));
    }

    @Test
    public void playMovesThePlayheadAndASecondTapStopsTheEngine() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        CXETimelineView timeline = edit.findViewById(R.id.act_medio_clip_mv_timeline);
        View play = edit.findViewById(R.id.mv_media_control_iv_play);
        play.performClick();
        // Up to 50 rounds each sleep 100 ms of real time for the engine's thread and advance the
        // looper 100 ms for the posted playhead updates, about 5 s in all.
        for (int i = 0; i < 50 && timeline.getCurrentTime() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(timeline.getCurrentTime() > 0);
        // The second tap on the same button stops playback.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CXEngineInterface.ActionStage stage = CXEngineFactory.instance().getEditEngine().getEngineStatus().status;
        // Either stage counts, because a 4 s clip may already have played to its end by the time
        // it is stopped.
        assertTrue(stage == CXEngineInterface.ActionStage.cancelled || stage == CXEngineInterface.ActionStage.finished);
    }

    @Test
    public void theCropScreensBoxesBecomeThePicturesKeyFramesAndAreUndone() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        // A picture on the timeline is an engine file clip, which is where crop key frames are
        // kept; it starts with none.
        CXEEngineFileClip clip = (CXEEngineFileClip) videoClips(edit).get(0);
        assertNull(clip.getImageCropKeyFrames());
        // the clip menu's voice button opens, for a picture, the crop screen
        edit.onMediaClipMenuViewListener.onClickVoice();
        // The crop screen is started for a result, so the editor's request intent is kept in order
        // to hand the result back.
        ShadowActivity.IntentForResult toCrop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CXEImageSetActivity.class.getName(), toCrop.intent.getComponent().getClassName());

        CXEImageSetActivity crop = Robolectric.buildActivity(CXEImageSetActivity.class, toCrop.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // on the 320x180 picture box 1 (160x90) lies inside box 2 (240x135), both centred; the user takes
        // box 2 by its left side, drags it 20 px right and 10 down, and presses OK
        int[] at = new int[2];
        // The touches are placed relative to where `act_image_set_re_out` sits in the window, so
        // the coordinates below are picture pixels.
        crop.findViewById(R.id.act_image_set_re_out).getLocationInWindow(at);
        View window = crop.getWindow().getDecorView();
        // Box 2 (240x135 centred on 320x180) spans x 40 to 280 and y 22.5 to 157.5, so (50, 90) is
        // 10 px inside its left side, at mid height.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 90, 0));
        // Moving 20 px right and 10 px down shifts box 2 to x 60 to 300 and y 32.5 to 167.5.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at[0] + 70, at[1] + 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, at[0] + 70, at[1] + 100, 0));
        crop.findViewById(R.id.act_image_set_iv_ok).performClick();
        assertTrue(crop.isFinishing());
        // The crop screen's result code and intent are delivered to the editor as the answer to
        // its request.
        shadowOf(edit).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // the clip's crop moves from box 1 to box 2, in fractions of the picture
        ArrayList<CXImageCropKeyFrame> frames = clip.getImageCropKeyFrames();
        // Box 1 (160x90) spans x 80 to 240 and y 45 to 135, which is 0.25 to 0.75 of 320 and of
        // 180.
        assertEquals(new RectF(0.25f, 0.25f, 0.75f, 0.75f), frames.get(0).getRect());
        // The second frame is the moved box 2; the test expects whole pixels, 32 and 167, on the
        // vertical sides.
        assertEquals(new RectF(60 / 320f, 32 / 180f, 300 / 320f, 167 / 180f), frames.get(1).getRect());
        // the editor saves the project with the crop (its pool thread loads the engine first), and undo takes it off
        File json = new File(CXEPath.getJsonURL(toEditor.getSerializableExtra("uuid").toString()).getPath());
        // This polls the saved file up to 50 times at 100 ms, with the looper advanced each round,
        // until the crop's key appears in it.
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(json.toPath())).contains("rectKeyFrames_"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(json.toPath())).contains("rectKeyFrames_"));
        edit.findViewById(R.id.mv_media_control_iv_cancel).performClick();
        // Undo clears the crop key frames, leaving the clip as it was before the crop screen
        // opened.
        assertNull(clip.getImageCropKeyFrames());
    }

    @Test
    public void theListOpensTheLiveScreenTheRecorderAndTheDeviceCheck() {
        CXEProject project = projectList();
        project.findViewById(R.id.act_project_button_lin_live).performClick();
        // Each button starts one activity, and `getNextStartedActivity` takes them off in the
        // order they were started.
        assertEquals(RecordingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        project.findViewById(R.id.act_project_button_lin_camera).performClick();
        assertEquals(CXEVideoRecord.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        project.findViewById(R.id.act_project_button_lin_control).performClick();
        assertEquals(CheckAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The window gives the recorder's preview its surface; the camera's frames then run through the engine to it. */
    private static CXEVideoRecord preview(CXEVideoRecord recorder) {
        // The recorder's engine needs the preview surface; this calls each registered callback on
        // the fake holder, created first and then changed to the view's size in RGBA_8888.
        SurfaceView preview = recorder.findViewById(R.id.video_new_surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        }
        return recorder;
    }

    @Test
    public void theRecordersLiveEffectStaysOnWhenItSwitchesToTheFrontCamera() {
        projectList().findViewById(R.id.act_project_button_lin_camera).performClick();
        CXEVideoRecord recorder = preview(Robolectric.buildActivity(CXEVideoRecord.class, shadowOf(app).getNextStartedActivity()).setup().get());
        // The recorder opens camera 0 first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // the user picks the third effect of the strip under the preview, then turns the camera round
        RecyclerView effects = recorder.findViewById(R.id.rcv);
        item(effects, 2).findViewById(R.id.item_camera_fx_type_tv).performClick();
        // The expected key is read from the recorder's own creator, which lists the effects in the
        // same order as the strip, so index 2 is the one tapped.
        String key = ((CXEFxCreatorImpl) ReflectionHelpers.getField(recorder, "fxCreator")).filterKey(2);
        assertEquals(key, liveEffectKey(recorder));
        // The exchange button reopens the camera as id 1; the key read again must be unchanged.
        recorder.findViewById(R.id.video_new_img_exchange).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(key, liveEffectKey(recorder));
    }

    /** The camera held by another app: opening it fails. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowPreviewCamera {
        /**
         * The no-argument `Camera.open()` is replaced so that it throws the way a camera held
         * elsewhere makes it fail.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aCameraThatCannotBeOpenedShowsTheErrorDialog() {
        projectList().findViewById(R.id.act_project_button_lin_camera).performClick();
        // `setup()` runs create, start and resume, and the error dialog is shown during those
        // steps.
        Robolectric.buildActivity(CXEVideoRecord.class, shadowOf(app).getNextStartedActivity()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only containment is checked, so the message may carry more text around the `cammer_per`
        // string.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(app.getString(R.string.cammer_per)));
    }

    @Test
    @Config(shadows = EditorEditsTest.ShadowTakeRecorder.class)
    public void theRecorderLeftWhileRecordingKeepsTheClipSoFar() throws Exception {
        projectList().findViewById(R.id.act_project_button_lin_camera).performClick();
        ActivityController<CXEVideoRecord> controller = Robolectric.buildActivity(CXEVideoRecord.class, shadowOf(app).getNextStartedActivity()).setup();
        ImageView start = preview(controller.get()).findViewById(R.id.video_new_img_start);
        start.performClick();
        // 500 ms of looper time lets the recording that the tap started get under way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the screen goes to the background: the clip is finished and kept, the button shows idle again
        controller.pause();
        // The recorder's private `list` holds the clips it kept, and reflection reads it.
        List<CXEVideoNewBean> clips = ReflectionHelpers.getField(controller.get(), "list");
        assertEquals(1, clips.size());
        assertTrue(new File(clips.get(0).getPath()).exists());
        // `getCreatedFromResId` tells which resource the button's drawable came from;
        // `R.mipmap.record` is the idle picture.
        assertEquals(R.mipmap.record, shadowOf(start.getDrawable()).getCreatedFromResId());
    }

    /** The key of the effect the camera's frames go through (the recorder's effect stage holds at most one). */
    private static String liveEffectKey(CXEVideoRecord recorder) {
        // The recorder's private `mFxPipeline` holds its `filters` list, and reflection reads it.
        List<CXEFxObject> stage = ReflectionHelpers.getField(ReflectionHelpers.getField(recorder, "mFxPipeline"), "filters");
        // Exactly one entry is required, so an effect that doubled up or vanished fails here
        // instead of yielding a key.
        assertEquals(1, stage.size());
        return stage.get(0).getDescription().getKey();
    }

    @Test
    public void aClipRecordedFromThePickerBecomesAProject() throws Exception {
        CXEMediaPicker picker = newProjectPicker();
        // The picker's right title icon starts the recorder for a result.
        picker.findViewById(R.id.mv_titile_iv_right).performClick();
        ShadowActivity.IntentForResult toRecorder = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CXEVideoRecord.class.getName(), toRecorder.intent.getComponent().getClassName());

        CXEVideoRecord recorder = preview(Robolectric.buildActivity(CXEVideoRecord.class, toRecorder.intent).setup().get());
        // record until the time shows a second, stop, and wait for the clip to be saved
        View start = recorder.findViewById(R.id.video_new_img_start);
        start.performClick();
        TextView time = recorder.findViewById(R.id.video_new_img_tv_time);
        // The timer text is polled up to 100 times at 50 ms, about 5 s, until it reads one second.
        for (int i = 0; i < 100 && !"00:00:01".equals(time.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The second tap stops recording; saving shows a dialog, and the next loop waits (up to
        // 100 rounds) until it closes.
        start.performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        recorder.findViewById(R.id.video_new_img_enter).performClick();
        // 11 is the result code the recorder sets, and it is passed on unchanged to the picker
        // below.
        assertEquals(11, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        @SuppressWarnings("unchecked")
        List<CXEVideoNewBean> clips = (List<CXEVideoNewBean>) result.getSerializableExtra("list");
        assertEquals(1, clips.size());
        CXEVideoNewBean clip = clips.get(0);
        assertTrue(clip.getPath().startsWith(CXEPath.saveMediaPath()) && clip.getPath().endsWith(".mp4"));
        // The clip's time is in milliseconds, so at least 1000 means at least one second was kept.
        assertTrue(clip.getTime() >= 1000);

        // the picker makes a project of the clip and opens the editor on it; the player gives its length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file://" + clip.getPath())),
                new ShadowMediaPlayer.MediaInfo(clip.getTime(), 0));
        // The shadow player now knows the clip's length in ms, with no preparation delay, so the
        // picker can read it when it handles the result.
        shadowOf(picker).receiveResult(toRecorder.intent, 11, result);
        toEditor = shadowOf(app).getNextStartedActivity();
        assertEquals(CXEMainEdit.class.getName(), toEditor.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<CXEMediaMatterModel> media = (List<CXEMediaMatterModel>) toEditor.getSerializableExtra("listPhoto");
        assertEquals(1, media.size());
        assertTrue(media.get(0).isVideo());
        assertEquals(clip.getPath(), media.get(0).getUrl());
        // The picker's duration is in seconds: e.g. a clip of 1040 ms becomes 1.04.
        assertEquals(clip.getTime() / 1000d, media.get(0).getDuration(), 1e-9);
        CXEProjectModel stored = CXEProjectManager.selectProject(app, toEditor.getIntExtra("projectId", -1));
        // The project row keeps the duration in whole seconds, so 1.04 s is stored as 1.0.
        assertEquals(1.0, stored.getDuration(), 0); // whole seconds
        assertEquals(toEditor.getSerializableExtra("uuid").toString(), stored.getUuid());
    }

    @Test
    public void thePickerListsAVideoBesideThePicturesAndAddsItsPicksInOrderWithTheVideosTrim() throws Exception {
        String video = galleryVideo("clip.mp4", 4);
        galleryPicture("blue.jpg", Color.BLUE, 0.0, 0.0);
        CXEMediaPicker picker = newProjectPicker();
        RecyclerView grid = picker.findViewById(R.id.act_check_photo_rcv_content);
        // Three items: the video, the inherited red picture and the blue one just added.
        assertEquals(3, grid.getAdapter().getItemCount());
        // the video (listed first), the blue picture, the red one; then the blue one is unpicked
        for (int position : new int[]{0, 2, 1}) {
            // Positions 0, 2, 1 are the video, the blue picture and the red one, so they are
            // picked as 1, 2 and 3.
            tap(grid, position, R.id.item_check_photo_iv_img);
        }
        // Read in grid order (video, red, blue) the badges are 1, 3, 2.
        assertEquals("1 3 2", numbers(grid));
        tap(grid, 2, R.id.item_check_photo_iv_img);
        // Unpicking blue, the second pick, moves red from 3 down to 2.
        assertEquals("1 2", numbers(grid));
        picker.findViewById(R.id.act_check_photo_tv_start).performClick();
        toEditor = shadowOf(app).getNextStartedActivity();
        CXEMainEdit edit = editor(toEditor);
        // Only one project row is made for the picks.
        assertEquals(1, CXEProjectManager.selectProject(app).size());
        assertEquals(2, videoClips(edit).size());
        assertEquals(video, ((CXETimelineFile) videoClips(edit).get(0).getClip()).getUrl().getPath());
        // The editor's clips follow the pick order: the video first, then the red picture.
        assertEquals(picture, ((CXETimelineFile) videoClips(edit).get(1).getClip()).getUrl().getPath());

        // the editor's add button: in the videos folder the video is taken with its first quarter cut off
        edit.findViewById(R.id.mv_media_control_iv_add).performClick();
        // The add button opens a second picker for a result; it is built from the request intent
        // so its answer can be fed back.
        ShadowActivity.IntentForResult toPicker = shadowOf(edit).getNextStartedActivityForResult();
        CXEMediaPicker adder = Robolectric.buildActivity(CXEMediaPicker.class, toPicker.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the title opens the folder grid; item 1 of it is the videos folder.
        adder.findViewById(R.id.mv_titile_tv_titile).performClick();
        GridView folders = adder.findViewById(R.id.act_check_photo_gv_file);
        folders.performItemClick(null, 1, 1);
        grid = adder.findViewById(R.id.act_check_photo_rcv_content);
        tap(grid, 0, R.id.item_check_photo_iv_img);
        View left = adder.findViewById(R.id.leftTrim);
        // The trim track is the screen width less the right handle's width.
        int track = app.getResources().getDisplayMetrics().widthPixels - adder.findViewById(R.id.rightTrim).getLayoutParams().width;
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        // The left handle is dragged a quarter of the track; `track / 4` is integer division, so
        // with a track of 1002 px it moves 250 px.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, track / 4, 10, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, track / 4, 10, 0));
        // `sure` confirms the trim, and `act_check_photo_tv_start` then returns the pick.
        adder.findViewById(R.id.sure).performClick();
        adder.findViewById(R.id.act_check_photo_tv_start).performClick();
        shadowOf(edit).receiveResult(toPicker.intent, shadowOf(adder).getResultCode(), shadowOf(adder).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, videoClips(edit).size());
        // after the clip under the playhead
        CXETimelineClip added = videoClips(edit).get(1);
        assertEquals(video, ((CXETimelineFile) added.getClip()).getUrl().getPath());
        // The in point is the handle's pixels scaled to the 4 s clip: 250 px on a 1002 px track
        // gives 250 * 4.0 / 1002, about 0.998 s.
        assertEquals(track / 4 * 4.0 / track, added.getTrimIn(), 1e-9);
        assertEquals(4.0, added.getTrimOut(), 1e-9);
    }

    /** The retriever as Robolectric has it, but a caller still asking it for frames when the case's time is up is stopped. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowTimedRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            // `Thread.interrupted()` reads and clears the flag; JUnit's timeout interrupts the
            // test's thread, so a caller still asking for frames then fails instead of looping on.
            if (Thread.interrupted()) {
                throw new AssertionError("still asking for a frame when the time was up");
            }
            return super.getFrameAtTime(timeUs, option);
        }
    }

    /**
     * The 30 s timeout is what interrupts the thread that the retriever shadow checks.
     */
    @Test(timeout = 30_000)
    @Config(shadows = ShadowTimedRetriever.class)
    public void aVideoWithoutADecodableFrameStillOpensTheTrimBoard() throws Exception {
        galleryVideo("clip.mp4", 4);
        ShadowMediaMetadataRetriever.reset(); // the retriever gives no frame of it
        CXEMediaPicker picker = newProjectPicker();
        // The title opens the folder grid, and its item 1, the videos folder, is chosen next.
        picker.findViewById(R.id.mv_titile_tv_titile).performClick();
        ((GridView) picker.findViewById(R.id.act_check_photo_gv_file)).performItemClick(null, 1, 1);
        // picked in the videos folder, it opens the trim board all the same (with no frames on its strip)
        tap(picker.findViewById(R.id.act_check_photo_rcv_content), 0, R.id.item_check_photo_iv_img);
        // The trim board is shown even though the retriever returns no frame for the clip.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.video_trim).getVisibility());
    }

    @Test
    public void theFrameButtonsStepBackAndOnByAFrameOnAVideoAndOnAPicture() throws Exception {
        galleryVideo("clip.mp4", 4);
        CXEMediaPicker picker = newProjectPicker();
        // `check` picks positions 0 and 1, the video and the red picture, without any taps.
        picker.check(0, true);
        picker.check(1, true);
        picker.findViewById(R.id.act_check_photo_tv_start).performClick();
        CXEMainEdit edit = editor(shadowOf(app).getNextStartedActivity());
        int next = R.id.mv_media_control_iv_play_next;
        int last = R.id.mv_media_control_iv_play_last;
        // the video's frames from the start, the first tap included
        assertEquals(0.04, step(edit, next), 1e-9);
        assertEquals(0.08, step(edit, next), 1e-9);
        assertEquals(0.04, step(edit, last), 1e-9);
        // the picture (3.5 s to 7.5 s) from the frame where the user scrolled to, and its last frame
        edit.delegate.seek(5.0, false, false, false);
        assertEquals(4.98, awaitFrame(0.04), 1e-9);
        assertEquals(4.94, step(edit, last), 1e-9);
        assertEquals(4.98, step(edit, next), 1e-9);
        edit.delegate.seek(7.49, false, false, false);
        // 7.49 falls in the picture's last frame, 3.5 + 99 * 0.04 = 7.46, because 7.5 is its end.
        assertEquals(7.46, awaitFrame(4.98), 1e-9);
        // At the last frame `next` has nowhere to go; `awaitFrame` waits its full second and
        // returns the same 7.46.
        assertEquals(7.46, step(edit, next), 1e-9);
    }

    /** The user taps a frame button of the media control; returns the time of the frame the engine then shows. */
    private static double step(CXEMainEdit edit, int button) throws InterruptedException {
        // The shown time is read before the tap so that `awaitFrame` can tell when the engine has
        // moved off it.
        double shown = CXEngineFactory.instance().getEditEngine().getEngineStatus().position;
        edit.findViewById(button).performClick();
        return awaitFrame(shown);
    }

    /** Waits (at most a second) for the engine to show a frame other than the one at the time given; returns its time. */
    private static double awaitFrame(double shown) throws InterruptedException {
        // Up to 50 waits of 20 ms, about a second; the times are compared exactly, as doubles.
        for (int i = 0; i < 50 && CXEngineFactory.instance().getEditEngine().getEngineStatus().position == shown; i++) {
            Thread.sleep(20);
        }
        // Idling after the wait runs the UI updates the new frame posted.
        shadowOf(Looper.getMainLooper()).idle();
        // If nothing changed within the second, the old time comes back, which is how a step that
        // stays put is seen.
        return CXEngineFactory.instance().getEditEngine().getEngineStatus().position;
    }

    @Test
    public void aProjectIsRenamedFromItsRowButNotToAnEmptyName() {
        newProjectInEditor();
        int id = toEditor.getIntExtra("projectId", -1);
        RecyclerView rows = projectList().findViewById(R.id.act_project_lv_content);
        // The name is checked in the database row and in the row the list shows.
        rename(rows, "Holiday");
        assertEquals("Holiday", CXEProjectManager.selectProject(app, id).getName());
        assertEquals("Holiday", ((TextView) item(rows, 0).findViewById(R.id.item_project_tv_name)).getText().toString());
        rename(rows, "");
        // An empty name is turned down with the `project_name_not_null` toast, and the stored name
        // stays "Holiday".
        assertEquals(app.getString(R.string.project_name_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("Holiday", CXEProjectManager.selectProject(app, id).getName());
    }

    private static void rename(RecyclerView rows, String name) {
        // Row 0's change button opens the input dialog, whose text is set and then confirmed.
        item(rows, 0).findViewById(R.id.item_project_re_change).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_et_conten)).setText(name);
        dialog.findViewById(R.id.dialog_input_tv_positive).performClick();
    }

    @Test
    public void leavingTheEditorWhenTheProjectCannotBeWrittenSaysSo() {
        CXEMainEdit edit = newProjectInEditor();
        // a folder stands where the project's file goes
        File json = new File(CXEPath.getJsonURL(toEditor.getSerializableExtra("uuid").toString()).getPath());
        // Deleting the saved file and making a directory in its place makes the save on leaving
        // fail.
        assertTrue(json.delete() && json.mkdir());
        edit.findViewById(R.id.mv_titile_tv_left).performClick();
        assertEquals(app.getString(R.string.save_project_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completeWritesTheDurationAndCoverToTheRowWhichMovesToTheTopOfTheOpenList() {
        newProjectInEditor();
        int older = toEditor.getIntExtra("projectId", -1);
        String name = CXEProjectManager.selectProject(app, older).getName();
        newProjectInEditor();
        // The list is built after both projects exist; the newer one is shown first, so the older
        // one is at row 1.
        RecyclerView rows = projectList().findViewById(R.id.act_project_lv_content);
        assertEquals(name, ((TextView) item(rows, 1).findViewById(R.id.item_project_tv_name)).getText().toString());
        item(rows, 1).findViewById(R.id.item_project_re_all).performClick();
        CXEMainEdit edit = editor(shadowOf(app).getNextStartedActivity());
        edit.onMediaClipMenuViewListener.onClickCopy();
        // Copying the clip makes the timeline longer than 4 s; `getRounded` gives the value the
        // stored row is expected to hold exactly.
        double duration = CXEDateUtils.getRounded(edit.getTimelineDataOperate().data().getDuration());
        assertTrue(duration > 4);
        edit.findViewById(R.id.mv_titile_tv_left).performClick();
        // Idling delivers the update to the list, which was already open.
        shadowOf(Looper.getMainLooper()).idle();

        CXEProjectModel row = CXEProjectManager.selectProject(app, older);
        assertEquals(duration, row.getDuration(), 0);
        // The row's cover is the first clip's picture path.
        assertEquals(picture, row.getImg());
        // the open list got the update broadcast: the row is first, with its new length
        assertEquals(name, ((TextView) item(rows, 0).findViewById(R.id.item_project_tv_name)).getText().toString());
        // `getDuration` formats the seconds the way the row's time field shows them.
        assertEquals(CXEDateUtils.getDuration(app, duration),
                ((TextView) item(rows, 0).findViewById(R.id.item_project_tv_time_duration)).getText().toString());
    }

    @Test
    public void aCancelledExportLeavesNoFileAndNoGalleryEntry() {
        CXEMainEdit edit = newProjectInEditor();
        edit.findViewById(R.id.mv_titile_tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup sizes = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Child 0 is the first size choice; the progress dialog appears after the idle that
        // follows.
        sizes.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) edit.getFragmentManager().findFragmentByTag("ComplieProgressView"))
                .getDialog().findViewById(R.id.progress_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new File(CXEPath.saveMediaPath()).listFiles((dir, name) -> name.endsWith(".mp4")).length);
        // `Media.tables` has no entry at all for the video URI, so no gallery insert was made.
        assertNull(Media.tables.get(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void theUploadFormHandsItsFieldsToTheHostAppsUploadListener() throws Exception {
        List<String> uploads = new ArrayList<>();
        // The listener records each call as the path and the form's JSON, joined by a space.
        CXEAppSetTools.getInstance().setUploadVideoListener((path, json, context) -> uploads.add(path + " " + json));
        CXEMainEdit edit = newProjectInEditor();
        edit.findViewById(R.id.mv_titile_tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup sizes = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The third size is chosen; this export ends in a `create_video_success` dialog whose
        // positive button opens the upload form.
        sizes.getChildAt(2).performClick();
        assertEquals(app.getString(R.string.create_video_success), awaitDialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_positive).performClick();
        Intent toForm = shadowOf(app).getNextStartedActivity();
        CXEUploadActivity form = Robolectric.buildActivity(CXEUploadActivity.class, toForm).setup().get();
        ((EditText) form.findViewById(R.id.act_upload_et_place)).setText("Harbour");
        ((EditText) form.findViewById(R.id.act_upload_et_character)).setText("Ann");
        ((EditText) form.findViewById(R.id.act_upload_et_event)).setText("Regatta");
        ((EditText) form.findViewById(R.id.act_upload_et_notes)).setText("it's windy");
        // The date field is filled in by the form itself, so its text is read to build the
        // expected JSON.
        String date = ((TextView) form.findViewById(R.id.act_upload_tv_date)).getText().toString();
        form.findViewById(R.id.act_upload_tv_upload).performClick();

        File saved = new File(CXEPath.saveMediaPath()).listFiles((dir, name) -> name.endsWith(".mp4"))[0];
        String name = CXEProjectManager.selectProject(app, toEditor.getIntExtra("projectId", -1)).getName();
        // The JSON uses single quotes, so the apostrophe in the notes arrives escaped as \', and
        // the title is the project's name.
        assertEquals(List.of(saved.getAbsolutePath() + " {'title':'" + name + "','date':'" + date
                + "','place':'Harbour','character':'Ann','event':'Regatta','notes':'it\\'s windy'}"), uploads);
        assertTrue(form.isFinishing());
    }

    /** The list's item at the position, laid out as the screen shows it. */
    private static View item(RecyclerView list, int position) {
        // `measure(0, 0)` passes UNSPECIFIED specs, and the 1080x1920 layout makes the list bind
        // and lay out holders; without it, `findViewHolderForAdapterPosition` can return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView grid, int position, int id) {
        // The tap goes to the given child view of the item, not to the item itself.
        item(grid, position).findViewById(id).performClick();
    }

    /** The numbers the grid shows on its picks, in the grid's order. */
    private static String numbers(RecyclerView grid) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView number = item(grid, i).findViewById(R.id.item_check_photo_tv_number);
            // Only visible badges are kept, so items that are not picked are left out; with no
            // picks the result is an empty string.
            if (number.getVisibility() == View.VISIBLE) {
                shown.add(number.getText().toString());
            }
        }
        return String.join(" ", shown);
    }
}
