/*
 * Shows web pages in a WebView and sends links that carry an execute marker to the player, the
 * system viewer or a share chooser instead of loading them. onCreate sets up the WebView and a
 * main-thread Handler. Every load request goes through excuteWebViewLoadUrl, which parses the link
 * on a worker thread and posts numbered messages back to that Handler to show or hide the wait
 * dialog and to load the page. WebChromeClient progress drives both the ProgressBar and the dialog
 * text through the same Handler. Menu touches and the back key lead to other screens, and each
 * launch finishes the current activity.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.view.MenuLayout;

import java.net.URLDecoder;
import java.util.HashMap;

public class BrowserActivity extends BaseActivity implements OnTouchListener{
	
	private WebView webView = null;
	private ProgressBar progressBar = null;
	/**
	 * Message 0 shows this dialog and message 1 hides it. It is built in onCreate and dismissed in
	 * onPause.
	 */
	private ProgressDialog pd = null;//定义等待框
	/**
	 * Created on the main thread in onCreate, so messages posted to it from worker threads run on
	 * the UI thread, where all WebView and dialog calls are made.
	 */
	private Handler handler = null;	
	/**
	 * Start URL from the launching intent's "url" extra. When it is null, excuteWebViewLoadUrl
	 * loads nothing.
	 */
	private String url = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {   	 
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_browser);
    	
    	//检查网络是否连接
    	if(!VideoPlusApplication.checkNetWorkStatus(BrowserActivity.this)){
    		showToast(getResources().getString(R.string.network_error));
    		NetWorkErrorActivity.launch(BrowserActivity.this,
    				BaseActivity.REQUEST_CODE_DEFAULT,BaseActivity.REQUEST_CODE_NETWORK_ERROR);
    	}
    	
    	//获取传递前一个页面的Code值
    	FROM_CODE = getIntent().getIntExtra(BaseActivity.FROM_CODE_KEY,BaseActivity.REQUEST_CODE_DEFAULT);
    	url = getIntent().getStringExtra("url");
    	
    	menuLayout = (MenuLayout)findViewById(R.id.menuLayout);
    	// Menu touches are handled by onTouch below, which switches on the touched view's id.
    	menuLayout.setOnTouchListener(this);
    	menuLayout.setFocus(R.id.homeLL);
    	
    	progressBar = (ProgressBar)findViewById(R.id.WebketProgressBar);   	
    	webView = (WebView) findViewById(R.id.WebView01);
 
    	WebSettings webSettings = webView.getSettings();
    	webSettings.setJavaScriptEnabled(true);//设置 webView 可以执行 js 代码
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置使 JavaScript 能够打开新窗口
    	webSettings.setAllowFileAccess(true); 
        //启用webView内容的缩放     
        webSettings.setBuiltInZoomControls(true);     
        webSettings.setUseWideViewPort(true); 
        webSettings.setAppCacheEnabled(true); //保存访问过的web页面到本地缓存文件夹
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 最大缓存尺寸：
        webSettings.setAppCacheMaxSize(8*1024*1024);//8M
        
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The text holds the bar's percentage as read at this moment, and message 2 rewrites it as
        // loading progresses.
        pd.setMessage("载入中,请稍候..."+progressBar.getProgress()+"%");
        // Message codes: 0 shows the wait dialog, 1 hides it, 2 refreshes its percentage text, and
        // 100 loads msg.obj into the WebView. Worker threads and WebView callbacks only post these
        // codes, so every view change happens here.
        handler = new Handler(){
    		public void handleMessage(Message msg) {
    			//如果当前线程没有被中断做如下事情
    			if (!Thread.currentThread().isInterrupted()) {
    				switch (msg.what) {
    				/*
    				 * 以下代码用于Webview网页展示时，显示进度条或ProgressDialog
    				 */
    				case 0:
    					//显示等待提示框
    					if(pd != null) pd.show();
    					break;
    					
    				case 1:
    					//隐藏等待提示框
    					if(pd != null) pd.hide();
    					break;
    					
    				case 2:
    					if(pd != null) pd.setMessage("载入中,请稍候..."+progressBar.getProgress()+"%");
    					break;
    					
    				case 100:
    					//若该网址没有被解析跳转到其它页面则该界面显示网页
						String url = (String)msg.obj;
						webView.loadUrl(url); 
    					break;
    				default: 
    					break; 
    				}
    			}
    			super.handleMessage(msg);
    		}
    	};
    	
    	// Downloads are not fetched. The URL goes straight to parserUrl on the UI thread, and when
    	// no execute marker matches, its false result is ignored and nothing happens.
    	webView.setDownloadListener(new DownloadListener() {     
            @Override     
            public void onDownloadStart(String url, String userAgent,   
                                        String contentDisposition, String mimetype,   
                                        long contentLength) { 
            	parserUrl(url);            
            }   
        });     
    	
    	// Returning true keeps the WebView from navigating by itself, so every in-page link takes
    	// the same worker-thread path and the same execute checks as the start URL.
    	webView.setWebViewClient(new WebViewClient() {
    		@Override
    		//拦截网页内的跳转，交给excuteWebViewLoadUrl处理
    		public boolean shouldOverrideUrlLoading(WebView view, String url) { 
    			excuteWebViewLoadUrl(url);
    			return true;
    		}
        });
    	
    	webView.setWebChromeClient(new WebChromeClient(){
    		@Override
    		public void onProgressChanged(WebView view, int newProgress) {
    			progressBar.setProgress(newProgress);
    			// At 95% or more the page counts as loaded, so the dialog is hidden and the bar is
    			// reset and hidden. Below that, the bar shows and message 2 copies its value into
    			// the dialog text.
    			if(newProgress>=95){
    				handler.sendEmptyMessage(1);
    				progressBar.setProgress(0);
    				progressBar.setVisibility(View.GONE);
    			}else{
    				progressBar.setVisibility(View.VISIBLE);
    				handler.sendEmptyMessage(2);
    			}
    			super.onProgressChanged(view, newProgress);
    		};
    	});
    	
        excuteWebViewLoadUrl(url);
     }
    
    //解析网址，跳转到播放、分享等界面或交给系统打开 
    private boolean parserUrl(String url){
    	try {
    		String videoUrl = null;
    		int index = url.indexOf("?");
    		HashMap<String, String> pm = new HashMap<String, String>();
    		// A '?' at position 0 or as the last character leaves videoUrl null and the map empty,
    		// so name and detail below are null.
    		if(index>0 && index < url.length()-1){
    			videoUrl = url.substring(0, index);
    			String attrib = url.substring(index+1);
    			String[] parameter = attrib.split("&");
    			for(String p : parameter){
    				// A pair without '=' or with an empty value is kept as "". For "a=b=c"
    				// only "b" is kept. A repeated key keeps its last value.
    				String[] v = p.split("=");
    				pm.put(v[0], v.length > 1 ? v[1] : "");
    			}
    		}
    		
    		//用于处理当用户点击热点视频执行播放时,跳转到播放界面
    		if( url.indexOf("execute=1") != -1 || url.indexOf("execute=2") != -1){
    			String name = pm.get("name");
    			String detail = pm.get("detail");
    			if(name != null && name.length()>0){
    				name = URLDecoder.decode(name, "utf-8");//文件名解码
    			}
    			if(detail != null && detail.length()>0){
    				detail = URLDecoder.decode(detail);
    			}
				PlayerActivity.launch(BrowserActivity.this, videoUrl, name, detail, true);	
				return true;
    		}
    		
    		//用于处理execute=3的链接，交给系统打开
    		else if(url.indexOf("execute=3") != -1){
				// The full URL, query included, goes to ACTION_VIEW. If no app handles it,
				// startActivity throws, the exception is caught, and false is returned.
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(it);				
				return true;
    		}
    		
    		//用于处理当点击分享视频链接执行分享
    		else if(url.indexOf("execute=4") != -1){
    			String name = pm.get("name");
    			String detail = pm.get("detail");
    			if(name != null && name.length()>0){
    				name = URLDecoder.decode(name);//文件名解码
    			}
    			if(detail != null && detail.length()>0){
    				detail = URLDecoder.decode(detail);
    			}
    	    	String content = "精彩微视频：" + name + ":" + detail + "；分享来自@看看微视频。";
    	    	Intent intent = new Intent(Intent.ACTION_SEND);
    	    	intent.setType("text/plain");
    	    	intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
    	    	intent.putExtra(Intent.EXTRA_TEXT, content);
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    	startActivity(Intent.createChooser(intent, getTitle()));
    	    	return true;
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    	return false;
    }

    /** 
     * 执行WebView加载网址 
     */ 
    public void excuteWebViewLoadUrl(final String url){
    	if(url != null){
    		new Thread() {
    			public void run() {
    				handler.sendEmptyMessage(0);
    				Message msg = new Message();
    				msg.what = 100;
    				if(!parserUrl(url)){
    					msg.obj = url;
    				}
    				handler.sendMessage(msg);
    			};
    		}.start();
    	}
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if((keyCode == KeyEvent.KEYCODE_BACK)) { 
        	if( FROM_CODE == BaseActivity.REQUEST_CODE_SETTING){
        		setResult(Activity.RESULT_OK, getIntent());
        		this.finish();      		
        	}
        	else if ( webView.canGoBack() ) {//表示按返回键 时的操作
        		webView.goBack();//后退    
        		return true;
        	}
        	else{
        		VideoPlusApplication.exitApplication(BrowserActivity.this);
        		return false;
        	}
        } 
        return true; 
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
				VideoCascadeActivity.launch(BrowserActivity.this, 
						BaseActivity.REQUEST_CODE_DEFAULT, BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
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
				CameraActivity.launch(BrowserActivity.this, BaseActivity.REQUEST_CODE_DEFAULT, BaseActivity.REQUEST_CODE_CAMERA);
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
				// Home reopens this activity with the index URL, and launch finishes the current
				// instance, so the page starts over instead of stacking.
				BrowserActivity.launch(BrowserActivity.this,VideoPlusApplication.getUrlIndex(BrowserActivity.this),
						BaseActivity.REQUEST_CODE_DEFAULT,BaseActivity.REQUEST_CODE_DEFAULT);
			}
			flag = true;
			break;
		}
		return flag;
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    	pd.dismiss();
    }
	
	/**
	 * 启动BrowserActivity，webview浏览
	 * @param mActivity
	 * @param url
	 * @param fromCode
	 * @param toCode
	 */
	public static void launch(Activity mActivity,String url,int fromCode,int toCode){
		Intent intent = new Intent(mActivity,BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra(BaseActivity.FROM_CODE_KEY, fromCode);
		intent.putExtra(BaseActivity.TO_CODE_KEY, toCode);
		mActivity.startActivity(intent);
		mActivity.finish();
	}
}
