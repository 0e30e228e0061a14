/*
 * Shows one saved video that arrives as a serialized VideoBean extra. The screen has its preview
 * image, size, shooting date, description and upload status, and lets the user play, share, upload
 * or delete the video or edit its description. Upload broadcasts with action
 * "android.intent.action.UPLOAD_RECEIVER" reach MyReceiver. MyReceiver turns each one into a
 * Message for handler, which updates the status text and sets isUpload; that flag blocks share,
 * upload and delete while an upload runs. Every touch goes to onTouch, which branches on the view
 * id. The menu, back key, upload and delete paths each start another activity and finish this one.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.api.json.JsonAPI;
import com.telberio.videoplus.ipai.bean.VideoBean;
import com.telberio.videoplus.ipai.media.MyVideoView;
import com.telberio.videoplus.ipai.utils.DateUtils;
import com.telberio.videoplus.ipai.utils.ImageUtils;
import com.telberio.videoplus.ipai.utils.StringUtil;
import com.telberio.videoplus.ipai.view.MenuLayout;

import java.io.File;
import java.io.Serializable;

/**
 * 描述: 展示我的视频
 */
public class MyVideoActivity extends BaseActivity implements View.OnTouchListener, MediaPlayer.OnCompletionListener {
    private ImageView myPlayImageView;//播放按钮
    private LinearLayout shareLayout, uploadLayout, deleteLayout;//分享、上传、删除按钮
    private Display display;//屏幕对象
    private TextView descTextView, uploadTextView, sizeTextView, dateTextView;//简介，上传状态
    private MyVideoView videoView;//视频播放对象
    private ImageView myPreviewImageView;//视频预览图片
    /**
     * Read once in onCreate and used by every action afterwards; the description dialog changes it
     * in place, and delete and upload pass it on.
     */
    private VideoBean video;//视频对象

    /**
     * Created in onCreate but registered only in onStart and onResume, and unregistered in
     * onPause.
     */
    private MyReceiver receiver = null;//上传广播接收者
    /**
     * Starts false, so share, upload and delete work until the first progress broadcast sets it.
     */
    boolean isUpload = false;//是否上传，TRUE-正在上传

    //上传广播接收类
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Taking the message from handler means handleMessage, not this receiver, changes the
            // views.
            Message msg = handler.obtainMessage();// 创建消息
            Bundle mBundle = new Bundle();

            // 1 means a final result and 2 means progress. A missing MSG_WHAT counts as progress
            // with PROGRESS defaulting to 0, which shows "0%". Any other value is forwarded with
            // an empty bundle and the handler's default case ignores it.
            int msg_what = intent.getIntExtra("MSG_WHAT", 2);
            if (msg_what == 1) {
                // A missing status defaults to 2, which the handler shows as a failed upload.
                int status = intent.getIntExtra("EXTRA_UPLOAD_KEY", 2);
                mBundle.putInt("EXTRA_UPLOAD_KEY", status);
            } else if (msg_what == 2) {
                int progress = intent.getIntExtra("PROGRESS", 0);
                mBundle.putInt("PROGRESS", progress);
            }
            // The handler's switch reads what, so it must carry the same code as MSG_WHAT.
            msg.what = msg_what;
            msg.setData(mBundle);
            handler.sendMessage(msg);// 向Handler发送消息
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because the window feature cannot be requested
        // once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.activity_my_video);

        // menuLayout is an inherited field. Its touches, like those of every other view below, go
        // to onTouch.
        menuLayout = (MenuLayout) findViewById(R.id.menuLayout);
        menuLayout.setOnTouchListener(this);//TouchListener
        menuLayout.setFocus(R.id.photoLL);

        display = this.getWindowManager().getDefaultDisplay();//获取屏幕对象
        // The preview bounds are four fifths of the screen width and half its height; for example,
        // a 1080x1920 display gives 864x960. Multiplying before dividing keeps integer precision:
        // for a width of 1078, 1078*4/5 is 862, while 1078/5*4 would be 860.
        int mWidth = display.getWidth() * 4 / 5;
        int mHeight = display.getHeight() / 2;

