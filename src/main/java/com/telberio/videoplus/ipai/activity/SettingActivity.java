/*
 * Shows the settings menu, where the user can log in or out, open their home page, send feedback
 * by mail, open SinaWebViewActivity on Constants.KANKAN_SINA_WEIBO, or go back to the cascade
 * screen. Every row reports to one onTouch, which sets a pressed background on DOWN and acts on
 * UP. The login row's label and icon follow VideoPlusApplication.isLogin: they are set in
 * onCreate, refreshed in onStart, and changed by doLogout once the account is cleared. Back,
 * whether from the key or the back image, opens VideoCascadeActivity.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.api.Preferences;
import com.telberio.videoplus.ipai.utils.Constants;

/**
 * 设置Activity
 */
public class SettingActivity extends BaseActivity implements
        OnTouchListener
{
    /**
     * Each row and image is registered with this activity as touch listener in onCreate, and
     * onTouch tells them apart by reference.
     */
    private LinearLayout  loginOrOutLL   = null;
    private LinearLayout  myHomeLL       = null;
    private LinearLayout  sendMailLL     = null;
    private LinearLayout  attentionLL    = null;
    private TextView      loginOrOutTV   = null;
    private ImageView     loginOrOutIV   = null;
    private ImageView     backIV         = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        
        loginOrOutLL = (LinearLayout)findViewById(R.id.loginOrOutLL);
        loginOrOutLL.setOnTouchListener(this);
        
        myHomeLL = (LinearLayout)findViewById(R.id.myHomeLL);
        myHomeLL.setOnTouchListener(this);
        
        sendMailLL = (LinearLayout)findViewById(R.id.sendMailLL);
        sendMailLL.setOnTouchListener(this);
        
        attentionLL = (LinearLayout)findViewById(R.id.attentionLL);
        attentionLL.setOnTouchListener(this);

        loginOrOutTV = (TextView)findViewById(R.id.loginOrOutTV);
        loginOrOutIV = (ImageView)findViewById(R.id.loginOrOutIV);

        backIV = (ImageView)findViewById(R.id.backIV);
        backIV.setOnTouchListener(this);
        
        // Sets the login row for the state at creation; onStart runs right after and repeats the
        // same check.
        if(VideoPlusApplication.isLogin(this))
        {
            loginOrOutTV.setText(R.string.logout);
            loginOrOutIV.setBackgroundResource(R.drawable.setting_logout);
        }
        else
        {
            loginOrOutTV.setText(R.string.login_two);
            loginOrOutIV.setBackgroundResource(R.drawable.setting_login);
        }
    }

    @Override
    protected void onStart()
    {
        // Repeated on every start, including returns from other screens, so a login done elsewhere
        // shows here without recreating the activity.
        if(VideoPlusApplication.isLogin(this))
        {
            loginOrOutTV.setText(R.string.logout);
            loginOrOutIV.setBackgroundResource(R.drawable.setting_logout);
        }
        else
        {
            loginOrOutTV.setText(R.string.login_two);
            loginOrOutIV.setBackgroundResource(R.drawable.setting_login);
        }
        super.onStart();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true at the end consumes DOWN, so the UP for the same row arrives and restores
        // the up background before acting.
        if(v == loginOrOutLL)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                loginOrOutLL.setBackgroundResource(R.drawable.bg_blank_down);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                loginOrOutLL.setBackgroundResource(R.drawable.bg_blank_up);
                // The action is chosen at release time: a logged-in user gets the logout
                // confirmation, others go to AccountActivity with settings as the from code and a
                // null object.
                if(VideoPlusApplication.isLogin(this))
                {
                    doLogout();
                }
                else
                {
                    AccountActivity.launch(this, BaseActivity.REQUEST_CODE_SETTING, BaseActivity.REQUEST_CODE_ACCOUNT, null);
                }
            }
        }
        else if(v == myHomeLL)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                myHomeLL.setBackgroundResource(R.drawable.bg_blank_down);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                myHomeLL.setBackgroundResource(R.drawable.bg_blank_up);
                // The home page needs a login; its URL comes from VideoPlusApplication.getUrlList,
                // and the from and to codes mark settings as the origin.
                if(VideoPlusApplication.isLogin(this))
                {
                    Intent intent = new Intent();
                    intent.setClass(this, BrowserActivity.class);
                    intent.putExtra("url",VideoPlusApplication.getUrlList(this));
                    intent.putExtra(BaseActivity.FROM_CODE_KEY, BaseActivity.REQUEST_CODE_SETTING);
                    intent.putExtra(BaseActivity.TO_CODE_KEY, BaseActivity.REQUEST_CODE_DEFAULT);
                    startActivity(intent);
                }
                else
                {
                    super.showToast(getResources().getString(R.string.hint_no_login));
                }
            }
        }
        else if(v == sendMailLL)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                sendMailLL.setBackgroundResource(R.drawable.bg_blank_down);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                sendMailLL.setBackgroundResource(R.drawable.bg_blank_up);
                // The type message/rfc822 limits the chooser to apps that handle mail messages;
                // the body is a template the user edits before sending.
                Intent data=new Intent(Intent.ACTION_SEND);  
                data.setType("message/rfc822");  
                data.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});  
                data.putExtra(Intent.EXTRA_SUBJECT, "看看爱拍用户反馈");
                data.putExtra(Intent.EXTRA_TEXT, "反馈将会通过email发送给我们,您可以自由编辑这封email,然后点击发送！\t\n您的反馈意见:\t\n");
                startActivity(Intent.createChooser(data, "反馈"));
            }
        }
        else if(v == attentionLL)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                attentionLL.setBackgroundResource(R.drawable.bg_blank_down);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                attentionLL.setBackgroundResource(R.drawable.bg_blank_up);
                Intent intent = new Intent();
                intent.setClass(this, SinaWebViewActivity.class);
                intent.putExtra("url",Constants.KANKAN_SINA_WEIBO);
                // A negative request code makes startActivityForResult behave like startActivity,
                // so no result comes back here.
                startActivityForResult(intent, -1);
            }
        }
        else if(v == backIV)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                backIV.setBackgroundResource(R.drawable.btn_back_dwon);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                backIV.setBackgroundResource(R.drawable.btn_back_up);
                // Same target as the Back key below, with settings as the from code.
                VideoCascadeActivity.launch(this, BaseActivity.REQUEST_CODE_SETTING, BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
            }
        }
        
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Launches the cascade screen and still calls super afterwards, so the default Back
        // handling runs as well.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            VideoCascadeActivity.launch(this, BaseActivity.REQUEST_CODE_SETTING, BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Asks before logging out. Only the "是" button changes anything: it clears the stored account
     * through Preferences.cleanAccount and switches the row to the login label and icon at once,
     * without waiting for onStart.
     */
    private void doLogout()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定退出账户?");
        builder.setCancelable(false);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                Preferences.cleanAccount(SettingActivity.this);
                loginOrOutTV.setText(R.string.login_two);
                loginOrOutIV.setBackgroundResource(R.drawable.setting_login);
                showToast("已成功退出!");
            }
        });
        // The handler is empty because AlertDialog dismisses itself when one of its buttons is
        // pressed.
        builder.setNegativeButton("否", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Passes the from and to codes under BaseActivity's keys and finishes mActivity, so the caller
     * is removed once settings open.
     */
    public static void launch(Activity mActivity,int fromCode,int toCode)
    {
        Intent intent = new Intent(mActivity, SettingActivity.class);
        intent.putExtra(BaseActivity.FROM_CODE_KEY, fromCode);
        intent.putExtra(BaseActivity.TO_CODE_KEY, toCode);
        mActivity.startActivity(intent);
        mActivity.finish();
    }
}
