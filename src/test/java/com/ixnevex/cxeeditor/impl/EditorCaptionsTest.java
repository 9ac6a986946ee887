/*
 * Robolectric tests, run with native graphics on a fixed 411x731 dp xxhdpi screen, that drive the
 * editor's overlays through its real views. They cover the caption box, with its alignment bar,
 * dragging, zoom handle and tap-to-reopen, plus text templates, stickers and the address caption
 * of a geotagged picture. Each test opens a fresh project through newProjectInEditor and acts with
 * clicks or synthesized MotionEvents, idling the main looper after each gesture. It then checks
 * the live timeline from getTimelineDataOperate and the project reloaded from disk by saved(),
 * often across undo and redo. Captions are read back through cgs, which takes the first clip of
 * each CG track, and title, which picks one of a CG's objects.
 */
package com.ixnevex.cxeeditor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGAlignment;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGImage;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDisplayStatusType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.iface.CXEBaiduMapListener;
import com.ixnevex.cxeeditor.iface.CXELocationInfo;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbar;
import com.ixnevex.cxeeditor.impl.cgView.CXETittleWordView;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeutility.source.CXEPath;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The editor's overlays: captions, text templates, stickers and the location caption. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class EditorCaptionsTest extends EditorScreens {
    /**
     * Holds each coordinate pair the stub location listener is asked to resolve, as
     * "latitude,longitude", so a test can check that exactly one lookup happened and with which
     * values.
     */
    private final List<String> lookedUp = new ArrayList<>();

    /**
     * Native graphics make their JNI constants on first use; they are made here, on the main thread, before the
     * editor's render thread decodes pictures too: a first use from two threads at once aborts the test JVM.
     */
    @Before
    public void nativeGraphicsReady() {
        BitmapFactory.decodeFile(picture);
    }

    @Test
    public void aCaptionKeepsTheAlignmentChosenOnTheKeyboardBar() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        caption(edit).textIn.setText("Hello");
        // the bar's buttons after its finish button: left, centre, right
        tap(find(edit.findViewById(R.id.re), CXEKeyboardToolbar.class).getChildAt(2));
        ok(edit);
        // Alignment is checked both in memory and after the JSON round trip. A field that the
        // saver dropped would pass the first check but fail the second.
        assertEquals(CXETimelineCGAlignment.Center, title(cgs(edit.getTimelineDataOperate().data()).get(0), 0).textAlign);
        assertEquals(CXETimelineCGAlignment.Center, title(cgs(saved()).get(0), 0).textAlign);
    }

    @Test
    public void aCaptionFromTheTextTabIsAddedEditedMovedAndDeleted() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        CXETimeline timeline = edit.getTimelineDataOperate().data();
        // Opening the caption box and pressing OK without typing adds nothing: no CG track is
        // created for an empty caption.
        caption(edit);
        ok(edit);
        assertEquals(0, cgs(timeline).size());

        CXETittleWordView box = caption(edit);
        box.textIn.setText("Hello");
        ok(edit);
        // The check reads the saved project straight after OK, so pressing OK is what writes the
        // caption to disk.
        assertEquals("Hello", title(cgs(saved()).get(0), 0).text);
        // Undo takes the caption out of the saved file as well. After redo, cg is fetched from the
        // live timeline because its stored position is needed for the next tap.
        undo(edit);
        assertEquals(0, cgs(saved()).size());
        redo(edit);
        CXETimelineCG cg = cgs(timeline).get(0);
        assertEquals("Hello", title(cg, 0).text);

        // reopened by a tap, its text changed and the box dragged 100 px right and 50 down
        tapPreview(edit, cg.getPositions().get(0).x + 400, cg.getPositions().get(0).y + 150);
        box.textIn.setText("Hello there");
        drag(edit, box, 100, 50);
        ok(edit);
        cg = cgs(saved()).get(0);
        assertEquals("Hello there", title(cg, 0).text);
        // The drag's pixel offsets are stored as the CG's translation as they are: 100 px right
        // and 50 px down read back as 100.0 and 50.0.
        assertEquals(100.0, cg.getTranslationX(), 0);
        assertEquals(50.0, cg.getTranslationY(), 0);
        // Text change and move were committed by one OK, so a single undo reverts both. The text
        // is back to "Hello" and the translation to 0.
        undo(edit);
        assertEquals("Hello", title(cgs(timeline).get(0), 0).text);
        assertEquals(0.0, cgs(timeline).get(0).getTranslationX(), 0);

        // reopened, and its delete button pressed
        cg = cgs(timeline).get(0);
        tapPreview(edit, cg.getPositions().get(0).x + 400, cg.getPositions().get(0).y + 150);
        // The box's first child is its delete button. Deleting commits without OK, so the saved
        // project already has no CG.
        tap(box.getChildAt(0));
        assertEquals(0, cgs(saved()).size());
        undo(edit);
        assertEquals("Hello", title(cgs(saved()).get(0), 0).text);
    }

    @Test
    public void theZoomHandleScalesAnEnlargedCaptionByTheFingersDistanceFromItsCentre() throws Exception {
        // Each zoom call drags the handle out to ratio times its distance from the box's centre.
        // The second call starts from the scale the first left behind, so the scales multiply: 1.5
        // × 1.25 = 1.875.
        CXETittleWordView box = caption(newProjectInEditor());
        box.textIn.setText("Hello");
        zoom(box, 1.5f);
        zoom(box, 1.25f);
        assertEquals(1.875, box.getScaleX(), 0.01);
    }

    @Test
    public void aTapOnThePreviewReopensTheCaptionUnderTheFinger() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        CXETittleWordView box = caption(edit);
        box.textIn.setText("Left");
        // The first caption is dragged 300 px left before OK, so the two captions end up side by
        // side rather than on top of each other.
        drag(edit, box, -300, 0);
        ok(edit);
        caption(edit).textIn.setText("Middle");
        ok(edit);
        // The reference point uses the first caption's stored position and the same 400/150 px
        // offsets as the other tests. The taps below are offsets from that point.
        CXETimelineCG cg = cgs(edit.getTimelineDataOperate().data()).get(0);
        float x = cg.getPositions().get(0).x + 400;
        float y = cg.getPositions().get(0).y + 150;

        // below both captions nothing opens; left of the middle one only the moved one lies
        tapPreview(edit, x, y + 200);
        // A tap 200 px below the reference point hits no caption, so the caption box stays GONE.
        assertEquals(View.GONE, box.getVisibility());
        // 450 px to the left lies only within the caption that was dragged 300 px left, so that
        // caption reopens.
        tapPreview(edit, x - 450, y);
        assertEquals("Left", box.getText());
        // OK closes the reopened "Left" caption before the tap 150 px to the right reopens the
        // middle one.
        ok(edit);
        tapPreview(edit, x + 150, y);
        assertEquals("Middle", box.getText());
    }

    @Test
    public void aNewsTemplateAndAFlowerTitleTakeTheTypedText() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        // Kind 1 is the news template list and kind 2 the flower list. Each time the first entry
        // is taken and the text is typed on the keyboard bar.
        template(edit, 1, R.id.mv_mediaclip_rcv_text_news, "Flood warning");
        template(edit, 2, R.id.mv_mediaclip_rcv_text_flower, "flower");
        List<CXETimelineCG> cgs = cgs(saved());
        assertEquals(2, cgs.size());
        // In the news template, object 0 is an image and the typed text lands in object 1, the
        // title. The flower title also holds it as object 1.
        assertEquals(CXETimelineCGType.Image, cgs.get(0).getObjects().get(0).type);
        assertEquals("Flood warning", title(cgs.get(0), 1).text);
        assertEquals("flower", title(cgs.get(1), 1).text);
        // One undo removes only the most recent template, the flower title, leaving one CG.
        undo(edit);
        assertEquals(1, cgs(saved()).size());
    }

    @Test
    public void aStickerFromTheStickerTabIsAddedAndUndone() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        // The sticker tab opens. The test taps the first item of the first sticker list, then the
        // first item of the second list, then the finish button.
        tap(edit.findViewById(R.id.mv_medioclip_bottom_menu_iv_gif));
        tap(rows(edit.findViewById(R.id.mv_mediaclip_rcv_animation), 1).getChildAt(0));
        tap(rows(edit.findViewById(R.id.mv_mediaclip_rcv_animation_second), 1).getChildAt(0));
        tap(edit.findViewById(R.id.mv_medioclip_giffinish));
        CXETimelineCGObject sticker = cgs(saved()).get(0).getObjects().get(0);
        assertEquals(CXETimelineCGType.Image, sticker.type);
        // The sticker is stored as an image object with a non-empty image path.
        assertTrue(((CXETimelineCGImage) sticker).imagePath.length() > 0);
        undo(edit);
        assertEquals(0, cgs(saved()).size());
    }

    @Test
    public void aPictureTakenSomewhereGetsItsAddressCaptionFromTheLocationTab() throws Exception {
        // The listener is replaced by a stub that reports no current location. It answers every
        // address lookup with the same fixed string and records the coordinates it was given.
        CXEAppSetTools.getInstance().setBaiduMapListener(new CXEBaiduMapListener() {
            @Override public CXELocationInfo getLattitudeAndLongitude() { return null; }
            @Override public String getThisAddress(double latitude, double longitude) {
                lookedUp.add(latitude + "," + longitude);
                return "Tiananmen Square, Beijing";
            }
        });
        // Media.tables is emptied before galleryPicture adds the geotagged picture, so entries
        // from earlier tests do not carry into this project.
        Media.tables.clear();
        galleryPicture("beijing.jpg", Color.BLUE, 116.397, 39.909);
        CXEMainEdit edit = newProjectInEditor();
        CXETimelineGeoinformationDescription geo = videoClips(edit).get(0).getGeoinformation();
        // The display status before the change is kept so the test can check that undo restores
        // exactly this value in the saved project.
        CXETimelineGeoinformationDisplayStatusType before = geo.displayStatusType;
        // the picture on the timeline, its effects and their location tab
        tap(edit.findViewById(R.id.mv_frame_list_lin_in));
        tap(edit.findViewById(R.id.mv_medioclip_matter_menu_iv_special));
        // The fourth entry (index 3) of the effect type list is the location tab. Opening it is
        // what triggers the address lookup.
        tap(((RecyclerView) edit.findViewById(R.id.mv_matter_special_rcv_type)).getChildAt(3));
        // One lookup, with latitude 39.909 and longitude 116.397. That is the reverse of the order
        // the two numbers were passed to galleryPicture.
        assertEquals(List.of("39.909,116.397"), lookedUp);
        assertEquals("Tiananmen Square, Beijing", geo.address);
        assertEquals(CXETimelineGeoinformationDisplayStatusType.show, geo.displayStatusType);
        // Showing the address also adds exactly one geoinformation track to the timeline, besides
        // setting the clip's address and status.
        assertEquals(1, edit.getTimelineDataOperate().data().getTracks(CXETimelineTrackType.Geninformation).size());
        CXETimelineGeoinformationDescription stored = saved().getTrack(CXETimelineTrackType.Video).getClip(0).getGeoinformation();
        assertEquals("Tiananmen Square, Beijing", stored.address);
        assertEquals(CXETimelineGeoinformationDisplayStatusType.show, stored.displayStatusType);
        undo(edit);
        assertEquals(before, saved().getTrack(CXETimelineTrackType.Video).getClip(0).getGeoinformation().displayStatusType);
        // geo is the object fetched before the change, so this check passing after redo means redo
        // updates the live clip's geoinformation object in place.
        redo(edit);
        assertEquals(CXETimelineGeoinformationDisplayStatusType.show, geo.displayStatusType);
    }

    /** The text tab's first kind, plain text: the caption box opens on the preview. */
    private CXETittleWordView caption(CXEMainEdit edit) throws InterruptedException {
        textKind(edit, 0);
        // find searches the player's view tree depth-first and returns the first caption box
        // there.
        return find(edit.findViewById(R.id.act_medio_clip_mv_player), CXETittleWordView.class);
    }

    /** A text template: its kind in the text tab, the first of its list, the text typed on the keyboard bar, and OK. */
    private void template(CXEMainEdit edit, int kind, int list, String text) throws InterruptedException {
        textKind(edit, kind);
        tap(((RecyclerView) edit.findViewById(list)).getChildAt(0));
        // Template text is typed into the first EditText under the keyboard bar container R.id.re,
        // not into a caption box.
        find(edit.findViewById(R.id.re), EditText.class).setText(text);
        ok(edit);
    }

    private void textKind(CXEMainEdit edit, int kind) throws InterruptedException {
        tap(edit.findViewById(R.id.mv_medioclip_bottom_menu_iv_text));
        // kind is the child index in the text-kind row: 0 plain caption, 1 news templates, 2
        // flower titles, as this file's tests use it.
        tap(rows(edit.findViewById(R.id.mv_mediaclip_rcv_text), 1).getChildAt(kind));
    }

    /** The user drags the caption box by the middle of its text. */
    private void drag(CXEMainEdit edit, CXETittleWordView box, int dx, int dy) {
        int[] at = new int[2];
        // Window coordinates are used because the events go to the decor view. The decor view
        // routes them to whatever lies under the point, as a real finger would.
        box.textIn.getLocationInWindow(at);
        int x = at[0] + box.textIn.getWidth() / 2;
        int y = at[1] + box.textIn.getHeight() / 2;
        View window = edit.getWindow().getDecorView();
        // Down at the middle of the text, one move by dx and dy, then up at the end point. Event
        // times of 0, 10 and 20 ms keep the sequence ordered.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The user drags the box's zoom handle straight away from the box's centre, to ratio times its distance. */
    private static void zoom(CXETittleWordView box, float ratio) {
        int[] at = new int[2];
        ((View) box.getParent()).getLocationOnScreen(at);
        // The centre is the box's pivot in screen coordinates: the parent's screen origin, plus
        // the box's position inside it, plus the pivot.
        float cx = at[0] + box.getX() + box.getPivotX();
        float cy = at[1] + box.getY() + box.getPivotY();
        View handle = box.getChildAt(1);
        handle.getLocationOnScreen(at);
        // The target lies on the line from the centre through the handle, at ratio times the
        // distance. With the centre at (500, 800), the handle at (600, 700) and ratio 1.5, the
        // target is (650, 650).
        float x = cx + (at[0] - cx) * ratio;
        float y = cy + (at[1] - cy) * ratio;
        // The events go straight to the handle, child 1 of the box, and not through the window.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(View view) {
        view.performClick();
        // 100 ms of looper time lets work posted by the click run before the next step reads the
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void ok(CXEMainEdit edit) {
        tap(edit.findViewById(R.id.view_clip_text_iv_ok));
    }

    private void tapPreview(CXEMainEdit edit, float x, float y) {
        View player = edit.findViewById(R.id.act_medio_clip_mv_player);
        // Down and up at the same point 50 ms apart on the player, so it reads as a tap rather
        // than a drag.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The project as saved: its JSON read back by the editor's own loader. */
    private CXETimeline saved() {
        // The project's UUID comes from the intent that opened the editor. A new
        // CXETimelineDataOperate loads the JSON stored under that UUID, so the result reflects
        // only what was written to disk, not the editor's memory.
        UUID uuid = (UUID) toEditor.getSerializableExtra("uuid");
        CXETimelineDataOperate project = new CXETimelineDataOperate(uuid);
        project.load(CXEPath.getJsonURL(uuid.toString()));
        return project.data();
    }

    private static List<CXETimelineCG> cgs(CXETimeline timeline) {
        List<CXETimelineCG> cgs = new ArrayList<>();
        // Each CG track is read as holding its caption as clip 0, and a track without that clip
        // fails here.
        for (CXETimelineTrack track : timeline.getTracks(CXETimelineTrackType.CG)) {
            cgs.add((CXETimelineCG) track.getClip(0).getClip());
        }
        return cgs;
    }

    private static CXETimelineCGTitle title(CXETimelineCG cg, int object) {
        return (CXETimelineCGTitle) cg.getObjects().get(object);
    }

    private static <T extends View> T find(View root, Class<T> kind) {
        // The root is tested before its children, so a matching root is returned even when
        // matching views lie below it.
        if (kind.isInstance(root)) {
            return kind.cast(root);
        }
        // A root that is not a ViewGroup never enters the loop, and the method returns null for
        // it.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
