package com.ixnevex.cxeeditor.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGAlignment;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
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

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The editor's overlays: captions, text templates, stickers and the location caption. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class EditorCaptionsTest extends EditorScreens {
    private final List<String> lookedUp = new ArrayList<>();

    @After
    public void noMap() {
        CXEAppSetTools.getInstance().setBaiduMapListener(null);
    }

    @Test
    public void aCaptionKeepsTheAlignmentChosenOnTheKeyboardBar() throws Exception {
        CXEMainEdit edit = newProjectInEditor();
        caption(edit).textIn.setText("Hello");
        // the bar's buttons after its finish button: left, centre, right
        tap(find(edit.findViewById(R.id.re), CXEKeyboardToolbar.class).getChildAt(2));
        ok(edit);
        assertEquals(CXETimelineCGAlignment.Center, title(cgs(edit.getTimelineDataOperate().data()).get(0), 0).textAlign);
        assertEquals(CXETimelineCGAlignment.Center, title(cgs(saved()).get(0), 0).textAlign);
    }

    @Test
    public void aPictureTakenSomewhereGetsItsAddressCaptionFromTheLocationTab() throws Exception {
        CXEAppSetTools.getInstance().setBaiduMapListener(new CXEBaiduMapListener() {
            @Override public CXELocationInfo getLattitudeAndLongitude() { return null; }
            @Override public String getThisAddress(double latitude, double longitude) {
                lookedUp.add(latitude + "," + longitude);
                return "Tiananmen Square, Beijing";
            }
        });
        Media.tables.clear();
        galleryPicture("beijing.jpg", Color.BLUE, 116.397, 39.909);
        CXEMainEdit edit = newProjectInEditor();
        CXETimelineGeoinformationDescription geo = videoClips(edit).get(0).getGeoinformation();
        CXETimelineGeoinformationDisplayStatusType before = geo.displayStatusType;
        // the picture on the timeline, its effects and their location tab
        tap(edit.findViewById(R.id.mv_frame_list_lin_in));
        tap(edit.findViewById(R.id.mv_medioclip_matter_menu_iv_special));
        tap(((RecyclerView) edit.findViewById(R.id.mv_matter_special_rcv_type)).getChildAt(3));
        assertEquals(List.of("39.909,116.397"), lookedUp);
        assertEquals("Tiananmen Square, Beijing", geo.address);
        assertEquals(CXETimelineGeoinformationDisplayStatusType.show, geo.displayStatusType);
        assertEquals(1, edit.getTimelineDataOperate().data().getTracks(CXETimelineTrackType.Geninformation).size());
        CXETimelineGeoinformationDescription stored = saved().getTrack(CXETimelineTrackType.Video).getClip(0).getGeoinformation();
        assertEquals("Tiananmen Square, Beijing", stored.address);
        assertEquals(CXETimelineGeoinformationDisplayStatusType.show, stored.displayStatusType);
        undo(edit);
        assertEquals(before, saved().getTrack(CXETimelineTrackType.Video).getClip(0).getGeoinformation().displayStatusType);
        redo(edit);
        assertEquals(CXETimelineGeoinformationDisplayStatusType.show, geo.displayStatusType);
    }

    /** The text tab's first kind, plain text: the caption box opens on the preview. */
    private CXETittleWordView caption(CXEMainEdit edit) throws InterruptedException {
        textKind(edit, 0);
        return find(edit.findViewById(R.id.act_medio_clip_mv_player), CXETittleWordView.class);
    }

    private void textKind(CXEMainEdit edit, int kind) throws InterruptedException {
        tap(edit.findViewById(R.id.mv_medioclip_bottom_menu_iv_text));
        tap(rows(edit.findViewById(R.id.mv_mediaclip_rcv_text)).getChildAt(kind));
    }

    /** The bottom menu fills its lists off the main thread: waits for the rows. */
    private RecyclerView rows(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return list;
    }

    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void ok(CXEMainEdit edit) {
        tap(edit.findViewById(R.id.view_clip_text_iv_ok));
    }

    private void undo(CXEMainEdit edit) {
        tap(edit.findViewById(R.id.mv_media_control_iv_cancel));
    }

    private void redo(CXEMainEdit edit) {
        tap(edit.findViewById(R.id.mv_media_control_iv_back));
    }

    /** The project as saved: its JSON read back by the editor's own loader. */
    private CXETimeline saved() {
        UUID uuid = (UUID) toEditor.getSerializableExtra("uuid");
        CXETimelineDataOperate project = new CXETimelineDataOperate(uuid);
        project.load(CXEPath.getJsonURL(uuid.toString()));
        return project.data();
    }

    private static List<CXETimelineCG> cgs(CXETimeline timeline) {
        List<CXETimelineCG> cgs = new ArrayList<>();
        for (CXETimelineTrack track : timeline.getTracks(CXETimelineTrackType.CG)) {
            cgs.add((CXETimelineCG) track.getClip(0).getClip());
        }
        return cgs;
    }

    private static CXETimelineCGTitle title(CXETimelineCG cg, int object) {
        return (CXETimelineCGTitle) cg.getObjects().get(object);
    }

    private static <T extends View> T find(View root, Class<T> kind) {
        if (kind.isInstance(root)) {
            return kind.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
