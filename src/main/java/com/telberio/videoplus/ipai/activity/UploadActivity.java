/*
 * Collects a title and description for a VideoBean and starts its upload. onCreate reads the bean
 * from the launch intent and prefills both fields. Tapping the underlined label validates them
 * with checkUploadInfo and checks the network and the login. It then starts UploadService with the
 * user, the texts and the video, and moves on to MyVideoActivity. Back returns to MyVideoActivity
 * with the same video.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.api.Preferences;
import com.telberio.videoplus.ipai.api.json.JsonAPI;
import com.telberio.videoplus.ipai.bean.VideoBean;
import com.telberio.videoplus.ipai.service.UploadService;
import com.telberio.videoplus.ipai.utils.StringUtil;

import java.io.Serializable;

/**
 * upload Activity
 */
public class UploadActivity extends BaseActivity implements OnTouchListener
{
    private EditText 		  uplaodTitleEditText = null;
    private EditText    	  uplaodDescEditText = null;
    private TextView    	  uplaodTextView = null;
    private VideoBean 		  video  = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upload);
        // Callers must put a VideoBean under SERIALIZABLE__KEY, as launch does, because the lines
        // below read it without a null check.
        video = (VideoBean)getIntent().getSerializableExtra(BaseActivity.SERIALIZABLE__KEY);
        
        JsonAPI jsonAPI = new JsonAPI();
        
        uplaodTitleEditText = (EditText)findViewById(R.id.uplaodTitleEditText);
        // The default title joins the nickname and the video id with an underscore; nickname "Ann"
        // and id 7 give "Ann_7". checkUploadInfo still caps the title at 28 characters.
        uplaodTitleEditText.setText(jsonAPI.getNickName()+"_"+video.getId());
        
        uplaodDescEditText = (EditText)findViewById(R.id.uplaodDescEditText);
        uplaodDescEditText.setText(video.getDesc());
        
        uplaodTextView = (TextView)findViewById(R.id.uploadTextView);
        SpannableString msp=new SpannableString("开始上传");  
        
        // The span from 0 to 4 covers all four characters of the label, so the whole text is
        // underlined.
        msp.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        uplaodTextView.setText(msp);  
        uplaodTextView.setOnTouchListener(this);
    }
    
    /**
     * Finishes mActivity after starting this screen; Back here builds its own MyVideoActivity
     * intent rather than relying on the back stack.
     */
    public static void launch(Activity mActivity,int fromCode,int toCode, Serializable obj)
    {
    	Intent intent = new Intent(mActivity, UploadActivity.class);
        intent.putExtra(BaseActivity.FROM_CODE_KEY, fromCode);
        intent.putExtra(BaseActivity.TO_CODE_KEY, toCode);
        intent.putExtra(BaseActivity.SERIALIZABLE__KEY,obj);
        mActivity.startActivity(intent);
        mActivity.finish();
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		String title = "";
        String desc = "";
		if(v == uplaodTextView)
		{
			// Only ACTION_UP acts; DOWN still returns true, so that the UP is delivered.
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				title = uplaodTitleEditText.getText().toString();
			    desc = uplaodDescEditText.getText().toString();
			    if(checkUploadInfo(title,desc))
			    {	
			    	if (!VideoPlusApplication.checkNetWorkStatus(this)) 
					{
						showToast(getResources().getString(R.string.network_error_two));
					}
					else
					{
						// The uid comes from Preferences and the author from JsonAPI.getNickName;
						// the service receives everything as intent extras, with the VideoBean
						// under EXTRA_UPLOAD_ENTRY.
						if(VideoPlusApplication.isLogin(this))
						{
							String uid = Preferences.getLocalUid(this);
							JsonAPI jsonApi = new JsonAPI();
							String author = jsonApi.getNickName();
							
							Intent intent = new Intent(this,UploadService.class);
							intent.putExtra("EXTRA_UPLOAD_UID_KEY", uid);
							intent.putExtra("EXTRA_UPLOAD_AUTHOR_KEY", author);
							intent.putExtra("EXTRA_UPLOAD_TITLE_KEY", title);
							intent.putExtra("EXTRA_UPLOAD_DESC_KEY", desc);
							intent.putExtra("EXTRA_UPLOAD_ENTRY", video);
							
							this.startService(intent);
							MyVideoActivity.launch(UploadActivity.this,BaseActivity.REQUEST_CODE_UPLOAD,BaseActivity.REQUEST_CODE_MY_VIDEO,video);
						}
						else
						{
							super.showToast(getResources().getString(R.string.hint_no_login));
							// Without a login, the video is passed on to AccountActivity with
							// upload as the from code.
							AccountActivity.launch(this,BaseActivity.REQUEST_CODE_UPLOAD, BaseActivity.REQUEST_CODE_ACCOUNT,video);
						}
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back carries the same video under SERIALIZABLE__KEY, then slides out and finishes;
			// super.onKeyDown is still called afterwards.
			Intent intent = new Intent(this, MyVideoActivity.class);
			intent.putExtra(BaseActivity.FROM_CODE_KEY, BaseActivity.REQUEST_CODE_UPLOAD);
			intent.putExtra(BaseActivity.TO_CODE_KEY, BaseActivity.REQUEST_CODE_MY_VIDEO);
			intent.putExtra(BaseActivity.SERIALIZABLE__KEY,video);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	        finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Checks run in a fixed order, and only the first failure shows a toast. Lengths use
	 * String.length, which counts UTF-16 units, so a 28-character Chinese title passes while a
	 * 29-character one is rejected; the description allows up to 60.
	 */
	private boolean checkUploadInfo(String title,String desc)
	{
		boolean result = false;
		if(StringUtil.isEmpty(title))
        {
        	showToast("请输入标题!");  
        }
        else if(title.length()>28)
        {
        	showToast("标题仅支持28个字符!"); 
        }
        else if(StringUtil.isEmpty(desc))
        {
        	showToast("请输入描述!");   
        }
        else if(desc.length()>60)
        {
        	showToast("描述仅支持60个字符!");   
        }
        else
        {
        	result = true;
        }
		
		return result;
	}
}
