/*
 * Plays one video full screen in landscape and lets the user pause, resume, seek and share it.
 * onCreate reads the "URL", "name" and "detail" extras that launch writes. It hands the surface,
 * seek bar, URL and loading layout to a Player, then registers this activity as the completion
 * listener on that Player's mediaPlayer. A touch on the control image toggles between play and
 * pause and keeps the icon in step; onCompletion resets the icon when playback ends. A tap
 * anywhere else shows or hides the control layout, and Back asks for confirmation before stopping
 * and finishing.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.media.Player;

/**
 * 播放器Activity
 */
public class PlayerActivity extends BaseActivity implements OnTouchListener, OnCompletionListener
{
    /**
     * Created once in onCreate; every handler below dereferences it and its mediaPlayer, so none
     * of them may run before onCreate has finished.
     */
    private Player                player              = null;                 //播放器主类
    private SurfaceView           surfaceView         = null;
    private LinearLayout          layoutProgress      = null;
    private LinearLayout          loadingLL           = null;
    private TextView              loadTextView        = null;
    private ImageView             ctrlImageView       = null;
    private RelativeLayout        playRelativeLayout  = null;
    private ImageView             shareImageView      = null;
    private SeekBar               progressSeekBar     = null;
    private String                url                 = null;
    /**
     * detail and title come from the "detail" and "name" extras and are used only to build the
     * share text in onTouch.
     */
    private String                detail              = null;
    private String                title               = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /**
         * 横屏
         */
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The hardware volume keys change the music stream rather than the ringer while the video
        // is on screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_player);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
        layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
        loadingLL = (LinearLayout) findViewById(R.id.loadingLL);
        playRelativeLayout = (RelativeLayout) findViewById(R.id.playRelativeLayout);
        // The control layout starts hidden; onTouchEvent then alternates it between GONE and
        // VISIBLE on each tap.
        playRelativeLayout.setVisibility(View.GONE);
        // A translucent white backdrop: the leading 33 is the alpha byte in the #AARRGGBB form.
        layoutProgress.setBackgroundColor(Color.parseColor("#33FFFFFF"));
        loadTextView = (TextView) findViewById(R.id.ProgressBarTextView);
        ctrlImageView = (ImageView) findViewById(R.id.ctrImageView);
        ctrlImageView.setOnTouchListener(this);
        
        shareImageView = (ImageView) findViewById(R.id.shareImageView);
        shareImageView.setOnTouchListener(this);
        
        progressSeekBar = (SeekBar) findViewById(R.id.skbProgress);
        progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekBarChangeEvent());
        

        url = getIntent().getStringExtra("URL");
        detail = getIntent().getStringExtra("detail");
        title = getIntent().getStringExtra("name");
        // Player must be built before the completion listener is set, because the listener is
        // attached to the mediaPlayer field that Player exposes.
        player = new Player(surfaceView, progressSeekBar, url, loadingLL);
        player.mediaPlayer.setOnCompletionListener(this);
    }
    @Override
    protected void onStop()
    {
        // Pauses only if playing when the activity stops being visible; the control icon is left
        // unchanged here.
        if (player.mediaPlayer != null && player.isPlay())
            player.pause();
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Both buttons share this listener; returning true at the end consumes the DOWN event, so
        // the matching UP is delivered and acts as the click.
        if(v== shareImageView){
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                shareImageView.setBackgroundResource(R.drawable.btn_share_play_down);
            }else if(event.getAction()==MotionEvent.ACTION_UP){
                shareImageView.setBackgroundResource(R.drawable.btn_share_play_up);
                //分享
                String content = "精彩微视频：" + title + ":" + detail + "；分享来自@看看微视频。";
                Intent lastIntent = new Intent(Intent.ACTION_SEND);
                lastIntent.setType("text/plain");
                lastIntent.putExtra(android.content.Intent.EXTRA_SUBJECT , "分享");
                lastIntent.putExtra(android.content.Intent.EXTRA_TEXT , content);
                lastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Wraps the send intent in a chooser titled with this activity's title, so the
                // user picks the sharing app each time.
                startActivity(Intent.createChooser(lastIntent, getTitle()));
            }
        }else if (v == ctrlImageView)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                
            } else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // The choice follows the player's state, not the icon, so a tap after playback has
                // ended calls play.
                if (player.isPlay())
                {
                    player.pause();
                    ctrlImageView.setImageResource(R.drawable.btn_main_play_up);
                }
                else
                {
                    player.play();
                    ctrlImageView.setImageResource(R.drawable.btn_pause);
                }
            }
        }
        return true;
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Reaches here only for touches that no child view consumed, so taps on the two buttons do
        // not toggle the layout.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // An INVISIBLE layout matches neither branch and stays as it is; only GONE and VISIBLE
            // alternate.
            if (playRelativeLayout.getVisibility() == View.VISIBLE)
            {
                playRelativeLayout.setVisibility(View.GONE);
            }
            else if (playRelativeLayout.getVisibility() == View.GONE)
            {
                playRelativeLayout.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Only the icon is reset; the next tap on the control reaches play through onTouch.
        ctrlImageView.setImageResource(R.drawable.btn_main_play_up);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // HOME only pauses and then falls through to the super call, leaving the key unconsumed.
        if(keyCode==KeyEvent.KEYCODE_HOME)
        {  
            player.pause();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK)  
        {
            // Back opens a confirmation that cannot be cancelled; returning true below keeps the
            // default Back handling from finishing the activity at once.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您确定退出观看吗?");
            builder.setTitle("提示");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // stop runs only while playing, so a paused video is finished without a stop
                    // call.
                    if (player.isPlay())
                        player.stop();
                    // Returns the activity's own launch intent as the result; when started through
                    // launch, which uses startActivity, no result is delivered to the caller.
                    PlayerActivity.this.setResult(Activity.RESULT_OK,
                                                  PlayerActivity.this.getIntent());
                    PlayerActivity.this.finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The extra keys must match those read in onCreate: the URL under "URL", the title under
     * "name" and the detail under "detail".
     */
    public static void launch(Activity mActivity, String URL,String title,String detail,boolean record)
    {
        Intent intent = new Intent(mActivity, PlayerActivity.class);
        intent.putExtra("URL", URL);
        intent.putExtra("name", title);
        intent.putExtra("detail", detail);
        intent.putExtra("record", record);
        mActivity.startActivity(intent);
    }
    
    
    /**
     * Turns the bar position into a media time, but seeks only when the user lifts the finger, so
     * a drag does not issue a seek for each step.
     */
    class ProgressSeekBarChangeEvent implements OnSeekBarChangeListener
    {
        int progress = 0;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser)
        {
            // Maps the position onto the duration: 25 on a bar with max 100 over a 120000 ms video
            // gives 120000 * 25 / 100 = 30000 ms. This runs for every change, including ones not
            // made by the user, since fromUser is ignored.
            this.progress = player.mediaPlayer.getDuration() * progress
                            / seekBar.getMax();
         
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Uses the last value stored by onProgressChanged; if the bar never moved, progress is
            // still 0 and this seeks to the start.
            player.mediaPlayer.seekTo(progress);
        }
    }
}
