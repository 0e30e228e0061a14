/*
 * Records video through a Recorder that is given a SurfaceView, with a menu for navigation and a
 * flash toggle. An accelerometer listener turns each reading into an angle message for
 * ChangeOrientationHandler, which keeps screenOrient current so that recorder.record gets it when
 * recording starts. While recording, a Runnable reposts itself every second to advance the timer
 * and stops the recording at one minute. Leaving while recording goes through a confirmation
 * dialog, which cancels the recorder before switching screens.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.media.Recorder;

public class CameraActivity extends BaseActivity implements OnTouchListener{
	
	private LinearLayout homeLL,cameraLL,photoLL;
    private SurfaceView surfaceView;
    private TextView timerTextView;
    private ImageView flushImageView;
    
    /**
     * True from recorder.record until a stop or cancel. It decides whether the camera button
     * starts or stops recording and whether leaving needs confirmation.
     */
    private boolean isRecording = false;
    private boolean isFlushOn = false;//默认摄像头闪光灯没有打开
    
    /**
     * Elapsed recording time, counted by task and shown as mm:ss through format.
     */
    private int minute = 0;
    private int second = 0;
    
    //录制后视频存放屏幕方向
    private int screenOrient = 1;
    
    /**定时类*/
    private Handler handler = new Handler();
	
    /**传感器监听相关*/
    private SensorManager sm;
    private Sensor sensor;
    private OrientationSensorListener listener;
    /**
     * The ChangeOrientationHandler that receives the listener's angle messages. It is created on
     * the main thread, so screenOrient is written only there.
     */
    private Handler sensorHandler;
    
    private Recorder recorder;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /******保持屏幕不锁屏*****/
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);
        
        homeLL = (LinearLayout)findViewById(R.id.homeLL);
        cameraLL = (LinearLayout)findViewById(R.id.cameraLL);
        photoLL = (LinearLayout)findViewById(R.id.photoLL);
        
        homeLL.setOnTouchListener(this);
        cameraLL.setOnTouchListener(this);
        photoLL.setOnTouchListener(this);
        
        sensorHandler =  new ChangeOrientationHandler();// 初始化监听
        
    	sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    	//得到一个默认的传感器,此处为加速度传感器
    	sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	listener = new OrientationSensorListener(sensorHandler);
    	//第一个参数是一个SensorEventListener对象，第二个是我们想要后台的传感器对象，第三个
    	//是我们想要的接口率
    	sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

        surfaceView = (SurfaceView)findViewById(R.id.surfaceview);
        timerTextView = (TextView)findViewById(R.id.timerTextView);
        flushImageView = (ImageView)findViewById(R.id.flushImageView);
        flushImageView.setOnTouchListener(this);     
        recorder = new Recorder(CameraActivity.this,surfaceView);
     }
    
    /**
     * Readings stop while the activity is paused and start again in onResume, so screenOrient
     * keeps the last value seen before the pause.
     */
    @Override
    protected void onPause() {  
    	//Activity暂停时,停止监听器 
    	sm.unregisterListener(listener); 
        super.onPause();
    }

    @Override
    protected void onResume() {
    	//Activity运行时,开启监听器 
    	sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI); 
        super.onResume();
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		switch(v.getId()){
		case R.id.photoLL:
			LinearLayout photoLL = (LinearLayout)findViewById(R.id.photoLL);
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				photoLL.setBackgroundResource(R.drawable.bg_btn_down);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP){
				photoLL.setBackgroundResource(R.drawable.bg_btn);
				
				if(isRecording){
					doCancelCamera(BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
				
				}else{
					VideoCascadeActivity.launch(CameraActivity.this, BaseActivity.REQUEST_CODE_DEFAULT, BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
				}
			}
			flag = true;
			break;
			
		case R.id.cameraLL:
			ImageView cameraImageView = (ImageView)findViewById(R.id.cameraImageView);
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				cameraImageView.setBackgroundResource(R.drawable.camera_down);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP){
				cameraImageView.setBackgroundResource(R.drawable.camera_up);
				cameraLL.setEnabled(false);//防止频繁地点击拍摄按钮
				doCamera();
				//禁用2s钟开启
				Handler handler = new Handler();
				Runnable enable = new Runnable() {
					public void run() {
						cameraLL.setEnabled(true);
					}
				};
				// The button is enabled again after 2000 ms. While it is disabled, its touch
				// listener gets no events, so a second tap within two seconds does nothing.
				handler.postDelayed(enable,2000) ;
			}
			flag = true;
			break;
			
		case R.id.homeLL:
			LinearLayout homeLL = (LinearLayout)findViewById(R.id.homeLL);
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				homeLL.setBackgroundResource(R.drawable.bg_btn_down);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP){
				homeLL.setBackgroundResource(R.drawable.bg_btn);
				if(isRecording){
					doCancelCamera(BaseActivity.REQUEST_CODE_DEFAULT);
				}else{
					BrowserActivity.launch(CameraActivity.this,VideoPlusApplication.getUrlIndex(CameraActivity.this),
							BaseActivity.REQUEST_CODE_CAMERA, BaseActivity.REQUEST_CODE_DEFAULT);	
				}
			}
			flag = true;
			break;
			
		case R.id.flushImageView:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
			}
			else if(event.getAction() == MotionEvent.ACTION_UP){
					// isFlushOn records what was last asked of the recorder, so successive
					// ACTION_UPs alternate between onFlush and offFlush.
					if(!isFlushOn){//第一次打开闪光灯
						recorder.onFlush();
						flushImageView.setImageResource(R.drawable.flash_off_up);
						isFlushOn = true;
					}else if(isFlushOn){
						recorder.offFlush();
						flushImageView.setImageResource(R.drawable.flash_on_up);
						isFlushOn = false;
					}	
			}
			flag = true;
			break;	
		}
		return flag;
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) { 
        	// While recording, leaving first asks for confirmation, since leaving discards the
        	// clip; the key is consumed so that only the dialog decides.
        	if(isRecording){
				doCancelCamera(BaseActivity.REQUEST_CODE_DEFAULT);
				return true;
			}else{
				// When not recording, the browser launch finishes this activity, and the key still
				// passes on to the default handling below.
				BrowserActivity.launch(CameraActivity.this,VideoPlusApplication.getUrlIndex(CameraActivity.this),
						BaseActivity.REQUEST_CODE_CAMERA, BaseActivity.REQUEST_CODE_DEFAULT);	
			}
        }
        return super.onKeyDown(keyCode, event);
    }
	
    /**
     * Toggles recording. The first call starts the recorder with the current screenOrient, shows
     * the timer, hides the flash icon and schedules task one second later. The next call stops the
     * recorder and writes the final time.
     */
    public void doCamera(){
    	if(isRecording == false){
        	recorder.record(screenOrient);
        	showToast("开始录制!");
        	isRecording = true;
        	timerTextView.setVisibility(View.VISIBLE);
        	flushImageView.setVisibility(View.GONE);
            handler.postDelayed(task, 1000);
    	}else{
    		recorder.stop();
    		isRecording = false;
    		timerTextView.setText(format(minute) + ":" + format(second));	
    	}    	
    }
    
    /**
     * While isRecording is true, it reposts itself before counting. When second reaches 60, the
     * recorder stops, minute becomes 1 and second 0, so the display ends at 01:00. The run already
     * posted then sees isRecording false, and the chain ends.
     */
    private Runnable task = new Runnable() {
        public void run() {
        	if(isRecording){
	            handler.postDelayed(this, 1000);
            second ++;
			if (second >= 60) {
				recorder.stop();
		    	isRecording = false;				
				minute++;
				second = second % 60;			
			}
        	timerTextView.setText(format(minute) + ":" + format(second));
        	}
        }
    };
	
	/**
	 * Turns the angle from message 888 into screenOrient. All bounds are exclusive, so an angle of
	 * exactly 0, 45, 135, 225 or 315, or the unknown value -1, matches no branch, and the previous
	 * value stays. For example, 100 gives 1 and 270 gives 3.
	 */
	class ChangeOrientationHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// 888表示加速线程给我们发的数据
			if (msg.what == 888) {
				int orientation = msg.arg1;
				//向上
				if (orientation > 45 && orientation < 135){
					screenOrient = 1;
				}
				//向右
				else if (orientation > 135 && orientation < 225){
					screenOrient = 4;
				}
				//倒向
				else if (orientation > 225 && orientation < 315)		{
					screenOrient = 3;
				}
				//向左   
				else if ((orientation > 315 && orientation < 360)
						|| (orientation > 0 && orientation < 45)){
					screenOrient =2;
				}
			}
			
			super.handleMessage(msg);
		}
	}
	

	/**
	 * Starts this screen with the from/to codes in the intent and finishes the caller.
	 */
	public static void launch(Activity mActivity,int fromCode,int toCode){
		Intent intent = new Intent(mActivity,CameraActivity.class);
		intent.putExtra(BaseActivity.FROM_CODE_KEY, fromCode);
		intent.putExtra(BaseActivity.TO_CODE_KEY, toCode);
		mActivity.startActivity(intent);
		mActivity.finish();
	}
    
    /**
     * The dialog cannot be cancelled by back or an outside touch, so one of its two buttons
     * decides. "Yes" cancels the recorder, clears isRecording and hides the timer, then opens the
     * screen chosen by toCode; any other toCode only cancels. "No" closes the dialog, and
     * recording goes on.
     */
    public void doCancelCamera(final int toCode){
    	AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
         builder.setMessage("您将会丢失正在拍摄的视频,是否取消拍摄?");
         builder.setCancelable(false);
         builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
            	recorder.cancle();
         		isRecording = false;
         		timerTextView.setVisibility(View.GONE);
         		if(toCode ==  BaseActivity.REQUEST_CODE_VIDEO_CASCADE){
         			VideoCascadeActivity.launch(CameraActivity.this, BaseActivity.REQUEST_CODE_DEFAULT, BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
         		}else if(toCode == BaseActivity.REQUEST_CODE_DEFAULT){
         			BrowserActivity.launch(CameraActivity.this,VideoPlusApplication.getUrlIndex(CameraActivity.this),
         					BaseActivity.REQUEST_CODE_CAMERA, BaseActivity.REQUEST_CODE_DEFAULT);
         		}
             }
         });
         builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
             }
         });
         AlertDialog alert = builder.create();
         alert.show();
    }
    
	/**
	 * 将一位时间转化为两位时间
	 */
	public String format(int i) {
		String s = i + "";
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}
	
	/**
	 * 方向传感器类
	 */
	class OrientationSensorListener implements SensorEventListener {
		/**
		 * UNKNOWN
		 */
		public static final int ORIENTATION_UNKNOWN = -1;

		/**
		 * Indexes into SensorEvent.values for the accelerometer's x, y and z axes.
		 */
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		/**
		 * Target for the angle messages. When it is null, readings are worked out but not sent.
		 */
		private Handler rotateHandler;

		/**
		 * 用来初始化我们的handler对象
		 */
		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}

		/**
		 * 精度发生变化的时候调用
		 */
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		/**
		 * 当传感器的值发生变化的时候调用
		 */
		public void onSensorChanged(SensorEvent event) {
			// The acceleration vector is negated on all three axes before the angle is worked out.
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			
			// This is the squared x–y component, not its length. The angle is computed only if
			// 4·(X²+Y²) ≥ Z². When it is smaller, as when the device lies flat, the unknown value
			// -1 is sent.
			float magnitude = X * X + Y * Y;
			
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 180.0f / 3.14159265f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				// For values (9.8, 0, 0), X = -9.8 and Y = 0, so atan2 gives 180°, 90 - 180 = -90,
				// and the loops below wrap that to 270.
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}
			
			if (rotateHandler != null) {
				// The angle goes out as what 888 with arg1 holding it, and
				// ChangeOrientationHandler only acts on that code.
				rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
			}

		}
	}
}
