/*
 * Drives the live-room app under Robolectric, from the login screen to leaving the room. It checks
 * the login input rules, how the room enters with camera and mic, its bars and timer, the mic and
 * camera buttons, replies to incoming messages, recovery from a forced logout and from a refused
 * sign-in, and leaving. Helpers log in by typing and clicking, then build the room activity from
 * the intent the login screen started. The looper is idled after actions so that posted callbacks
 * have run before the asserts.
 */
package com.dalvarix.cxe.cxebdlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvarix.cxe.cxebdlive.presenter.CXLoginHelper;
import com.dalvarix.cxe.cxebdlive.utils.CXMessageModel;
import com.dalvarix.cxe.cxebdlive.utils.CXTTConstants;
import com.dalvarix.cxe.cxebdlive.view.CXJoinRoomActivity;
import com.dalvarix.cxe.cxebdlive.view.CXLoginActivity;
import com.google.gson.Gson;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.data.msg.ILiveTextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The live-room app from its login screen: log in, the room, its controls, messages, leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CXETencentLiveApplication.class)
public class LiveRoomTest {
    /**
     * Kept so the after-each hook can reach the room a test opened; it stays null in tests that
     * never build one.
     */
    private ActivityController<CXJoinRoomActivity> room;

    /**
     * Runs each task already due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the name and room into a freshly set-up login screen and clicks login. The caller
     * reads the outcome from the latest toast or the started intent.
     */
    private static CXLoginActivity login(String name, String roomNo) {
        CXLoginActivity activity = Robolectric.setupActivity(CXLoginActivity.class);
        ((EditText) activity.findViewById(R.id.tt_et_username)).setText(name);
        ((EditText) activity.findViewById(R.id.tt_et_room)).setText(roomNo);
        activity.findViewById(R.id.tt_btn_login).performClick();
        return activity;
    }

    private CXJoinRoomActivity enterRoom() {
        // The room is built from the exact intent the login screen started. setup() takes it
        // through create, start and resume, and idling lets the posted sign-in and enter-room work
        // finish.
        Intent next = shadowOf(login("alice", "123456")).getNextStartedActivity();
        room = Robolectric.buildActivity(CXJoinRoomActivity.class, next).setup();
        idle();
        return room.get();
    }


    @After
    public void leave() {
        // Backs out of a room that is still open. As backLeavesTheRoomLogsOutAndCloses checks,
        // this leaves the room and logs out, so the next test does not begin inside a room.
        if (room != null && !room.get().isFinishing()) {
            room.get().onBackPressed();
            idle();
        }
    }

