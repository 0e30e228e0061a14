/*
 * Shows the network error layout with the shared bottom menu as the way out. Touches on the menu
 * go to onTouch, which on release opens the video cascade, the camera, or the browser at the index
 * URL, passing REQUEST_CODE_NETWORK_ERROR as the from-code. The back key exits the application
 * through VideoPlusApplication instead of returning to an earlier screen. launch opens this page
 * and finishes its caller.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.view.MenuLayout;

/**
 * 描述: 无网络提示页Activity
 */
public class NetWorkErrorActivity extends BaseActivity implements View.OnTouchListener{
    private int fromCode = BaseActivity.REQUEST_CODE_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.activity_network_error);

        menuLayout = (MenuLayout) findViewById(R.id.menuLayout);
        menuLayout.setOnTouchListener(this);//TouchListener

        fromCode = this.getIntent().getIntExtra(BaseActivity.FROM_CODE_KEY,BaseActivity.REQUEST_CODE_DEFAULT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls exitApplication and then still passes the key on to super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            VideoPlusApplication.exitApplication(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The menu items show a pressed background on ACTION_DOWN and restore it and navigate on
        // ACTION_UP. Views with any other id return false, so their events are not consumed.
        switch(v.getId()){
            case R.id.photoLL:// 单个视频页面
                LinearLayout photoLL = (LinearLayout) this.findViewById(R.id.photoLL);
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    photoLL.setBackgroundResource(R.drawable.bg_btn_down);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    photoLL.setBackgroundResource(R.drawable.bg_btn);
                    // The cascade and camera launches take this activity as the caller; their own
                    // launch methods decide whether this page is finished.
                    VideoCascadeActivity.launch(NetWorkErrorActivity.this, BaseActivity.REQUEST_CODE_NETWORK_ERROR, BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
                }
                break;
            case R.id.cameraLL:// 拍摄视频
                ImageView cameraImageView = (ImageView) this.findViewById(R.id.cameraImageView);
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    cameraImageView.setBackgroundResource(R.drawable.camera_down);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    cameraImageView.setBackgroundResource(R.drawable.camera_up);
                    CameraActivity.launch(NetWorkErrorActivity.this,BaseActivity.REQUEST_CODE_NETWORK_ERROR,BaseActivity.REQUEST_CODE_CAMERA);
                }
                break;
            case R.id.homeLL:
                LinearLayout homeLL = (LinearLayout) this.findViewById(R.id.homeLL);
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    homeLL.setBackgroundResource(R.drawable.bg_btn_down);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    homeLL.setBackgroundResource(R.drawable.bg_btn);
                    BrowserActivity.launch(NetWorkErrorActivity.this, VideoPlusApplication.getUrlIndex(this),BaseActivity.REQUEST_CODE_NETWORK_ERROR,BaseActivity.REQUEST_CODE_DEFAULT);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 无网络错误页
     * @param mActivity
     */
    public static void launch(Activity mActivity, int fromCode, int toCode) {
        // The from and to codes travel as extras, and the caller is finished, so pressing back on
        // this page does not return to it.
        Intent intent = new Intent(mActivity, NetWorkErrorActivity.class);
        intent.putExtra(BaseActivity.FROM_CODE_KEY, fromCode);
        intent.putExtra(BaseActivity.TO_CODE_KEY, toCode);
        mActivity.startActivity(intent);//启动无网络提示Activity
        mActivity.finish();
    }
}
