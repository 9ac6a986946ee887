package com.ixnevex.cxeeditor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.impl.data.CXECGAnimationDataManager;
import com.ixnevex.cxeeditor.impl.data.CXEMatteDataManager;
import com.ixnevex.cxeeditor.impl.data.CXERecordAudioDataManager;
import com.ixnevex.cxeeditor.impl.data.CXETitlesDataManager;
import com.ixnevex.cxeeditor.impl.data.CXETralierDataManager;
import com.ixnevex.cxeeditor.impl.music.CXEAudioFileDataManager;
import com.ixnevex.cxeeditor.impl.utils.CXEProjectFileUtils;
import com.ixnevex.cxengine.CXEngineMediaTest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's phone, for the tests of its screens: the project list, the picker, the editor.
 * MediaStore is a small provider here holding one picture made by the test (a test adds more); the screen's
 * SurfaceView gets a Surface, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CXEngineMediaTest.ShadowSurfaceInputCodec.class, CXEngineMediaTest.ShadowSampleExtractor.class,
        EditorScreens.ShadowDisplaySurface.class, EditorScreens.ShadowVideoDisplay.class,
        EditorScreens.ShadowPreviewCamera.class})
public abstract class EditorScreens {
    static String picture;

    /** The screen's surface: a SurfaceView's holder gives a Surface to draw into, as on a device. */
    @Implements(SurfaceView.class)
    public static class ShadowDisplaySurface extends ShadowSurfaceView {
        private final Surface surface = new Surface(new SurfaceTexture(0));
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, realView.getWidth(), realView.getHeight());
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** A VideoView is a SurfaceView too, and plays through the MediaPlayer shadow. */
    @Implements(VideoView.class)
    public static class ShadowVideoDisplay extends ShadowDisplaySurface {
    }