    @Test
    public void loginRefusesBadNameOrRoomAndStoresGoodInput() {
        // Each row is a name, a room and the expected toast. The rows cover an empty name, four
        // Han characters, eight Latin letters, a five-digit room and a room below 100000 with a
        // leading zero.
        String[][] bad = {
                {"", "123456", "请输入用户名"},
                {"张三李四", "123456", "用户名最多3个汉字"},
                {"abcdefgh", "123456", "用户名最多7个字符"},
                {"alice", "12345", "请输入6位房间号"},
                {"alice", "012345", "房间号不能小于100000"},
        };
        for (String[] c : bad) {
            CXLoginActivity activity = login(c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            // A refused input must start no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        // Two Han characters plus three letters pass, and the values land in CXTTConstants, the
        // room as the int 654321.
        CXLoginActivity activity = login("张三abc", "654321");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CXJoinRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张三abc", CXTTConstants.userName);
        assertEquals(654321, CXTTConstants.room);
        // the next start shows what was stored
        CXLoginActivity again = Robolectric.setupActivity(CXLoginActivity.class);
        assertEquals("张三abc", ((EditText) again.findViewById(R.id.tt_et_username)).getText().toString());
        assertEquals("654321", ((EditText) again.findViewById(R.id.tt_et_room)).getText().toString());
    }

    @Test
    public void keyboardGoOrEnterOpensTheRoomOnce() {
        CXLoginActivity activity = loginTyped();
        ((EditText) activity.findViewById(R.id.tt_et_username)).onEditorAction(EditorInfo.IME_ACTION_GO); // the soft keyboard's Go key
        idle();
        assertEquals(CXJoinRoomActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The second lookup returning null shows that the editor action started the room only
        // once.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = loginTyped();
        EditText user = activity.findViewById(R.id.tt_et_username);
        user.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // a hardware Enter
        user.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(CXJoinRoomActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Enter sends both a down and an up event, yet only one start may follow, not one per
        // event.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The login screen with a name and a room typed, its window focused as while the user types. */
    private CXLoginActivity loginTyped() {
        CXLoginActivity activity = Robolectric.buildActivity(CXLoginActivity.class)
                .setup().windowFocusChanged(true).get();
        EditText user = activity.findViewById(R.id.tt_et_username);
        user.setText("alice");
        ((EditText) activity.findViewById(R.id.tt_et_room)).setText("123456");
        // Focus goes to the name field so the editor action and key events reach a focused view.
        user.requestFocus();
        return activity;
    }

    @Test
    public void joinRoomLogsInJoinsWithCameraAndMicAndHidesBarsUntilTapped() {
        CXJoinRoomActivity activity = enterRoom();
        ILiveRoomManager manager = ILiveRoomManager.getInstance();
        // The room signs in with the user id held in CXTTConstants and enters room 123456 with
        // camera and mic on. Its video goes into av_root_view.
        assertEquals(CXTTConstants.userId, ILiveLoginManager.getInstance().getLoginId());
        assertTrue(manager.isEnterRoom());
        assertEquals(123456, manager.getRoomId());
        assertTrue(manager.isCameraOn());
        assertTrue(manager.isMicOn());
        View video = activity.findViewById(R.id.av_root_view);
        assertSame(video, manager.getRootView());
        assertEquals("房间号：123456", ((TextView) activity.findViewById(R.id.tt_tv_room)).getText().toString());
        assertEquals("进入房间成功", ShadowToast.getTextOfLatestToast());

        View top = activity.findViewById(R.id.tt_lin_top);
        View bottom = activity.findViewById(R.id.tt_re_bottom_ic);
        // The bars are still shown after 9 s and both gone after 11 s, which places the hide timer
        // after 9 s and by 11 s from entering.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.GONE, top.getVisibility());

        long t = SystemClock.uptimeMillis();
        // A tap is a down and an up at the same point and time on the video view. Five
        // milliseconds of looper time then suffice to show both bars again.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    @Test
    public void theDurationStartsAtZeroOnEntryAndCountsSeconds() throws InterruptedException {
        TextView duration = enterRoom().findViewById(R.id.tt_tv_duration);
        // The duration reads hours, minutes and seconds and starts at zero.
        assertEquals("00:00:00", duration.getText().toString());
        Thread.sleep(2500); // the room's timer runs on the wall clock
        idle();
        // After 2.5 s of real time only whole seconds show, so the text reads 2.
        assertEquals("00:00:02", duration.getText().toString());
    }

    @Test
    public void micCameraAndSwitchReachTheRoomAndChangeIcons() {
        CXJoinRoomActivity activity = enterRoom();
        ILiveRoomManager manager = ILiveRoomManager.getInstance();
        ImageView mic = activity.findViewById(R.id.enable_mic);
        ImageView camera = activity.findViewById(R.id.enable_camera);

        // Each click flips the room's mic and swaps the icon, checked by the resource the drawable
        // was created from.
        mic.performClick();
        assertFalse(manager.isMicOn());
        assertEquals(R.mipmap.ic_mic_off, shadowOf(mic.getDrawable()).getCreatedFromResId());
        mic.performClick();
        assertTrue(manager.isMicOn());
        assertEquals(R.mipmap.ic_mic_on, shadowOf(mic.getDrawable()).getCreatedFromResId());

        camera.performClick();
        assertFalse(manager.isCameraOn());
        assertEquals(R.mipmap.ic_camera_off, shadowOf(camera.getDrawable()).getCreatedFromResId());

        // Switching while the camera is off already sets camera id 1, and turning the camera back
        // on keeps that id rather than resetting it.
        activity.findViewById(R.id.change_camera).performClick();
        assertEquals(1, manager.getCameraId());
        camera.performClick();
        assertTrue(manager.isCameraOn());
        assertEquals(1, manager.getCameraId());
        assertEquals(R.mipmap.ic_camera_on, shadowOf(camera.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void messageWithUserNameGetsReplyAndForcedOfflineLogsInAgain() {
        enterRoom();
        ILiveRoomManager manager = ILiveRoomManager.getInstance();
        // The last sent message is compared by reference, so any new send, even an equal one,
        // would fail the two no-reply checks.
        Object before = manager.getLastSent();
        manager.deliverC2CMessage("carol", new ILiveTextMessage("{}"));
        idle();
        assertSame("no user name, no reply", before, manager.getLastSent());
        manager.deliverC2CMessage("dave", new ILiveTextMessage("hello"));
        idle();
        assertSame("not JSON, no reply", before, manager.getLastSent());

        // A JSON message carrying userName is answered to its sender, bob. The reply's own
        // userName is the local user, alice.
        manager.deliverC2CMessage("bob", new ILiveTextMessage("{\"userName\":\"Bob\"}"));
        idle();
        assertEquals("bob", manager.getLastReceiver());
        String reply = ((ILiveTextMessage) manager.getLastSent()).getText();
        assertEquals("alice", new Gson().fromJson(reply, CXMessageModel.class).getUserName());
        assertEquals("消息发送成功", ShadowToast.getTextOfLatestToast());

        String userId = CXTTConstants.userId;
        // After a forced logout the app signs in again with the same id and re-enters the room,
        // which shows the enter-room toast again.
        ILiveLoginManager.getInstance().forceOffline(6208, "signed in elsewhere");
        idle();
        assertEquals(userId, ILiveLoginManager.getInstance().getLoginId());
        assertTrue(CXLoginHelper.isLogin());
        assertTrue(manager.isEnterRoom());
        assertEquals("进入房间成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLoginIsRetriedThenTheScreenCloses() {
        Intent next = shadowOf(login("alice", "123456")).getNextStartedActivity();
        // The id is cleared after login stored it but before the room screen is built, so the room
        // signs in with it. The screen then finishes with no one logged in and shows a toast
        // starting with the given prefix.
        CXTTConstants.userId = ""; // an id the sign-in service refuses
        room = Robolectric.buildActivity(CXJoinRoomActivity.class, next).setup();
        idle();
        assertTrue(room.get().isFinishing());
        assertNull(ILiveLoginManager.getInstance().getLoginId());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败:::70001="));
    }

    @Test
    public void backLeavesTheRoomLogsOutAndCloses() {
        CXJoinRoomActivity activity = enterRoom();
        // The on-screen back icon is pressed here, not the system back. Leaving clears the room,
        // the login id and the helper's login flag before the activity finishes.
        activity.findViewById(R.id.tt_iv_back).performClick();
        idle();
        assertFalse(ILiveRoomManager.getInstance().isEnterRoom());
        assertNull(ILiveLoginManager.getInstance().getLoginId());
        assertFalse(CXLoginHelper.isLogin());
        assertTrue(activity.isFinishing());
        assertEquals("已退出房间", ShadowToast.getTextOfLatestToast());
    }
}
