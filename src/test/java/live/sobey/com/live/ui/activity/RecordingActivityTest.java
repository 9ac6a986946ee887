/*
 * Drives RecordingActivity under Robolectric against real loopback sockets. setUp opens an RTMP
 * listener and stores its address, along with a control port that has nothing listening on it, so
 * each test starts with a server ready to take the stream and no control server. Helpers tap views
 * through a per-button delay, pump the main looper, and poll with waitFor for changes that
 * background threads make. Every listener and accepted socket is recorded so tearDown can close
 * it. The tests cover orientation and stored size, starting and stopping the stream, refused and
 * lost connections, the settings panel, the shake-opened server dialog, control messages, the
 * audio menu and leaving while live.
 */
package live.sobey.com.live.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeto.sopcastsdk.configuration.CameraConfiguration;
import com.garbeto.sopcastsdk.utils.Constants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import live.sobey.com.live.R;
import live.sobey.com.live.ui.view.IosLikeToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    /**
     * Every socket made through listen and accept is kept here, so tearDown closes it even when a
     * test fails.
     */
    private final List<ServerSocket> listeners = new ArrayList<>();
    private final List<Socket> accepted = new ArrayList<>();
    /**
     * Time of the last tap for each view id, read by click to space out taps on the same button.
     */
    private final Map<Integer, Long> lastClick = new HashMap<>();
    private Context context;
    /**
     * The RTMP listener that the stored URL points at, unless a test overrides the URL.
     */
    private ServerSocket rtmp;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // These Constants fields are static and outlive each activity, so they are reset before
        // every test to keep one test's choices out of the next.
        Constants.isShowGrid = false;
        Constants.audioSource = MediaRecorder.AudioSource.DEFAULT;
        // The control port stored below comes from closedPort, so by default the control socket
        // reaches nothing; tests that need it store a listener's port before opening the screen.
        rtmp = listen();
        // Every address the screen uses points at this machine.
        prefs().edit()
                .putString("rtmp", "rtmp://127.0.0.1:" + rtmp.getLocalPort() + "/vs/test")
                .putString("socket", "127.0.0.1")
                .putString("socket_port", String.valueOf(closedPort()))
                .commit();
    }

    @After
    public void tearDown() throws IOException {
        // Sockets the screen has already closed are closed again harmlessly, because Socket.close
        // does nothing on a closed socket.
        for (Socket s : accepted) s.close();
        for (ServerSocket s : listeners) s.close();
    }

    @Test
    public void opensInTheStoredOrientationAndSize() {
        // Stored as 1920 wide by 1080 high; the screen rewrites the pair to match the orientation
        // it opens in.
        prefs().edit().putInt("width", 1920).putInt("height", 1080).commit();
        RecordingActivity port = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        // The controls bar is found in landscape and absent in portrait, so its absence shows that
        // the portrait layout was inflated.
        assertNull(port.findViewById(R.id.act_record_lin_controls));
        assertEquals(CameraConfiguration.Orientation.PORTRAIT, Constants.orientation);
        // In portrait the stored pair is swapped to 1080 by 1920, with the short side as the
        // width.
        assertEquals(1080, prefs().getInt("width", 0));
        assertEquals(1920, prefs().getInt("height", 0));
        // No quality or rate is stored here, so this label shows the screen's defaults.
        assertEquals("HD.50P", text(port, R.id.act_record_tv_configuaration));

        RuntimeEnvironment.setQualifiers("land");
        ActivityController<RecordingActivity> land = Robolectric.buildActivity(RecordingActivity.class).setup();
        assertNotNull(land.get().findViewById(R.id.act_record_lin_controls));
        assertEquals(CameraConfiguration.Orientation.LANDSCAPE, Constants.orientation);
        assertEquals(1920, prefs().getInt("width", 0));
        assertEquals(1080, prefs().getInt("height", 0));

        // Turning the phone swaps the layout in place.
        RuntimeEnvironment.setQualifiers("port");
        // The configuration is copied after setQualifiers, so it carries the portrait orientation
        // to the running activity.
        land.configurationChange(new Configuration(context.getResources().getConfiguration()));
        assertNull(land.get().findViewById(R.id.act_record_lin_controls));
        assertEquals(1080, prefs().getInt("width", 0));
    }

    @Test
    public void streamsToTheListenerAndStopResets() throws IOException {
        RecordingActivity activity = open();
        // The start tap makes the activity connect to the local RTMP listener, which accept takes
        // within its 5 s timeout.
        click(activity, R.id.act_record_iv_start);
        Socket stream = accept(rtmp);
        // The connection state is changed off the main thread, so waitFor pumps the looper until
        // the label shows it.
        waitFor(() -> "Connected".equals(text(activity, R.id.act_record_tv_connect_state)));
        // This moves the main looper's clock on by 3.5 s so the timer's posted updates run; the
        // label shows whole seconds, so it reads 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:00:03", text(activity, R.id.act_record_timer));
        // shape_corner is the start button's image while live; after stopping it goes back to
        // record.
        assertEquals(R.drawable.shape_corner, imageRes(activity, R.id.act_record_iv_start));

        click(activity, R.id.act_record_iv_start);
        assertEquals("00:00:00", text(activity, R.id.act_record_timer));
        assertEquals("Not connected", text(activity, R.id.act_record_tv_connect_state));
        assertEquals(R.mipmap.record, imageRes(activity, R.id.act_record_iv_start));
        // read returns -1 at end of stream, which shows that stopping closed the RTMP connection.
        assertEquals(-1, stream.getInputStream().read());
    }

    @Test
    public void refusedConnectionShowsTheFailureAndReturnsToIdle() {
        // The URL uses a port with nothing listening, so the connection is refused.
        prefs().edit().putString("rtmp", "rtmp://127.0.0.1:" + closedPort() + "/vs/test").commit();
        RecordingActivity activity = open();
        click(activity, R.id.act_record_iv_start);
        // The failure toast comes from the connection attempt and arrives asynchronously.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Connection to the stream server failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Not connected", text(activity, R.id.act_record_tv_connect_state));
        assertEquals(R.mipmap.record, imageRes(activity, R.id.act_record_iv_start));
        // Idle again: the settings panel opens, which it refuses while live.
        click(activity, R.id.act_record_iv_set);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_set_landscape_lin).getVisibility());
    }

    @Test
    public void settingsPanelChoicesAreStoredAndShownOnReopen() {
        RecordingActivity activity = open();
        click(activity, R.id.act_record_iv_set);
        click(activity, R.id.record_set_landscape_tv_rate_25p);
        click(activity, R.id.record_set_landscape_size_lin_sd);
        click(activity, R.id.record_set_landscape_switch);
        // Each pick is stored at once: SD writes the quality prefix "SD." and a bps value of 800.
        assertEquals(25, prefs().getInt("fps", 0));
        assertEquals("25P", prefs().getString("rate", null));
        assertEquals("SD.", prefs().getString("quality", null));
        assertEquals(800, prefs().getInt("bps", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_cl).getVisibility());

        click(activity, R.id.lin_back); // closing rebuilds the screen with the new size
        // SD's stored size is 576 by 720, with the short side first, as in portrait.
        assertEquals(576, prefs().getInt("width", 0));
        assertEquals(720, prefs().getInt("height", 0));
        // The label is the quality followed by the rate, "SD." + "25P".
        assertEquals("SD.25P", text(activity, R.id.act_record_tv_configuaration));

        click(activity, R.id.act_record_iv_set);
        int yellow = context.getResources().getColor(R.color.yellow);
        // When the panel reopens, it marks the stored choices in yellow and the switch as checked,
        // which shows that the stored values are read back.
        assertEquals(yellow, ((TextView) activity.findViewById(R.id.record_set_landscape_tv_rate_25p)).getCurrentTextColor());
        assertEquals(yellow, ((TextView) activity.findViewById(R.id.record_set_landscape_size_tv_name_sd)).getCurrentTextColor());
        assertTrue(((IosLikeToggleButton) activity.findViewById(R.id.record_set_landscape_switch)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_cl).getVisibility());
    }

    @Test
    public void serverSettingsAreStoredAndTheControlSocketFollowsThem() throws IOException {
        // This test needs a control server, so the closed port from setUp is replaced before the
        // screen opens.
        ServerSocket first = listen();
        prefs().edit().putString("socket_port", String.valueOf(first.getLocalPort())).commit();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Robolectric has no accelerometer by default; adding one gives the screen a sensor to
        // listen to, so the shake below can reach it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        RecordingActivity activity = open();
        Socket firstControl = accept(first);

        // A shake opens the server settings.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[] {25f, 0f, 9.8f}).build();
        // A reading of 25 on x, with gravity on z, is enough for the screen to open the server
        // dialog.
        shadowSensors.sendSensorEventToListeners(shake);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A second listener, so moving the control socket shows up as a new connection.
        ServerSocket second = listen();
        String rtmpUrl = "rtmp://127.0.0.1:" + rtmp.getLocalPort() + "/vs/studio";
        ((EditText) dialog.findViewById(R.id.live_dialog_input_et_rtmp)).setText(rtmpUrl);
        ((EditText) dialog.findViewById(R.id.live_dialog_input_et_socket)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.live_dialog_input_et_port)).setText(String.valueOf(second.getLocalPort()));
        // Confirming stores the three values and reconnects the control socket to the new port.
        dialog.findViewById(R.id.live_dialog_input_tv_positive).performClick();

        assertEquals(rtmpUrl, prefs().getString("rtmp", null));
        assertEquals("127.0.0.1", prefs().getString("socket", null));
        assertEquals(String.valueOf(second.getLocalPort()), prefs().getString("socket_port", null));
        // -1 shows that the old control connection was closed when the socket moved.
        assertEquals(-1, firstControl.getInputStream().read());
        OutputStream control = accept(second).getOutputStream();

        // Control messages are newline-terminated text: "2" makes the live label read Live and "1"
        // makes it read Ready.
        control.write("2\n".getBytes("UTF-8"));
        control.flush();
        waitFor(() -> "Live".equals(text(activity, R.id.act_record_tv_live_state)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_record_tv_live_state).getVisibility());
        control.write("1\n".getBytes("UTF-8"));
        control.flush();
        waitFor(() -> "Ready".equals(text(activity, R.id.act_record_tv_live_state)));
    }

    @Test
    public void audioMenuChoicesReachTheSdk() throws IOException {
        RecordingActivity activity = open();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent mutes the microphone through AudioManager and swaps the mic icon.
        chooseMic(activity, "Silent");
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.mipmap.ic_mic_off_normal, imageRes(activity, R.id.act_record_iv_mic));

        // While live the audio source is applied to the running stream.
        click(activity, R.id.act_record_iv_start);
        // The accepted socket is only needed so the connection completes; accept keeps it for
        // tearDown.
        accept(rtmp);
        waitFor(() -> "Connected".equals(text(activity, R.id.act_record_tv_connect_state)));
        chooseMic(activity, "Earpiece");
        assertFalse(audio.isMicrophoneMute());
        // Earpiece while live sets the communication audio source and switches AudioManager into
        // communication mode.
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, Constants.audioSource);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(R.mipmap.ic_mic_on_normal, imageRes(activity, R.id.act_record_iv_mic));
    }

    @Test
    public void theAudioSourceChosenBeforeGoingLiveIsAppliedWhenTheStreamStarts() throws IOException {
        RecordingActivity activity = open();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        chooseMic(activity, "Earpiece");
        // Chosen while idle, the mode stays normal; it changes only once the stream connects.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        click(activity, R.id.act_record_iv_start);
        accept(rtmp);
        waitFor(() -> "Connected".equals(text(activity, R.id.act_record_tv_connect_state)));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void audioMenuStillOpensAfterASettingsChangeRebuiltTheScreen() {
        RecordingActivity activity = open();
        click(activity, R.id.act_record_iv_set);
        // Closing the panel after a rate change rebuilds the screen; the audio menu must still
        // open from the rebuilt views.
        click(activity, R.id.record_set_landscape_tv_rate_60p);
        click(activity, R.id.lin_back);
        assertEquals("HD.60P", text(activity, R.id.act_record_tv_configuaration));
        chooseMic(activity, "Silent");
        assertTrue(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
    }

    @Test
    public void backWhileLiveAsksAndConfirmingStopsAndCloses() throws IOException {
        RecordingActivity activity = open();
        click(activity, R.id.act_record_iv_start);
        Socket stream = accept(rtmp);
        waitFor(() -> "Connected".equals(text(activity, R.id.act_record_tv_connect_state)));

        click(activity, R.id.act_record_iv_back);
        // While live, back asks before finishing.
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Stop the live stream and leave?",
                ((TextView) dialog.findViewById(R.id.live_dialog_common_tv_title)).getText().toString());
        dialog.findViewById(R.id.live_dialog_common_tv_positive).performClick();
        assertTrue(activity.isFinishing());
        // -1 shows that confirming closed the RTMP connection.
        assertEquals(-1, stream.getInputStream().read());
    }

    /** Opens the screen; the window manager's word that the window shows is not sent by Robolectric. */
    private static RecordingActivity open() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        // dispatchAppVisibility is reached by reflection and tells the view root that the window
        // is visible, as the window manager would.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Runs anything the screen posted while being set up or in response to the visibility
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void serverClosingTheStreamShowsTheLossAndReturnsToIdle() throws IOException {
        RecordingActivity activity = open();
        click(activity, R.id.act_record_iv_start);
        Socket stream = accept(rtmp);
        waitFor(() -> "Connected".equals(text(activity, R.id.act_record_tv_connect_state)));
        // Closing from the server side is the loss that the screen must notice.
        stream.close();
        waitFor(() -> "Connection lost".equals(text(activity, R.id.act_record_tv_connect_state)));
        assertEquals("00:00:00", text(activity, R.id.act_record_timer));
        assertEquals(R.mipmap.record, imageRes(activity, R.id.act_record_iv_start));
        // The recording dot is hidden again, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.act_record_iv_timer_dot).getVisibility());
    }

    @Test
    public void backWhenIdleClosesAtOnceAndCancelKeepsTheStream() throws IOException {
        RecordingActivity idle = open();
        // While idle, back finishes at once with no dialog.
        click(idle, R.id.act_record_iv_back);
        assertTrue(idle.isFinishing());

        RecordingActivity live = open();
        click(live, R.id.act_record_iv_start);
        Socket stream = accept(rtmp);
        waitFor(() -> "Connected".equals(text(live, R.id.act_record_tv_connect_state)));
        click(live, R.id.act_record_iv_back);
        ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_common_tv_negative).performClick();
        assertFalse(live.isFinishing());
        assertEquals("Connected", text(live, R.id.act_record_tv_connect_state));
        // With a 300 ms timeout, an open socket with nothing to read times out, while a closed one
        // returns -1 at once; the timeout is the proof that the stream survived.
        stream.setSoTimeout(300);
        try {
            stream.getInputStream().read();
            throw new AssertionError("the stream was closed");
        } catch (SocketTimeoutException stillOpen) {
            // the sender's connection is still open
        }
    }

    @Test
    public void liveStateSentAfterTheScreenClosedIsDropped() throws Exception {
        ServerSocket controlServer = listen();
        prefs().edit().putString("socket_port", String.valueOf(controlServer.getLocalPort())).commit();
        // The controller is built here rather than through open, so the test can drive pause, stop
        // and destroy itself.
        ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        Socket control = accept(controlServer);
        click(controller.get(), R.id.act_record_iv_back);
        // After destroy the screen is gone, and the message below reaches the control thread only
        // afterwards.
        controller.pause().stop().destroy();

        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // JUnit does not see a crash on a background thread, so a default handler collects any
        // uncaught exception for the check below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            control.getOutputStream().write("2\n".getBytes("UTF-8"));
            control.close(); // the control thread ends after this message
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Waits up to 5 s for each thread named SocketUtil to end after the close, so any
                // crash has been collected before the check.
                if ("SocketUtil".equals(t.getName())) t.join(5000);
            }
        } finally {
            // Restored in finally, so later tests keep the previous handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void fourKIsRefusedWithoutDeviceSupport() {
        // The device support flag is turned off before the screen opens.
        Constants.isSupport4K = false;
        RecordingActivity activity = open();
        click(activity, R.id.act_record_iv_set);
        click(activity, R.id.record_set_landscape_size_lin_4k);
        // quality stays unset because the 4K tap stores nothing, and the label keeps its default.
        assertNull(prefs().getString("quality", null));
        assertEquals("HD.50P", text(activity, R.id.act_record_tv_configuaration));
        // The 4K name is drawn in the cancel text colour.
        assertEquals(context.getResources().getColor(R.color.dialog_cancel_textcolor),
                ((TextView) activity.findViewById(R.id.record_set_landscape_size_tv_name_4k)).getCurrentTextColor());
    }

    /**
     * Opens the mic menu, taps the item whose text matches, and pumps the looper so the choice
     * takes effect before the caller asserts.
     */
    private void chooseMic(RecordingActivity activity, String item) {
        click(activity, R.id.act_record_iv_mic);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("the menu did not open", menu);
        findByText(menu.getWindow().getDecorView(), item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search from view: it returns the first TextView, in child order, whose text
     * equals text exactly, or null if there is none.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap as the user makes it: the screen drops a second tap on one button within 2 s. */
    private void click(RecordingActivity activity, int id) {
        // 2050 ms is 50 ms past the 2 s window, so a repeat tap is not dropped; when enough time
        // has passed the wait is negative and sleep treats it as zero.
        Long last = lastClick.get(id);
        if (last != null) {
            sleep(last + 2050 - System.currentTimeMillis());
        }
        // The time is recorded before the tap, so the next wait is measured from here.
        lastClick.put(id, System.currentTimeMillis());
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RecordingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageRes(RecordingActivity activity, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so image checks
        // compare ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of idle plus a 10 ms sleep make about 5 s; the looper is idled each
        // round because background threads post their UI updates to it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // The condition is checked again here, so one met on the last round still passes.
        assertTrue("condition not met in 5 s", condition.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            // An interruption becomes a test failure rather than a silently short wait.
            throw new AssertionError(e);
        }
    }

    private ServerSocket listen() throws IOException {
        // Port 0 picks a free port, the backlog is 5, and the socket binds to loopback only; the 5
        // s timeout makes accept fail rather than hang if the screen never connects.
        ServerSocket s = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        s.setSoTimeout(5000);
        listeners.add(s);
        return s;
    }

    private Socket accept(ServerSocket server) throws IOException {
        Socket s = server.accept();
        // Reads on accepted sockets also time out after 5 s, so an assertion on read fails instead
        // of blocking.
        s.setSoTimeout(5000);
        accepted.add(s);
        return s;
    }

    private static int closedPort() {
        // The socket is bound and then closed at once by try-with-resources, which leaves a port
        // with nothing listening, so connecting to it is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private SharedPreferences prefs() {
        // The preferences file the screen reads and writes, as every assertion on prefs relies on.
        return context.getSharedPreferences("live_settings", Context.MODE_PRIVATE);
    }
}