    /** The camera's preview: while it runs, frames reach its texture 30 times a second, as a device's camera sends them. */
    @Implements(Camera.class)
    public static class ShadowPreviewCamera extends ShadowCamera {
        private final Handler frames = new Handler(Looper.getMainLooper());
        private SurfaceTexture texture;
        private final Runnable frame = new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
                frames.postDelayed(this, 33);
            }
        };

        @Implementation
        protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
            texture = surfaceTexture;
        }

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            frames.postDelayed(frame, 33);
        }

        @Implementation
        @Override
        protected void stopPreview() {
            super.stopPreview();
            frames.removeCallbacks(frame);
        }
    }

    /** MediaStore as the apps read and write it: each table (pictures, videos, audio) keeps its rows in the order they came. */
    public static class Media extends ContentProvider {
        static final Map<Uri, List<ContentValues>> tables = new HashMap<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<ContentValues> rows = tables.getOrDefault(uri, new ArrayList<>());
            Set<String> columns = new LinkedHashSet<>();
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns.toArray(new String[0]));
            for (ContentValues row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : cursor.getColumnNames()) {
                    builder.add(row.get(column));
                }
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            tables.computeIfAbsent(uri, table -> new ArrayList<>()).add(values);
            return ContentUris.withAppendedId(uri, tables.get(uri).size());
        }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    protected Application app;
    protected Intent toEditor;

    /** The user's picture in the phone's gallery, the storage, camera and microphone allowed, a back and a front camera, and the screen. */
    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION);
        Media.tables.clear();
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        picture = galleryPicture("red.jpg", Color.RED, 0.0, 0.0);
        // the phone's screen tells its HDR capabilities, as every display does (here: no HDR type)
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayHdrCapabilities(Display.DEFAULT_DISPLAY, 500f, 500f, 0.5f);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            for (int quality : new int[]{CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_HIGH}) {
                ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(0, quality, MediaRecorder.OutputFormat.MPEG_4,
                        MediaRecorder.VideoEncoder.H264, 4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
            }
        }
    }

    /** A 320x180 JPEG picture in the phone's gallery, taken where the longitude and latitude say; returns its path. */
    protected String galleryPicture(String name, int color, double longitude, double latitude) throws Exception {
        File pic = new File(app.getExternalFilesDir("DCIM"), name);
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, pic.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.Images.ImageColumns.LONGITUDE, longitude);
        row.put(MediaStore.Images.ImageColumns.LATITUDE, latitude);
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, "1");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return pic.getAbsolutePath();
    }

    /** A video of the given seconds in the phone's gallery, made as the engine test makes its clip; returns its path. */
    protected String galleryVideo(String name, int seconds) throws Exception {
        File file = new File(app.getExternalFilesDir("DCIM"), name);
        file.createNewFile();
        CXEngineMediaTest.makeClip(file.getPath(), seconds, 48000, 2);
        // the player gives its length, the retriever its first frame
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file://" + file.getPath())),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(app, Uri.fromFile(file)), 0,
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.DURATION, seconds * 1000);
        row.put(MediaStore.Video.VideoColumns.BUCKET_ID, "1");
        row.put(MediaStore.Video.Media.LATITUDE, 0.0);
        row.put(MediaStore.Video.Media.LONGITUDE, 0.0);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /**
     * The program's process ends with each test: the singletons holding its database, folders, settings, catalogues
     * and audio lists are let go. The engine's threads live on into the next test, so they first finish what they were
     * given (twice: one's work posts to another): Robolectric empties every looper's queue after a test, and a render
     * task dropped there left its caller, and the next editor's engine start, waiting forever.
     */
    @After
    public void processEnds() {
        for (int round = 0; round < 2; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().startsWith("CX") && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
        CXEDbHelper.getInstance(app).closeDb();
        for (Class<?> singleton : new Class<?>[]{CXEDbHelper.class, CXEProjectFileUtils.class, CXEAppSetTools.class,
                CXETitlesDataManager.class, CXETralierDataManager.class, CXEMatteDataManager.class,
                CXECGAnimationDataManager.class, CXEAudioFileDataManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(CXERecordAudioDataManager.class, "instance", null);
    }

    protected CXEProject projectList() {
        CXEProject project = Robolectric.buildActivity(CXEProject.class, new Intent().putExtra("isMyself", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return project;
    }

    /** Waits, the clock running on, until the editor shows a question dialog; returns its title. */
    protected String awaitDialogTitle() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_common_tv_title) != null) {
                return ((TextView) dialog.findViewById(R.id.dialog_common_tv_title)).getText().toString();
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The user adds a project from the list: the picker opens. */
    protected CXEMediaPicker newProjectPicker() {
        CXEProject project = projectList();
        project.findViewById(R.id.act_project_btn_add).performClick();
        Intent toPicker = shadowOf(app).getNextStartedActivity();
        assertEquals(CXEMediaPicker.class.getName(), toPicker.getComponent().getClassName());

        CXEMediaPicker picker = Robolectric.buildActivity(CXEMediaPicker.class, toPicker).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The picker takes the picture and opens the editor on it. */
    protected CXEMainEdit newProjectInEditor() {
        CXEMediaPicker picker = newProjectPicker();
        picker.check(0, true);
        picker.findViewById(R.id.act_check_photo_tv_start).performClick();
        toEditor = shadowOf(app).getNextStartedActivity();
        assertEquals(CXEMainEdit.class.getName(), toEditor.getComponent().getClassName());

        return editor(toEditor);
    }

    /** The editor opens on the intent and loads its project. */
    protected CXEMainEdit editor(Intent intent) {
        toEditor = intent;
        CXEMainEdit edit = Robolectric.buildActivity(CXEMainEdit.class, toEditor).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return edit;
    }

    /** Waits, the clock running on, until the list (filled off the main thread) shows its rows. */
    protected static RecyclerView rows(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 100 && list.getChildCount() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(list.getChildCount() >= count);
        return list;
    }

    /** The media control's undo button. */
    protected static void undo(CXEMainEdit edit) {
        edit.findViewById(R.id.mv_media_control_iv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The media control's redo button. */
    protected static void redo(CXEMainEdit edit) {
        edit.findViewById(R.id.mv_media_control_iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected List<CXETimelineClip> videoClips(CXEMainEdit edit) {
        return edit.getTimelineDataOperate().data().getTrack(CXETimelineTrackType.Video).getClips();
    }
}
