/*
 * Holds process-wide state and helpers for the app. onCreate fixes the external-storage data paths
 * and starts MessageService, and static methods answer network, login and URL questions for the
 * activities. sAllActivity holds open screens so exitApplication can finish them all and then stop
 * the service. The update dialog either leaves for the download link or, on a soft update,
 * continues the startup route, which depends on whether the nickname file exists.
 */
package com.telberio.videoplus.ipai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.telberio.videoplus.ipai.activity.BaseActivity;
import com.telberio.videoplus.ipai.activity.BrowserActivity;
import com.telberio.videoplus.ipai.activity.InitActivity;
import com.telberio.videoplus.ipai.api.Preferences;
import com.telberio.videoplus.ipai.service.MessageService;
import com.telberio.videoplus.ipai.utils.Constants;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序类：保存所有打开的界面、数据目录，并提供网络、地址与登录状态的查询
 */
public class VideoPlusApplication extends Application {
	/**
	 * exitApplication finishes every entry in this list and then empties it.
	 */
	public static List<Activity> sAllActivity = new ArrayList<Activity>();

	/** 新浪授权往返期间保存的来源页面与视频 */
	public static int LAST_FROM_CODE = 0;
	/**
	 * Kept alongside LAST_FROM_CODE; being static, it lives only as long as the process.
	 */
	public static Serializable obj = null;

	/**
	 * These are set in onCreate and are null until then, so Recorder and isExistNickNameFile
	 * depend on the Application having been created first.
	 */
	public static String dataRoot;
	public static String nickNameFile;
	public static String videoFile;
	public static String imageCacheRoot;

	@Override
	public void onCreate() {
		super.onCreate();
		// For example, with storage at /sdcard this gives /sdcard/videoplus/, and the other three
		// paths are built under it; the image cache path has its own trailing slash.
		dataRoot = Environment.getExternalStorageDirectory().getPath() + "/videoplus/";
		nickNameFile = dataRoot + "nickname.json";
		videoFile = dataRoot + "video.json";
		imageCacheRoot = dataRoot + "imagecache/";
		startService(new Intent(this, MessageService.class));
	}

	/* 检查网络是否连接 */
	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that case is reported
		// as offline.
		return info != null && info.isConnected();
	}

	public static String getUrlVer(Context context) {
		return Constants.SERVER + context.getString(R.string.url_ver);
	}

	public static String getUrlIndex(Context context) {
		return Constants.SERVER + context.getString(R.string.url_index);
	}

	/* 登录用户自己的视频页 */
	public static String getUrlList(Context context) {
		// The local uid becomes the final part of the address, so the result points at the
		// logged-in user's page.
		return Constants.SERVER + context.getString(R.string.url_home) + Preferences.getLocalUid(context);
	}

	public static boolean isExistNickNameFile() {
		return new File(nickNameFile).exists();
	}

	public static boolean isLogin(Context context) {
		// Login state comes only from whether Preferences holds a local uid; no server check is
		// made.
		return Preferences.getLocalUid(context) != null;
	}

	/* 关闭所有界面并停止消息服务 */
	public static void exitApplication(Activity activity) {
		for (Activity a : sAllActivity) {
			a.finish();
		}
		// The list is emptied only after the loop, because removing entries inside the for-each
		// would throw ConcurrentModificationException.
		sAllActivity.clear();
		activity.stopService(new Intent(activity, MessageService.class));
	}

	/**
	 * 升级提示框：“更新”打开下载地址并退出；软更新（cancelable）另有“以后再说”，继续启动页的跳转。
	 */
	public static void updateApplicationDialog(final Activity activity, String content, boolean cancelable, final String downloadUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("版本更新");
		builder.setMessage(content);
		// The back button and outside taps cannot dismiss the dialog, so the user must pick a
		// button; on a forced update the update button is the only one.
		builder.setCancelable(false);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
				// After opening the download link, every registered screen is finished and the
				// message service is stopped.
				exitApplication(activity);
			}
		});
		if (cancelable) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// This is the same choice as normal startup: a saved nickname opens the index
					// page, and otherwise the nickname screen opens and this activity finishes.
					if (isExistNickNameFile()) {
						BrowserActivity.launch(activity, getUrlIndex(activity), BaseActivity.REQUEST_CODE_INIT, BaseActivity.REQUEST_CODE_DEFAULT);
					} else {
						activity.startActivity(new Intent(activity, InitActivity.class));
						activity.finish();
					}
				}
			});
		}
		builder.create().show();
	}
}
