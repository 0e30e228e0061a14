/*
 * Hosts three tabs in a TabActivity, with BrowserActivity, CameraActivity and VideoCascadeActivity
 * as their content, and switches between them from a RadioGroup. prepareIntent must run before
 * setupIntent, since each tab spec takes its intent as content. The tag constants tie the tabs
 * added in setupIntent to the selection handled in onCheckedChanged.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.telberio.videoplus.ipai.R;

public class HomeActivity extends TabActivity implements OnCheckedChangeListener{
	
	private TabHost mTabHost;
	private RadioGroup mainTab;
	
	private Intent mBrowserIntent;
	private Intent mCameraIntent;
	private Intent mPhotoIntent;
	
	/**
	 * setupIntent gives these tags to the tabs and onCheckedChanged looks them up, so both must
	 * use the same strings.
	 */
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_CAMERA = "tab_tag_camera";
	private static final String TAB_TAG_PHOTO = "tab_tag_photo";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        
        mainTab = (RadioGroup)findViewById(R.id.main_tab);
        mainTab.setOnCheckedChangeListener(this);
        
        prepareIntent();
        setupIntent();
    }
 
    private void prepareIntent() { 
 	   mBrowserIntent = new Intent(this,BrowserActivity.class);
 	   mCameraIntent = new Intent(this,CameraActivity.class);
 	   mPhotoIntent = new Intent(this,VideoCascadeActivity.class);
 	}
     
     /**
      * Gets the TabHost before buildTabSpec needs it, then adds the tabs in the order home,
      * camera, photo. The first tab added is the one shown at start.
      */
     private void setupIntent(){
    	    mTabHost = getTabHost();
    	    mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.menu_hot, 
    	    		R.drawable.btn_hot_up, mBrowserIntent));
   	     mTabHost.addTab(buildTabSpec(TAB_TAG_CAMERA, R.string.menu_camera, 
   	    		 R.drawable.camera_up, mCameraIntent));
   	     mTabHost.addTab(buildTabSpec(TAB_TAG_PHOTO, R.string.menu_photo, 
   			R.drawable.btn_photo_up, mPhotoIntent));
    }
     
    private TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) { 
  	    return mTabHost.newTabSpec(tag)
  	    .setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
  						  .setContent(content); 
  	} 
     
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// radio_hot, radio_camera and radio_photo switch tabs. Any other checked id leaves the
		// current tab as it is.
		if(checkedId == R.id.radio_hot){
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
		} 
		else if(checkedId == R.id.radio_camera){
			mTabHost.setCurrentTabByTag(TAB_TAG_CAMERA);
		}
		else if(checkedId == R.id.radio_photo){
			mTabHost.setCurrentTabByTag(TAB_TAG_PHOTO);
		}
	} 
   
	/**
	 * Finishes the caller after starting, so the tab screen replaces it.
	 */
	public static void launch(Activity mActivity){
		Intent intent = new Intent(mActivity,HomeActivity.class);
		mActivity.startActivity(intent);
		mActivity.finish();
	} 
}
