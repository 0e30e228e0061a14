/*
 * Shows the saved videos whose files still exist on disk as a grid of thumbnails with short
 * descriptions, and adds 15 more each time the scroll view reports reaching the bottom. onCreate
 * sizes each column from the screen width, then InitLayout builds the columns, reads the video
 * list from JsonAPI, filters it and renders the first page through AddItemToContainer and
 * AddImage. Each thumbnail is loaded by its own ImageLoaderTask. Tapping one opens MyVideoActivity
 * and finishes this screen, and touches on the menu bar and settings button open other screens.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.api.json.JsonAPI;
import com.telberio.videoplus.ipai.bean.VideoBean;
import com.telberio.videoplus.ipai.utils.ImageLoaderTask;
import com.telberio.videoplus.ipai.utils.ImageLoaderTaskParam;
import com.telberio.videoplus.ipai.view.LazyScrollView;
import com.telberio.videoplus.ipai.view.MenuLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoCascadeActivity extends BaseActivity implements View.OnTouchListener {

	private ImageView settingIV;
	private Display display;
	private List<VideoBean> videoList;
	/**
	 * Subset of videoList whose video file exists; every page index is applied to this list, and
	 * it stays null when the JSON read returns null.
	 */
	private List<VideoBean> fiterVideoList;
	private LinearLayout container, item;
	/**
	 * One vertical LinearLayout per column, in left-to-right order; AddImage appends each item to
	 * the one picked by its column index.
	 */
	private ArrayList<LinearLayout> item_layouts;
	private int itemWidth;
	private LayoutInflater inflater;
	private int column_count = 3; // 显示列数
	private int page_count = 15; // 每次加载15个
	/**
	 * Zero-based index of the last page rendered; it is incremented before each bottom-triggered
	 * load.
	 */
	private int current_page = 0; // 当前页数
	private LazyScrollView waterfall_scroll;

	private ImageView image;
	private TextView tvDescription;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_cascade);
		menuLayout = (MenuLayout) findViewById(R.id.menuLayout);
		menuLayout.setOnTouchListener(this);
		menuLayout.setFocus(R.id.photoLL);
		settingIV = (ImageView)findViewById(R.id.settingIV);
		settingIV.setOnTouchListener(this);				
		
		display = getWindowManager().getDefaultDisplay();
		
		// Integer division: a 720-pixel-wide display gives 240-pixel columns, and any remainder
		// pixels are left unused. This must run before InitLayout, which uses itemWidth for the
		// column layout params.
		itemWidth = display.getWidth() / column_count;
		
		InitLayout();
	}


	/**
	 * Returns true for the handled view ids, so the whole gesture is consumed. The pressed
	 * background is set on ACTION_DOWN, and navigation happens only on ACTION_UP.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = true;
		switch (v.getId()) {
		case R.id.photoLL:
			LinearLayout photoLL = (LinearLayout) findViewById(R.id.photoLL);			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				photoLL.setBackgroundResource(R.drawable.bg_btn_down);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				photoLL.setBackgroundResource(R.drawable.bg_btn);
				// The static launch starts a fresh instance of this screen and finishes the
				// current one, so the list is read and filtered again.
				launch(this, BaseActivity.REQUEST_CODE_DEFAULT, BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
			}
			break;
		case R.id.cameraLL:
			ImageView cameraImageView=(ImageView)findViewById(R.id.cameraImageView);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				cameraImageView.setBackgroundResource(R.drawable.camera_down);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				cameraImageView.setBackgroundResource(R.drawable.camera_up);
				CameraActivity.launch(this, BaseActivity.REQUEST_CODE_DEFAULT, BaseActivity.REQUEST_CODE_CAMERA);
			}

			break;	
		case R.id.homeLL:
			LinearLayout homeLL = (LinearLayout) findViewById(R.id.homeLL);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				homeLL.setBackgroundResource(R.drawable.bg_btn_down);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				homeLL.setBackgroundResource(R.drawable.bg_btn);
				BrowserActivity.launch(this,
						VideoPlusApplication.getUrlIndex(this),
						BaseActivity.REQUEST_CODE_DEFAULT,
						BaseActivity.REQUEST_CODE_DEFAULT);
			}
			break;
			case R.id.settingIV:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					settingIV.setBackgroundResource(R.drawable.btn_setting_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					settingIV.setBackgroundResource(R.drawable.btn_setting_up);
					SettingActivity.launch(this, 
						BaseActivity.REQUEST_CODE_VIDEO_CASCADE, 
						BaseActivity.REQUEST_CODE_SETTING);
			}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Back calls exitApplication and still passes the key to the default handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// exit the app when back key was pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VideoPlusApplication.exitApplication(this);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void InitLayout() {
		
		// 监听滚动栏到底部触发加载数据
		waterfall_scroll = (LazyScrollView) findViewById(R.id.waterfall_scroll);
		waterfall_scroll.getView();
		waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
				// The guard skips loads when the first read returned null. Past the end of the
				// list, current_page keeps growing but AddItemToContainer adds nothing.
				if (videoList!=null)
					AddItemToContainer(++current_page, page_count);
			}
		});

		// 创建图片列表容器和item容器
		container = (LinearLayout) findViewById(R.id.waterfall_container);
		item_layouts = new ArrayList<LinearLayout>();
		inflater = LayoutInflater.from(this);
		// Columns are added to the container in loop order, so item_layouts index 0 is the
		// leftmost column.
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(param);
			item_layouts.add(itemLayout);
			container.addView(itemLayout);
		}
		JsonAPI jsonAPI = new JsonAPI();
		videoList =jsonAPI.getMyVideo(true);
		
		
		// Videos whose file no longer exists are dropped here and never appear in the grid.
		if(videoList!=null){
			fiterVideoList = new ArrayList<VideoBean>();
			
			for(int i=0; i< videoList.size();i++){
				 VideoBean videoBean =videoList.get(i);
				 File f= new File(videoBean.getVideoPath());
				 if(f.exists())
					 fiterVideoList.add(videoBean);
			}
			
			AddItemToContainer(current_page,page_count);
		}
		
		
		
	}

	/**
	 * Renders the slice from pageindex*pagecount up to (pageindex+1)*pagecount, clipped to the
	 * list size, and deals items round-robin across the columns. For example, page 1 of 15 covers
	 * indices 15 to 29 with j cycling 0,1,2,0,... Because j restarts at 0 on each call and 15 is a
	 * multiple of 3, each page starts in the leftmost column.
	 */
	private void AddItemToContainer(int pageindex, int pagecount) {
		int size = fiterVideoList.size();
		int j = 0;

		for (int i = pageindex * pagecount; (i < (pageindex + 1) * pagecount)
				&& (i < size); i++) {
			if (j >= column_count)
				j = 0;

			VideoBean videoBean = fiterVideoList.get(i);
			AddImage(videoBean, j++);
		}
	}

	/**
	 * Inflates one grid item for videoBean, appends it to column i and starts an asynchronous
	 * thumbnail load into its image view.
	 */
	private void AddImage(VideoBean videoBean, int i) {
		item = (LinearLayout) inflater.inflate(
				R.layout.adapter_waterfall_item, null);
		
		image = (ImageView) item.findViewById(R.id.waterfall_image);
		
		tvDescription = (TextView) item.findViewById(R.id.descTextView);
		// The leading quote counts toward the 13-character limit, so any description of 12 or more
		// characters keeps only its first 12 characters plus an ellipsis. For example, a
		// 20-character text shows as a quote, 12 characters, "..." and a closing quote.
		String desc ="\""+videoBean.getDesc();
		if(desc.length()>=13){
			desc =desc.substring(0, 13);
			desc =desc+"...";
		}
		desc =desc+"\"";
		tvDescription.setText(desc);
		
		//图片点击事件
		image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(VideoCascadeActivity.this, MyVideoActivity.class);
				intent.putExtra(BaseActivity.FROM_CODE_KEY,
						BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
				intent.putExtra(BaseActivity.TO_CODE_KEY,
						BaseActivity.REQUEST_CODE_MY_VIDEO);
				// Passes the tapped bean to MyVideoActivity. This screen is then finished, so
				// coming back to it requires a new launch.
				intent.putExtra(BaseActivity.SERIALIZABLE__KEY, videoBean);
                startActivity(intent);
				VideoCascadeActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_left_out);
				VideoCascadeActivity.this.finish();
			}
		});

		
		item_layouts.get(i).addView(item);
		ImageLoaderTaskParam param =new ImageLoaderTaskParam();
		param.setFilename(videoBean.getName());
		param.setItemWidth(itemWidth);
		param.setVideoBean(videoBean);
		param.setItem(item);
		// The task is bound to this item's image view, and the param carries the file name, column
		// width, bean and item view.
		ImageLoaderTask imageLoader = new ImageLoaderTask(image);  
		imageLoader.execute(param);
	}
	
	/**
	 * Starts this screen with the from/to codes and finishes the calling activity, so the caller
	 * does not stay on the back stack.
	 */
	public static void launch(Activity activity, int fromCode, int toCode) {
		Intent intent = new Intent(activity,
				VideoCascadeActivity.class);
		intent.putExtra(BaseActivity.FROM_CODE_KEY, fromCode);
		intent.putExtra(BaseActivity.TO_CODE_KEY, toCode);
		activity.startActivity(intent);
		activity.finish();
	}
	
}