        // The lines below call video's methods straight away, so this screen needs the bean under
        // SERIALIZABLE__KEY, as launch puts it there.
        video = (VideoBean) this.getIntent().getSerializableExtra(BaseActivity.SERIALIZABLE__KEY);//获取序列化参数

        shareLayout = (LinearLayout) this.findViewById(R.id.myShareLL);//分享按钮
        uploadLayout = (LinearLayout) this.findViewById(R.id.myUploadLL);//上传按钮
        deleteLayout = (LinearLayout) this.findViewById(R.id.deleteLL);//删除按钮

        shareLayout.setOnTouchListener(this);//触摸监听
        deleteLayout.setOnTouchListener(this);//触摸监听
        uploadLayout.setOnTouchListener(this);//触摸监听

        myPreviewImageView = (ImageView) findViewById(R.id.myPreviewImageView);//视频预览
        uploadTextView = (TextView) findViewById(R.id.myUplaodTextView);//上传状态
        descTextView = (TextView) findViewById(R.id.myDescTextView);//简介
        sizeTextView = (TextView) findViewById(R.id.sizeTextView);//视频大小
        dateTextView = (TextView) findViewById(R.id.dateTextView);//日期

        sizeTextView.setText("视频大小:" + video.getSize());//显示视频大小
        dateTextView.setText("拍摄于:" + DateUtils.dateToStr(video.getCreateDate()));//显示拍摄日期
        descTextView.setText(video.getDesc());//显示视频简介
        descTextView.setOnTouchListener(this);//视频简介触摸监听

        myPlayImageView = (ImageView) this.findViewById(R.id.myPlayImageView);
        myPlayImageView.setOnTouchListener(this);

        // Only the OK status changes the label; any other status keeps the text from the layout
        // until an upload broadcast arrives.
        if (video.getUploadStatus() == VideoBean.UPLOAD_STATUS_OK) {
            uploadTextView.setText("已经上传");//显示视频状态
        }
        videoView = (MyVideoView) this.findViewById(R.id.myVideoView);
        // The same path is used by the play button, which opens an external player, and by
        // sharing.
        videoView.setVideoPath(video.getVideoPath());
        videoView.requestFocus();
        videoView.setOnCompletionListener(this);
        videoView.setOnTouchListener(this);

        // 压缩图片
        Bitmap bitmap = ImageUtils.getLocalBitmap(video.getImageUrl(), mWidth, mHeight);
        BitmapDrawable previewDrawable = new BitmapDrawable(bitmap);
        myPreviewImageView.setImageDrawable(previewDrawable);

