package com.telberio.videoplus.ipai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.telberio.videoplus.ipai.api.json.JsonAPI;
import com.telberio.videoplus.ipai.bean.VideoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the app's server answered by a MockWebServer on Constants.SERVER's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MockWebServer server;
    protected Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start(8765);
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
        VideoPlusApplication.sAllActivity.clear();
        VideoPlusApplication.LAST_FROM_CODE = 0;
        VideoPlusApplication.obj = null;
    }

    /** Runs the main looper, 50 ms of its clock a step, until cond holds (background threads included). */
    protected static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Clicks a dialog's button and runs what it posts. */
    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up on the view, as the screens' touch listeners expect. */
    protected static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The back key pressed and let go, as the window hands it to the screen. */
    protected static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected Intent intent(Class<?> screen) {
        return new Intent(app, screen);
    }

    /** Waits for the next screen the activity opens and returns its intent. */
    protected static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    protected void networkDown() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A recorded video: its file in the app's folder and its entry saved through JsonAPI. */
    protected VideoBean saveVideo(String id, String desc) throws IOException {
        new File(VideoPlusApplication.dataRoot).mkdirs();
        VideoBean v = new VideoBean();
        v.setId(id);
        v.setName(id + ".mp4");
        v.setVideoPath(VideoPlusApplication.dataRoot + id + ".mp4");
        v.setImageUrl(VideoPlusApplication.imageCacheRoot + id + ".png");
        v.setDesc(desc);
        v.setSize("0.01MB");
        v.setCreateDate(new GregorianCalendar(1970, 0, 1).getTime());
        FileOutputStream out = new FileOutputStream(v.getVideoPath());
        out.write(new byte[20000]);
        out.close();
        new JsonAPI().saveMyVideo(app, v);
        return v;
    }
}
