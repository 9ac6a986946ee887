/*
 * Drives one launch through a stack of activity controllers whose top is the screen on show. start
 * opens the launcher, then runOn loops: it idles the main looper, opens each activity the app
 * asked for, pops finished ones, and otherwise moves the clock to the next posted task. open and
 * dropFinished pass lifecycle calls between the top and the controller below it in the order a
 * phone uses. show then reads whatever is on top of the stack, so it must run only after the loop
 * has stopped.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Android host for the start commands (./start NAME), run inside a Robolectric test class that
 * names the Application in its @Config and draws with @GraphicsMode(NATIVE). It launches the
 * launcher activity as a phone would, lets the main looper run on (idle, the clock moved on to each
 * posted delay, the activities it starts followed), then prints the screen that is showing with its
 * visible texts and saves a PNG of it as target/start-NAME.png. It asserts nothing.
 */
public final class Host {
    /** How far the clock may run on before the host stops watching. */
    private static final long RUN_MILLIS = 30_000;
    /**
     * Caps the loop's passes whatever their kind (following an intent, dropping an activity or
     * moving the clock), so an app that posts work forever still ends after 500 passes even inside
     * the 30 s window.
     */
    private static final int MAX_STEPS = 500;

    /**
     * The head is the activity on show; open pushes, and an activity is removed only once it is
     * finishing.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    private Host() {
    }

    public static void run(String name, Class<? extends Application> appClass, Class<? extends Activity> launcher) {
        new Host().start(name, appClass, launcher);
    }

    private void start(String name, Class<? extends Application> appClass, Class<? extends Activity> launcher) {
        Application app = RuntimeEnvironment.getApplication();
        // The suffix is printed only when Robolectric built some other Application than the one
        // the command names.
        System.out.println("[start] application " + app.getClass().getName()
                + (appClass.isInstance(app) ? "" : " (expected " + appClass.getName() + ")"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, launcher));
        // Throwable is caught so that show still prints and draws whatever had opened before the
        // failure.
        try {
            open(launcher, intent);
            runOn(app);
        } catch (Throwable t) {
            System.out.println("[start] stopped by " + t);
            t.printStackTrace(System.out);
        }
        show(name);
    }

    private void runOn(Application app) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + RUN_MILLIS;
        for (int step = 0; step < MAX_STEPS; step++) {
            looper.idle();
            // Takes the next intent the app started, so each intent is followed once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                follow(app, next);
                // Goes back to idling before any clock move, so the new activity's immediate work
                // runs at the same moment.
                continue;
            }
            if (dropFinished()) {
                continue;
            }
            Duration at = looper.getNextScheduledTaskTime();
            long now = SystemClock.uptimeMillis();
            // A zero time is taken as nothing scheduled. With now at 100 the end is 30100, so a
            // task due at 35000 ends the run.
            if (at.isZero() || at.toMillis() > end) {
                return;
            }
            // At least 1 ms: a task due at the current time gives 0 and would otherwise leave the
            // clock where it is.
            looper.idleFor(Duration.ofMillis(Math.max(1, at.toMillis() - now)));
        }
    }

    private void follow(Application app, Intent next) {
        ComponentName component = next.getComponent();
        // An intent with no component names no class, so the package manager picks the answering
        // activity.
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            if (info == null) {
                System.out.println("[start] no activity answers " + next);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            // A class that is not an Activity throws ClassCastException here, which reaches the
            // catch in start.
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] " + component.getClassName() + " is not in the build; start ends here");
            return;
        }
        open(cls, next);
    }

    private void open(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> previous = stack.peek();
        // A finishing activity is not paused here because the finishing branch below pauses it
        // once.
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        System.out.println("[start] opens " + cls.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.push(controller);
        // setup runs the new activity up to resumed between the old one's pause and stop, as a
        // phone orders them.
        controller.setup();
        if (previous != null) {
            // An activity that called finish while starting the next one is destroyed at once
            // rather than left on the stack.
            if (previous.get().isFinishing()) {
                stack.remove(previous);
                previous.pause().stop().destroy();
            } else {
                previous.stop();
            }
        }
    }

    /** Takes finished activities off the stack as the phone would; the one below comes back. */
    private boolean dropFinished() {
        ActivityController<? extends Activity> top = stack.peek();
        if (top == null || !top.get().isFinishing()) {
            return false;
        }
        stack.pop();
        top.pause().stop().destroy();
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            // restart brings the uncovered activity through restart and start before resume.
            below.restart().resume();
        }
        return true;
    }

    private void show(String name) {
        ActivityController<? extends Activity> top = stack.peek();
        if (top == null) {
            System.out.println("[start] no activity is showing");
            return;
        }
        Activity activity = top.get();
        System.out.println("[start] showing " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        if (!printTexts(decor, "  ")) {
            System.out.println("  (no visible texts)");
        }
        // Only the most recent dialog is checked; older dialogs still showing are not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[start] dialog over it:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        File out = new File("target/start-" + name + ".png");
        // An unlaid-out decor has width or height 0, and a bitmap cannot be created with a zero
        // size.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            System.out.println("[start] the screen is not laid out; no picture");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            System.out.println("[start] picture " + out.getAbsolutePath()
                    + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } catch (Exception e) {
            System.out.println("[start] no picture: " + e);
        }
    }

    /**
     * Returns whether this view or any view under it printed. A view that is not shown stops the
     * walk for its whole subtree, and every depth uses the same indent.
     */
    private static boolean printTexts(View view, String indent) {
        if (!view.isShown()) {
            return false;
        }
        boolean printed = false;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + "\"" + text + "\"");
                printed = true;
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                System.out.println(indent + "(hint) \"" + tv.getHint() + "\"");
                printed = true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // |= keeps the result true once any child has printed, without stopping the walk.
                printed |= printTexts(group.getChildAt(i), indent);
            }
        }
        return printed;
    }
}
