/*
 * Lets the user preview a just-recorded video file, enter a description of at most 60 characters
 * and save it as a VideoBean through JsonAPI. onCreate reads the file path and orientation from
 * the launching intent, sizes the thumbnail and wires up the views. It then starts a background
 * thread that grabs a frame, writes it as a PNG to the image cache and posts it back through
 * mHandler to show over the video. Saving goes on to the grid screen. Pressing back before saving
 * asks whether to keep the video, which either saves it or deletes the file and returns to the
 * camera. isSave blocks a second save.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.api.json.JsonAPI;
import com.telberio.videoplus.ipai.bean.VideoBean;
import com.telberio.videoplus.ipai.media.MyVideoView;
import com.telberio.videoplus.ipai.utils.FileUtils;
import com.telberio.videoplus.ipai.utils.ImageUtils;
import com.telberio.videoplus.ipai.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class VideoSaveActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener {
	private ImageView foreImageView, playImageView;
	private EditText descEditText;
	private TextView saveTextView, descTextView;
	MyVideoView videoView;
	/**
	 * Orientation code from the intent; 2 or 4 selects a thumbnail taller than it is wide.
	 */
	private int screenOrient = 0;
	/**
	 * Path of the recorded file; the id, name, size and thumbnail path are all derived from it.
	 */
	String url = null;
	String videoId = null;
	Bitmap bitmap = null;
	private boolean isPlay = false;
	/**
	 * Becomes true after a successful save. After that, save clicks only show a message and back
	 * falls through to the default handling.
	 */
	private boolean isSave = false;
	private String desc = null;
	/**
	 * Thumbnail size in pixels passed to ImageUtils.getVideoImage.
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_video_save);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// This key must be spelled exactly as in launch, or the default 0 is used.
		screenOrient = getIntent().getIntExtra("SCREEN_QRIENT",
				0);
		url = getIntent().getStringExtra("URL");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The thumbnail is one third of the screen width. Orientation 2 or 4 gives a 3:4 portrait
		// frame and any other value gives 4:3 landscape; a 720-pixel screen gives 240 wide by 320
		// or 180 high.
		mWidth = dm.widthPixels / 3;
		mHeight = dm.heightPixels;
		if (screenOrient == 2 || screenOrient == 4) {
			mHeight = mWidth * 4 / 3;
		} else {
			mHeight = mWidth * 3 / 4;
		}
		videoId = FileUtils.getPreName(url);

		videoView = (MyVideoView) findViewById(R.id.videoView);
		videoView.setVideoPath(url);
		videoView.requestFocus();
		videoView.setOnCompletionListener(this);

		foreImageView = (ImageView) findViewById(R.id.foreImageView);
		playImageView = (ImageView) findViewById(R.id.playImageView);
		playImageView.setOnTouchListener(this);
		saveTextView = (TextView) findViewById(R.id.saveTextView);
		saveTextView.setOnClickListener(this);
		descEditText = (EditText) findViewById(R.id.descEditText);
		descTextView = (TextView) findViewById(R.id.descTextView);
		descEditText.addTextChangedListener(mTextWatcher);
		// 实例化一个线程
		Thread mThread = new Thread(runnable);
		mThread.start();

	}

	@Override
	protected void onPause() {
		// Stops playback when the screen leaves the foreground.
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		super.onPause();
	}

	/**
	 * Brings back the still frame and play button at the end of playback, so the video can be
	 * started again.
	 */
	public void onCompletion(MediaPlayer mp) {
		foreImageView.setVisibility(View.VISIBLE);
		playImageView.setVisibility(View.VISIBLE);
	}

	public void onClick(View view) {
		if (view == saveTextView) {
			if (isSave == false) {
				// The bean is saved and isSave set before launch finishes this activity.
				if (checkDesc()) {
					doSaveVideo();
					isSave = true;
					showToast("\u89c6\u9891\u4fdd\u5b58\u6210\u529f!");
					VideoCascadeActivity.launch(this,
							BaseActivity.REQUEST_CODE_SAVE_VIDEO,
							BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
				}
			} else {
				showToast("\u89c6\u9891\u5df2\u6210\u529f!");
			}
		}
	}

	public boolean onTouch(View view, MotionEvent event) {
		if (view == playImageView) {
			// Acts only on ACTION_UP. It returns true for every event on any view it is attached
			// to, consuming the whole gesture.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isPlay) {
					videoView.pause();
				} else {
					foreImageView.setVisibility(View.GONE);
					playImageView.setVisibility(View.GONE);
					videoView.start();
				}
			}
		}

		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// ask whether to keep the video when back key was pressed before saving
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed only while the video is unsaved, and shows the keep dialog instead
			// of leaving.
			if (!isSave) {
				doBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void doBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u662f\u5426\u4fdd\u7559\u62cd\u6444\u7684\u89c6\u9891?");
		// The dialog cannot be cancelled, so the user must pick one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("\u662f",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// An invalid description only shows a message; nothing is saved and the
						// user stays on this screen.
						if (checkDesc()) {
							doSaveVideo();
							isSave = true;
							showToast("\u89c6\u9891\u4fdd\u5b58\u6210\u529f!");
						}

					}
				});

		builder.setNegativeButton("\u5426",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Choosing not to keep the video deletes the recorded file before
						// returning to the camera.
						File f = new File(url);
						if (f.exists()) {
							f.delete();
						}
						CameraActivity.launch(VideoSaveActivity.this, 
								BaseActivity.REQUEST_CODE_SAVE_VIDEO,
								BaseActivity.REQUEST_CODE_CAMERA);
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds the bean from the path: the id from FileUtils.getPreName, the name as the text after
	 * the last slash, and the image URL as the PNG written by the background thread. The size is
	 * in megabytes with two decimals, so 5,242,880 bytes becomes 5.00MB.
	 */
	private void doSaveVideo() {
		VideoBean videoBean = new VideoBean();
		videoBean.setId(videoId);
		videoBean.setName(url.substring(url.lastIndexOf("/") + 1));
		videoBean.setImageUrl(VideoPlusApplication.imageCacheRoot
				+ videoId + ".png");
		videoBean.setVideoPath(url);
		videoBean.setCreateDate(new Date());
		videoBean.setDesc(descEditText.getText().toString());
		float length =FileUtils.getFileSize(url);
		float mLength =length/1024/1024;
		DecimalFormat df =new DecimalFormat("0.00");
		videoBean.setSize(df.format(mLength)+"MB");
		JsonAPI jsonApi = new JsonAPI();
		jsonApi.saveMyVideo(this,videoBean);
	}

	private boolean checkDesc() {
		boolean result = false;
		desc = descEditText.getText().toString();
		if (StringUtil.isEmpty(desc)) {
			showToast("\u8bf7\u8f93\u5165\u89c6\u9891\u63cf\u8ff0!");
		} else if (desc.length() > 60) {
			showToast("\u89c6\u9891\u63cf\u8ff0\u4e0d\u5f97\u8d85\u8fc760\u4e2a\u5b57!");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Created on the UI thread when the activity is constructed, so handleMessage runs there and
	 * can touch views. Message 1 means the bitmap field now holds the thumbnail.
	 */
	private Handler mHandler = new Handler() {
		// 重写handleMessage方法,根据msg中what的值判断是否执行后续操作
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				foreImageView.setBackgroundDrawable(drawable);
				break;
			}
		}
	};

	// 创建Runnable
	private Runnable runnable = new Runnable() {
		public void run() {
			// 子线程中无法修改用户界面
			try {
				// If any step throws, the exception is printed and no message is posted, so
				// foreImageView is left as it was.
				bitmap = ImageUtils.getVideoImage(url, mWidth,
						mHeight);
				String filename = VideoPlusApplication.imageCacheRoot + videoId
						+ ".png";
				File cacheDir= new File(VideoPlusApplication.imageCacheRoot);
				if(!cacheDir.exists()){
					cacheDir.mkdirs();
				}
				
				File resultFile = new File(filename);
				if (!resultFile.exists()) {
					resultFile.createNewFile();
				}
				// The finally block closes the stream even if compress or flush throws. The
				// quality value 90 has no effect for the lossless PNG format.
				FileOutputStream out = new FileOutputStream(resultFile);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

					out.flush();
				} finally {
					out.close();
				}

				mHandler.obtainMessage(1, bitmap)// 缩略图生成完毕，在消息中将其发送回主线程
						.sendToTarget();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {

		// Text over 60 characters is cut to 60 and written back, which runs this method again with
		// the shortened text. For example, pasting 75 characters leaves 60 and shows a remaining
		// count of 0.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String text = s.toString();
			if (text.length() > 60) {
				desc = text.substring(0, 60);
				descEditText.setText(desc);
			} else {
				desc = text;
			}
			descTextView.setText("\u5269\u4f59" + (60 - desc.length()) + "\u5b57");
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * Starts the save screen with the file path and orientation code, then finishes the caller.
	 */
	public static void launch(Activity activity, String url,
			int screenOrient, int requestCode) {
		Intent intent = new Intent(activity,
				VideoSaveActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("SCREEN_QRIENT", screenOrient);
		intent.putExtra("REQUEST_CODE", requestCode);
		activity.startActivity(intent);
		activity.finish();
	}
}
