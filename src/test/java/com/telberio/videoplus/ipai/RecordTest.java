/*
 * Tests recording and saving. The camera screen's record button starts a timer, and a second tap
 * or one minute stops it and opens the save screen with the file path. Leaving while recording
 * asks first. The save screen needs a 1- to 60-character description before it stores the video in
 * the saved list, and back there offers to discard the file. Time is driven with the main looper's
 * clock rather than waited out.
 */
package com.telberio.videoplus.ipai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telberio.videoplus.ipai.activity.BrowserActivity;
import com.telberio.videoplus.ipai.activity.CameraActivity;
import com.telberio.videoplus.ipai.activity.VideoCascadeActivity;
import com.telberio.videoplus.ipai.activity.VideoSaveActivity;
import com.telberio.videoplus.ipai.api.json.JsonAPI;
import com.telberio.videoplus.ipai.bean.VideoBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordTest extends AppTestBase {

    /**
     * Advances only the simulated main-looper clock, so timed callbacks run without real waiting.
     */
    private static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void secondTapStopsAndOpensSaveScreen() {
        CameraActivity camera = open(CameraActivity.class, intent(CameraActivity.class));
        TextView timer = camera.findViewById(R.id.timerTextView);
        tap(camera.findViewById(R.id.cameraLL));
        assertEquals("开始录制!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, timer.getVisibility());
        pass(3);
        // Three simulated seconds show as 00:03 in minutes:seconds.
        assertEquals("00:03", timer.getText().toString());
        tap(camera.findViewById(R.id.cameraLL));
        // The second tap stops the recording and opens the save screen.
        Intent save = shadowOf(camera).getNextStartedActivity();
        assertEquals(VideoSaveActivity.class.getName(), save.getComponent().getClassName());
        String path = save.getStringExtra("URL");
        assertTrue(path.startsWith(VideoPlusApplication.dataRoot) && path.endsWith(".mp4"));
        assertEquals(1, save.getIntExtra("SCREEN_QRIENT", 0));

        SurfaceView preview = camera.findViewById(R.id.surfaceview);
        // The preview's surface callback holds the camera; its private camera field is read by
        // reflection.
        SurfaceHolder.Callback recorder = shadowOf(preview).getFakeSurfaceHolder().getCallbacks().iterator().next();
        Camera device = ReflectionHelpers.getField(recorder, "camera");
        // Simulates the preview surface going away.
        recorder.surfaceDestroyed(preview.getHolder());
        assertTrue("the next camera screen can open the camera", shadowOf(device).isReleased());
    }

    @Test
    public void recordingStopsByItselfAfterOneMinute() {
        CameraActivity camera = open(CameraActivity.class, intent(CameraActivity.class));
        tap(camera.findViewById(R.id.cameraLL));
        // 61 seconds passes the one-minute limit; the timer freezes at 01:00 and the save screen
        // opens by itself.
        pass(61);
        assertEquals("01:00", ((TextView) camera.findViewById(R.id.timerTextView)).getText().toString());
        assertEquals(VideoSaveActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashTogglesAndLeavingWhileRecordingAsks() {
        CameraActivity camera = open(CameraActivity.class, intent(CameraActivity.class));
        ImageView flash = camera.findViewById(R.id.flushImageView);
        tap(flash);
        // The first tap turns the flash off, and the icon follows the state.
        assertEquals(R.drawable.flash_off_up, shadowOf(flash.getDrawable()).getCreatedFromResId());
        tap(flash);
        assertEquals(R.drawable.flash_on_up, shadowOf(flash.getDrawable()).getCreatedFromResId());

        tap(camera.findViewById(R.id.cameraLL));
        back(camera);
        // Back while recording neither leaves nor finishes; it only shows the confirmation.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming leaves for the browser screen.
        assertEquals(BrowserActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    private VideoSaveActivity saveScreen(String path) throws Exception {
        new File(VideoPlusApplication.dataRoot).mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        // A file of 1024 × 1024 bytes, which the save screen reports as 1.00MB.
        out.write(new byte[1024 * 1024]);
        out.close();
        // SCREEN_QRIENT 1 matches what the camera screen passes.
        return open(VideoSaveActivity.class, intent(VideoSaveActivity.class).putExtra("URL", path).putExtra("SCREEN_QRIENT", 1));
    }

    @Test
    public void descriptionOfOneToSixtyCharactersSaves() throws Exception {
        String path = VideoPlusApplication.dataRoot + "abc.mp4";
        VideoSaveActivity save = saveScreen(path);
        EditText desc = save.findViewById(R.id.descEditText);
        TextView saveButton = save.findViewById(R.id.saveTextView);
        saveButton.performClick();
        assertEquals("请输入视频描述!", ShadowToast.getTextOfLatestToast());
        // An empty description saves nothing, so no list exists yet.
        assertNull(new JsonAPI().getMyVideo(true));

        // Seventy characters are typed; the field keeps 60, and the counter reports none left.
        desc.setText(new String(new char[70]).replace('\0', 'x'));
        assertEquals(60, desc.getText().length());
        assertEquals("剩余0字", ((TextView) save.findViewById(R.id.descTextView)).getText().toString());
        desc.setText("海边");
        saveButton.performClick();
        List<VideoBean> videos = new JsonAPI().getMyVideo(true);
        assertEquals(1, videos.size());
        // The id is the file name without its extension, and the thumbnail is expected under the
        // image cache with the same name.
        assertEquals("abc", videos.get(0).getId());
        assertEquals("海边", videos.get(0).getDesc());
        assertEquals("1.00MB", videos.get(0).getSize());
        assertEquals(VideoPlusApplication.imageCacheRoot + "abc.png", videos.get(0).getImageUrl());
        // A successful save opens the video list.
        assertEquals(VideoCascadeActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backBeforeSavingAsksAndNoDeletesTheFile() throws Exception {
        String path = VideoPlusApplication.dataRoot + "abc.mp4";
        VideoSaveActivity save = saveScreen(path);
        back(save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(save.isFinishing());
        // The negative answer deletes the recording and returns to the camera screen.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(path).exists());
        assertEquals(CameraActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }
}
