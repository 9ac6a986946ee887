/*
 * Robolectric tests for the app's startup path. They cover the application's process-wide setup
 * (crash handler, ongoing notification, update check, HTTP client timeouts) and the splash
 * screen's one-second routing, which goes to the welcome guide or the project list according to
 * first-run flags in the "cxe_share_data" preferences. They also cover the guide's pager and page
 * dots and the authorization-code dialog. Every test advances the main looper itself, so delayed
 * work the screens post runs only when the test idles it. Static flags on CXEAppSetTools outlive
 * each test, which is why they are reset afterwards.
 */
package com.ixnevex.cxedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.ixnevex.cxedit.activity.CXELoadingActivity;
import com.ixnevex.cxedit.activity.CXEWelcomeGuideActivity;
import com.ixnevex.cxedit.application.CrashHandler;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.impl.CXEProject;
import com.ixnevex.cxeeditor.impl.data.CXEWatermarkModel;
import com.zhy.http.okhttp.OkHttpUtils;
import java.time.Duration;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EditorStartTest {

    /**
     * Runs after every test because isNeedCode, authIsOk and the watermark model are static and
     * survive the activity. Without this reset, the authorization test's settings would carry into
     * later tests run in the same JVM.
     */
    @After
    public void resetAuthFlags() {
        CXEAppSetTools.isNeedCode = false;
        CXEAppSetTools.authIsOk = false;
        CXEAppSetTools.getInstance().setWaterMarkModel(CXEWatermarkModel.None);
    }

    @Test
    public void processStartSetsUpCrashHandlerNotificationUpdateCheckAndHttpClient() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling the main looper lets work posted during application start run before the checks,
        // including the update check's reply.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The notification is read by reflection from the application's field mNotification, so
        // renaming that field breaks this test.
        Notification notification = ReflectionHelpers.getField(app, "mNotification");
        assertEquals(R.layout.content_view, notification.contentView.getLayoutId());
        assertEquals(app.getPackageName(), notification.contentView.getPackage());
        // Comparing the whole flags value checks that FLAG_NO_CLEAR is the only flag set, not just
        // one of several.
        assertEquals(Notification.FLAG_NO_CLEAR, notification.flags);
        // the update check has answered: no update, so no upgrade dialog
        assertNull(ShadowDialog.getLatestDialog());
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        // The timeouts are in milliseconds: 10 s to connect, and 50 s each to read and to write.
        assertEquals(10_000, client.connectTimeoutMillis());
        assertEquals(50_000, client.readTimeoutMillis());
        assertEquals(50_000, client.writeTimeoutMillis());
    }

    @Test
    public void firstRunShowsGuideWhosePagesMoveTheDotAndNextStoresBothFlagsAndOpensTheProjectList() {
        Application app = RuntimeEnvironment.getApplication();
        CXELoadingActivity loading = Robolectric.buildActivity(CXELoadingActivity.class).setup().get();
        // Right after setup nothing has been started yet, because the splash routes only after a
        // delay. The next started activity stays null until the looper clock moves on.
        assertNull(shadowOf(app).getNextStartedActivity());
        // One second of looper time is enough for the splash's delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CXEWelcomeGuideActivity.class.getName(), intent.getComponent().getClassName());
        // the splash is done: back from the guide leaves the app instead of returning to it
        assertTrue(loading.isFinishing());

        // The guide is built with the intent the splash sent, so it sees the same extras a real
        // launch would.
        CXEWelcomeGuideActivity guide = Robolectric.buildActivity(CXEWelcomeGuideActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = guide.findViewById(R.id.in_viewpager);
        LinearLayout dots = guide.findViewById(R.id.in_ll);
        View lightDot = guide.findViewById(R.id.iv_light_dots);
        View next = guide.findViewById(R.id.bt_next);
        // The gap between the left edges of the first two dots is the step the light dot moves per
        // page. It must be positive, or the later check against 2 * distance would pass trivially
        // at zero.
        int distance = dots.getChildAt(1).getLeft() - dots.getChildAt(0).getLeft();
        assertTrue(distance > 0);
        assertEquals(View.GONE, next.getVisibility());

        // Tapping the third dot moves the pager to page 2, and a second of looper time lets the
        // scroll and its listeners finish. The light dot's left margin is then two steps: with
        // dots 30 px apart it sits at 60 px.
        dots.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2 * distance, ((RelativeLayout.LayoutParams) lightDot.getLayoutParams()).leftMargin);
        assertEquals(View.VISIBLE, next.getVisibility());

        // Next starts the project list and writes false under both keys: the plain isFirst and the
        // versioned isFirst1.0.
        next.performClick();
        assertEquals(CXEProject.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("cxe_share_data", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("isFirst", true));
        assertFalse(prefs.getBoolean("isFirst1.0", true));
    }

    @Test
    public void aNewVersionShowsTheGuideAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // an earlier version went through the guide: only its own flag was cleared
        app.getSharedPreferences("cxe_share_data", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirst", false).putBoolean("isFirst0.9", false).commit();
        // isFirst is false but isFirst1.0 is unset and reads as true, and the splash still opens
        // the guide. So isFirst alone being cleared is not enough to skip the guide.
        Robolectric.buildActivity(CXELoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CXEWelcomeGuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunsOpenTheProjectListAndCloseTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        // Both keys false, which is how the guide's Next button leaves them, stands for a
        // returning user.
        app.getSharedPreferences("cxe_share_data", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirst", false).putBoolean("isFirst1.0", false).commit();
        CXELoadingActivity loading = Robolectric.buildActivity(CXELoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CXEProject.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself on this path too, so backing out of the project list does not
        // return to it.
        assertTrue(loading.isFinishing());
    }

    @Test
    public void authorizationDialogRefusesEmptyAndWrongCodes() {
        // With isNeedCode set, the guide opens the authorization dialog on start. The watermark is
        // set to Always so the test can check that a refused code leaves it unchanged.
        CXEAppSetTools.isNeedCode = true;
        CXEAppSetTools.getInstance().setWaterMarkModel(CXEWatermarkModel.Always);
        CXEWelcomeGuideActivity guide = Robolectric.buildActivity(CXEWelcomeGuideActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's views come from the editor library's R class, not from the app's.
        EditText input = dialog.findViewById(com.ixnevex.cxeditor.cxeditor.R.id.dialog_input_et_conten);
        View ok = dialog.findViewById(com.ixnevex.cxeditor.cxeditor.R.id.dialog_input_tv_positive);

        // OK with an empty input shows the notice_code toast and keeps the dialog open for another
        // try.
        ok.performClick();
        assertEquals(guide.getString(R.string.notice_code), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A wrong code shows the invalid-code toast and closes the dialog without granting
        // anything. authIsOk and isShowEducations stay false, and the watermark stays Always.
        input.setText("Not-The-Code");
        ok.performClick();
        assertEquals(guide.getString(R.string.authorizationCodeInvalid), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertFalse(CXEAppSetTools.authIsOk);
        assertFalse(CXEAppSetTools.isShowEducations);
        assertEquals(CXEWatermarkModel.Always, CXEAppSetTools.getInstance().getWaterMarkModel());
    }
}
