package com.qk.durian;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.main.MainActivity;
import com.qk.durian.service.TcpService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import unnamed.AccountApi;
import unnamed.ApiClient;
import unnamed.AppConfig2;
import unnamed.AutoScrollPager;
import unnamed.LivenessActivity;
import unnamed.LogoutHelper;
import unnamed.Navigator;
import unnamed.ThreadPool;
import unnamed.UserDataManager;

/**
 * Drives the app as its host does: the replacement servers from stubs/ on loopback, activities
 * built by Robolectric from the intents the app starts, taps and typing on the real views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected static LocalServer server;
    /** Screens built by follow, closed at the test's end. */
    protected final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        AppConfig2.setDevApiUrl(server.apiUrl());
        AppConfig2.setDevMode(true);
        ApiClient.devMode = true;
        ApiClient.setSession("");
        freshProcess();
    }

    /**
     * Static state a new app process would not have: seen message ids, open fragments, the loaded me info, a
     * pending jump, the time of the last popup recommend shown and the file provider's roots (each test has its own
     * storage).
     */
    private static void freshProcess() {
        MainActivity.fragmentStack.clear();
        UserDataManager.meInfo = null;
        LauncherActivity.pendingJump = null;
        try {
            Field f = LogoutHelper.class.getDeclaredField("processed");
            f.setAccessible(true);
            ((Set<?>) f.get(null)).clear();
            f = Navigator.class.getDeclaredField("popupTms");
            f.setAccessible(true);
            f.setLong(null, 0);
            f = FileProvider.class.getDeclaredField("sCache");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * In this order: the kept screens close, no new work comes over the connection, the rest delivers, and only
     * then images go.
     */
    @After
    public void endTest() throws Exception {
        closeScreens();
        endMessageConnection();
        finishBackgroundWork();
        Fresco.shutDown();
    }

    /**
     * Lets the test's background work end and deliver here: a result posted after the test would reach the
     * next test's looper, and a screen of this test would show its dialog there.
     */
    private static void finishBackgroundWork() throws Exception {
        Field f = ThreadPool.class.getDeclaredField("executor");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
        long end = System.currentTimeMillis() + 5000;
        do {
            idle(20);
        } while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end);
        idle(0);
    }

    /** Ends the message connection as a log out does, so the next test's login connects afresh. */
    private static void endMessageConnection() throws Exception {
        LogoutHelper.setReason(0);
        LogoutHelper.close(MyApplication.context);
        // A new process has no connection thread. Left running (it may be waiting to reconnect), it would go on
        // into the next test and log in there, maybe with this test's replaced session (-3 logs that user out).
        Field f = TcpService.class.getDeclaredField("worker");
        f.setAccessible(true);
        Thread worker = (Thread) f.get(null);
        if (worker != null) {
            worker.interrupt();
            worker.join(10000);
            if (worker.isAlive()) {
                throw new AssertionError("the message connection thread did not end");
            }
        }
    }

    /** Runs the main looper and lets background work finish until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                idle(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets background threads run for a while and the main looper catch up. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
        ShadowLooper.idleMainLooper();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Waits for the activity to start another screen, builds it from that intent and returns it. */
    protected static Activity next(Activity from) {
        return build(startedIntent(from)).get();
    }

    /** Like next, keeping the screen so the test's end closes it (a room left open would take the next test's room switch). */
    protected Activity follow(Activity from) {
        ActivityController<? extends Activity> c = build(startedIntent(from));
        opened.add(c);
        return c.get();
    }

    /** Taps the home tab's first banner (the seeded notes-page jump) and returns the screen it opens. */
    protected static Activity tapFirstBanner(Activity main) {
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.v_banner)).getChildAt(0) instanceof AutoScrollPager);
        AutoScrollPager banner = (AutoScrollPager) ((ViewGroup) main.findViewById(R.id.v_banner)).getChildAt(0);
        banner.setCurrentItem(banner.getCurrentItem() - banner.getCurPosition(), false);
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        return next(main);
    }

    /** Waits for the activity to start another screen and takes that screen's intent. */
    protected static Intent startedIntent(Activity from) {
        waitUntil(() -> peekStarted(from) != null);
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** The screen of the intent, built as the system would, up to resumed. */
    protected static ActivityController<? extends Activity> build(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the screens the test kept (follow), the last opened first. */
    protected void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        opened.clear();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The screen started last (Robolectric keeps them as a stack), or null. The system's permission dialog
     * (ActivityCompat.requestPermissions) is no screen of the app: passed by, also when left from earlier.
     */
    protected static Intent peekStarted(Activity from) {
        Intent peek = Shadows.shadowOf(from).peekNextStartedActivity();
        while (peek != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(peek.getAction())) {
            Shadows.shadowOf(from).getNextStartedActivity();
            peek = Shadows.shadowOf(from).peekNextStartedActivity();
        }
        return peek;
    }

    /**
     * Answers the camera or crop intent the screen started, as that app does: it may write to the output it was
     * given, and writes a size x size JPEG there.
     */
    protected static void answerWithPhoto(Activity activity, String action, int size) throws Exception {
        ShadowActivity.IntentForResult started = startedForResult(activity);
        org.junit.Assert.assertEquals(action, started.intent.getAction());
        org.junit.Assert.assertTrue((started.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Random random = new Random(size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                bmp.setPixel(x, y, Color.rgb(random.nextInt(256), x % 256, y % 256));
            }
        }
        try (OutputStream os = activity.getContentResolver().openOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle(50);
    }

    /**
     * On the real-name check screen: a name and ID number given and submitted, then the face capture the user makes
     * (the liveness stand-in returns what it is given).
     */
    protected static void passRealNameCheck(Activity auth) {
        type(auth, R.id.et_name, "李四");
        type(auth, R.id.et_id_number, "11010119900307123X");
        click(auth, R.id.tv_submit);
        Intent live = startedIntent(auth);
        org.junit.Assert.assertEquals(LivenessActivity.class.getName(), live.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(LivenessActivity.class, new Intent(live)
                .putExtra("delta", "d").putExtra("image_best", new byte[]{1, 2, 3})).setup().get();
        Shadows.shadowOf(auth).receiveResult(live, Shadows.shadowOf(capture).getResultCode(), Shadows.shadowOf(capture).getResultIntent());
    }

    /** Like startedIntent for a screen started for a result; the permission dialog is passed by here too. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from) {
        waitUntil(() -> {
            ShadowActivity.IntentForResult peek = Shadows.shadowOf(from).peekNextStartedActivityForResult();
            if (peek != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(peek.intent.getAction())) {
                Shadows.shadowOf(from).getNextStartedActivityForResult();
                return false;
            }
            return peek != null;
        });
        return Shadows.shadowOf(from).getNextStartedActivityForResult();
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits, the app's clock running, until the screen shows no progress dialog: its loading is over. */
    protected static void loaded(Activity screen) {
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context c = d.getContext();
                while (c instanceof ContextWrapper && c != screen) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (d instanceof ProgressDialog && d.isShowing() && c == screen) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The showing dialog that holds the view, once there is one. */
    protected static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first shown TextView with exactly this text, or null. */
    protected static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All the text a view tree shows, one string per visible TextView. */
    protected static List<String> shownTexts(View root) {
        List<String> out = new ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    /** Saves what the screen shows as target/screens/<name>.png. */
    protected static File screenshot(Activity activity, String name) {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Saves what a window's view tree (a screen's or a dialog's) shows as target/screens/<name>.png. */
    protected static File screenshot(View decor, String name) {
        ShadowLooper.idleMainLooper();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** A user that exists on the server and is logged in through the app's own login call. */
    protected static long loginAs(String phone, String pwd, String name) throws Exception {
        long uid = server.addUser(phone, pwd, name).uid;
        int rc = AccountApi.getInstance().loginByType(5, phone, pwd, null);
        if (rc != 1) {
            throw new AssertionError("login failed rc " + rc);
        }
        return uid;
    }

    protected static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
