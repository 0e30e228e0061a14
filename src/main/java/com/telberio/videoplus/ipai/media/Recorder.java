/*
 * Owns the camera for a preview surface and records from it with MediaRecorder. The camera is
 * opened in the constructor, previewed when the surface is created and released when the surface
 * is destroyed. record unlocks the camera for MediaRecorder and writes to a new random .mp4 under
 * the data root; release locks it again. stop then hands the file path and screen orientation to
 * VideoSaveActivity, while cancle deletes the file. The flash methods switch the camera between
 * torch and off.
 */
package com.telberio.videoplus.ipai.media;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.activity.BaseActivity;
import com.telberio.videoplus.ipai.activity.VideoSaveActivity;

import java.io.File;
import java.util.UUID;

/**
 * 摄像头预览与录像：record 录入应用目录中新的 .mp4 文件，stop 结束并打开保存页面
 */
public class Recorder implements SurfaceHolder.Callback {
	/* screenOrient 1 至 4 对应的设备转角（CameraActivity 的传感器角度，竖直握持为 0） */
	private static final int[] ORIENTATION_ANGLES = {90, 0, 270, 180};

	private final Activity activity;
	private final SurfaceHolder holder;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private String path;
	private int screenOrient;

	public Recorder(Activity activity, SurfaceView surfaceView) {
		this.activity = activity;
		this.holder = surfaceView.getHolder();
		holder.addCallback(this);
		camera = Camera.open();
	}

	public void record(int screenOrient) {
		// Stored so stop can pass it to VideoSaveActivity; values 1 to 4 index ORIENTATION_ANGLES.
		this.screenOrient = screenOrient;
		// This makes sure the data root exists before MediaRecorder tries to create the output
		// file there.
		new File(VideoPlusApplication.dataRoot).mkdirs();
		path = VideoPlusApplication.dataRoot + UUID.randomUUID().toString() + ".mp4";
		try {
			// unlock must come before setCamera so MediaRecorder can take the camera; release
			// calls lock to take it back.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			// Sources must be set before the output format and encoders after it, or MediaRecorder
			// throws IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// For example, a back camera mounted at 90 degrees with screenOrient 2 (angle 0) gives
			// a hint of 90, while screenOrient 3 gives (90 + 270) % 360 = 0.
			mediaRecorder.setOrientationHint((backCameraOrientation() + ORIENTATION_ANGLES[screenOrient - 1]) % 360);
			mediaRecorder.setOutputFile(path);
			mediaRecorder.setPreviewDisplay(holder.getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Camera.open() 打开的第一个后置摄像头的安装角度 */
	private static int backCameraOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return info.orientation;
			}
		}
		// If no back camera is found this returns 0, and the hint then depends on the screen angle
		// alone.
		return 0;
	}

	private void release() {
		try {
			// stop throws RuntimeException when no valid data was recorded, such as a very short
			// clip; catching it lets release and lock still run.
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mediaRecorder.release();
		mediaRecorder = null;
		// lock gives the camera back to this object, so preview and flash calls keep working after
		// recording.
		camera.lock();
	}

	public void stop() {
		release();
		VideoSaveActivity.launch(activity, path, screenOrient, BaseActivity.REQUEST_CODE_SAVE_VIDEO);
	}

	public void cancle() {
		release();
		// Deletes the file at the path set by the last record call.
		new File(path).delete();
	}

	public void onFlush() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void offFlush() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		// The full parameter set is read, changed and written back, so other camera settings are
		// kept.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The camera is null after surfaceDestroyed released it, so a recreated surface
			// reopens it here.
			if (camera == null) {
				camera = Camera.open();
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released whenever the surface goes away, freeing it for other apps.
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