        receiver = new MyReceiver();
    }

    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter();
        // This action string must match the one the upload broadcasts are sent with, or nothing
        // reaches MyReceiver.
        filter.addAction("android.intent.action.UPLOAD_RECEIVER");
        this.registerReceiver(receiver, filter);
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.UPLOAD_RECEIVER");
        this.registerReceiver(receiver, filter);
        super.onResume();
    }

    /**
     * 消息处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle mBundle = msg.getData();
            switch (msg.what) {
                // Any status ends the upload and clears isUpload, so share, upload and delete work
                // again; only status 1 is a success.
                case 1:// 上传结果
                    int status = mBundle.getInt("EXTRA_UPLOAD_KEY");
                    if (status == 1) {
                        uploadTextView.setText("上传成功");//显示视频状态
                        showToast("已上传至看看新闻网!");
                    } else {
                        uploadTextView.setText("上传失败");
                    }
                    isUpload = false;
                    break;
                // Each progress message sets isUpload true again and shows the number with a
                // percent sign; for example, progress 42 shows "42%".
                case 2:// 上传进度
                    int progress = mBundle.getInt("PROGRESS");
                    isUpload = true;
                    uploadTextView.setText(progress + "%");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When playback ends, the preview image and play button come back over the video view.
        myPreviewImageView.setVisibility(View.VISIBLE);
        myPlayImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // All cases fall through to return true and consume the event. The exceptions are share
        // during an upload, and upload when the video is already uploaded or uploading; those
        // return false.
        switch (v.getId()) {
            // Menu items follow a pattern: ACTION_DOWN shows the pressed background, and ACTION_UP
            // restores it and navigates.
            case R.id.photoLL:// 单个视频页面
                LinearLayout photoLL = (LinearLayout) this.findViewById(R.id.photoLL);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    photoLL.setBackgroundResource(R.drawable.bg_btn_down);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    photoLL.setBackgroundResource(R.drawable.bg_btn);
                    Intent intent = new Intent(MyVideoActivity.this, VideoCascadeActivity.class);
                    intent.putExtra(BaseActivity.FROM_CODE_KEY, BaseActivity.REQUEST_CODE_MY_VIDEO);
                    intent.putExtra(BaseActivity.TO_CODE_KEY, BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
                    startActivity(intent);
                    MyVideoActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    // Finishing after the slide transition leaves the cascade screen in place of
                    // this one rather than on top of it.
                    MyVideoActivity.this.finish();
                }
                break;
            case R.id.cameraLL:// 拍摄视频
                ImageView cameraImageView = (ImageView) this.findViewById(R.id.cameraImageView);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cameraImageView.setBackgroundResource(R.drawable.camera_down);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    cameraImageView.setBackgroundResource(R.drawable.camera_up);
                    CameraActivity.launch(this, BaseActivity.REQUEST_CODE_DEFAULT, BaseActivity.REQUEST_CODE_CAMERA);
                }
                break;
            case R.id.homeLL:
                LinearLayout homeLL = (LinearLayout) this.findViewById(R.id.homeLL);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    homeLL.setBackgroundResource(R.drawable.bg_btn_down);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    homeLL.setBackgroundResource(R.drawable.bg_btn);
                    BrowserActivity.launch(this, VideoPlusApplication.getUrlIndex(this), BaseActivity.REQUEST_CODE_DEFAULT, BaseActivity.REQUEST_CODE_DEFAULT);
                }
                break;
            // This branch does not check the action, so any touch on a playing video pauses it and
            // shows the play button.
            case R.id.myVideoView:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    myPlayImageView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.myPlayImageView:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The play button hands the file to an outside viewer through ACTION_VIEW with
                    // an mp4 type, rather than playing it in videoView.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(video.getVideoPath()), "video/mp4");
                    this.startActivity(intent);
                }
                break;
            case R.id.myShareLL:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isUpload) {
                        showToast(this.getResources().getString(R.string.hint_no_share));
                        return false;
                    } else {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("*/*");

                        // 判断视频文件是否存在
                        File videoFile = new File(video.getVideoPath());
                        if (videoFile.exists()) {
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, video.getDesc());
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                            this.startActivity(Intent.createChooser(shareIntent, "分享"));
                        } else {
                            showToast("视频不存在!");
                        }
                    }
                }
                break;
            case R.id.myUploadLL:// 上传视频页面
                // This check comes before the action test, so once the video is uploaded or an
                // upload is in progress, every touch on this button returns false and nothing is
                // launched.
                if(video.getUploadStatus() == VideoBean.UPLOAD_STATUS_OK || isUpload){
                    return false;
                }else{
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent intent = new Intent(MyVideoActivity.this, UploadActivity.class);
                        intent.putExtra(BaseActivity.FROM_CODE_KEY, BaseActivity.REQUEST_CODE_MY_VIDEO);
                        intent.putExtra(BaseActivity.TO_CODE_KEY, BaseActivity.REQUEST_CODE_UPLOAD);
                        // The same bean goes on to UploadActivity under the key this activity
                        // itself reads in onCreate.
                        intent.putExtra(BaseActivity.SERIALIZABLE__KEY,video);
                        this.startActivity(intent);//启动上传Activity
                        MyVideoActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        MyVideoActivity.this.finish();
                    }
                }
                break;
            case R.id.deleteLL:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Deleting is refused while a progress broadcast has marked an upload as
                    // running; otherwise a confirmation dialog decides.
                    if (isUpload) {
                        showToast(this.getResources().getString(R.string.hint_no_delete));
                    } else {
                        doDeleteVideo();
                    }
                }
                break;
            case R.id.myDescTextView:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //自定义布局
                    View myModifyView = LayoutInflater.from(this).inflate(R.layout.adpter_video_modify, null);
                    modifyDescEV = (EditText) myModifyView.findViewById(R.id.modifyDescEV);
                    modifyDescTV = (TextView) myModifyView.findViewById(R.id.modifyDescTV);
                    // The text is set before the watcher is added, so the remaining-count label
                    // keeps its layout text until the first edit.
                    modifyDescEV.setText(video.getDesc());
                    modifyDescEV.addTextChangedListener(mTextWatcher);
                    //显示修改视频描述对话框
                    Dialog alertDialog = new AlertDialog.Builder(this).
                            setTitle("修改视频简介").
                            setView(myModifyView).
                            setPositiveButton("修改", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String desc = modifyDescEV.getText().toString();
                                    // An empty description or one over 60 characters only shows a
                                    // toast. The dialog closes on the button either way, so the
                                    // user must tap the description again to retry.
                                    if (StringUtil.isEmpty(desc)) {
                                        showToast("请输入视频描述!");
                                    } else if (desc.length() > 60) {
                                        showToast("视频描述不得超过60个字!");
                                    } else {
                                        // The bean is changed in memory before updateMyVideo is
                                        // called. The label and the toast then follow without
                                        // checking any result from that call.
                                        video.setDesc(desc);
                                        JsonAPI jsonApi = new JsonAPI();
                                        jsonApi.updateMyVideo(MyVideoActivity.this,video);
                                        descTextView.setText(desc);
                                        showToast("修改成功!");
                                    }
                                }
                            }).
                            setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //取消操作
                                }
                            }).create();
                    alertDialog.show();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns to the cascade screen and finishes this one, and the key is still
            // passed on to super.
            Intent intent = new Intent(MyVideoActivity.this, VideoCascadeActivity.class);
            intent.putExtra(BaseActivity.FROM_CODE_KEY, BaseActivity.REQUEST_CODE_MY_VIDEO);
            intent.putExtra(BaseActivity.TO_CODE_KEY, BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
            startActivity(intent);
            MyVideoActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These two fields are set each time the description dialog is built and read by mTextWatcher.
     */
    private TextView modifyDescTV;
    private EditText modifyDescEV;
    //视频简介输入内容改变监听
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            // Input is capped at 60 characters. Pasting 65 characters truncates the text to 60 and
            // calls setText, which fires this method again with 60 characters, so both calls show
            // 0 remaining. Typing 45 characters shows 15.
            if (text.length() > 60) {
                text = text.substring(0, 60);
                modifyDescEV.setText(text);
            }
            int surplus = 60 - text.length();
            modifyDescTV.setText("剩余" + surplus + "字");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 删除视频
     */
    public void doDeleteVideo() {
        // The dialog cannot be dismissed by back or by an outside tap, so the user must choose yes
        // or no; no does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除视频?");
        builder.setCancelable(false);
        builder.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The success toast and the move to the cascade screen do not depend on
                        // any result from deleteMyVideo.
                        showToast("视频删除成功!");
                        JsonAPI json = new JsonAPI();
                        json.deleteMyVideo(MyVideoActivity.this, video);

                        Intent intent = new Intent(MyVideoActivity.this, VideoCascadeActivity.class);
                        intent.putExtra(BaseActivity.FROM_CODE_KEY, BaseActivity.REQUEST_CODE_MY_VIDEO);
                        intent.putExtra(BaseActivity.TO_CODE_KEY, BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
                        startActivity(intent);
                        MyVideoActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        MyVideoActivity.this.finish();
                    }
                });
        builder.setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 跳转到我的视频对象
     *
     * @param mActivity
     * @param fromCode
     * @param toCode
     */
    public static void launch(Activity mActivity, int fromCode, int toCode, Serializable obj) {
        // The codes and the bean become extras that onCreate reads back under the same keys, and
        // the caller is finished so it does not stay beneath this screen.
        Intent intent = new Intent(mActivity, MyVideoActivity.class);
        intent.putExtra(BaseActivity.FROM_CODE_KEY, fromCode);
        intent.putExtra(BaseActivity.TO_CODE_KEY, toCode);
        intent.putExtra(BaseActivity.SERIALIZABLE__KEY, obj);
        mActivity.startActivity(intent);//启动视频Activity
        mActivity.finish();
    }
}
