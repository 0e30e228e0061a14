/*
 * Background service that, once started, waits on a worker thread, then turns message records into
 * status-bar notifications and stores each one in the local database. getServerMessage parses a
 * fixed JSON array into MessageBean objects marked unread and unreplied. productNotification
 * builds a custom notification that opens MessageBoxActivity and then saves the bean. Each start
 * command spawns another worker thread.
 */
package com.telberio.videoplus.ipai.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.activity.MessageBoxActivity;
import com.telberio.videoplus.ipai.api.db.VideoPlusDB;
import com.telberio.videoplus.ipai.bean.MessageBean;
import com.telberio.videoplus.ipai.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageService extends Service {
	private static final String LOGTAG = LogUtils.makeLogTag(MessageService.class); 
	
	private MessageThread messageThread = null; 
	private NotificationManager messageNotificatioManager = null;	
	/**
	 * Serves as both the notification id and the PendingIntent request code, and is bumped after
	 * each notify, so every message shows as its own notification instead of replacing the
	 * previous one.
	 */
	private int messageNotificationID = 1000; 
	public String msgHeader[][] = new String[3][2];
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		this.messageThread = new MessageThread();
		this.messageThread.start();
		// Assigned after the thread starts; the thread's long initial sleep means
		// productNotification reads it well after this assignment.
		this.messageNotificatioManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		return super.onStartCommand(intent, flags, startId);
	}

	class MessageThread extends Thread {
		public void run() {
			try {
				// Sleeps 1,000,000 ms, about 16.7 minutes, then runs one check. The thread does
				// not loop, so each start command yields at most one batch of notifications. Any
				// exception, including an interrupt, only prints a stack trace.
				Thread.sleep(1000000);
				if(VideoPlusApplication.checkNetWorkStatus(MessageService.this)){
					List<MessageBean> lsit=MessageService.this.getServerMessage();	
					for(MessageBean messageBean:lsit){
						MessageService.this.productNotification(messageBean);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void productNotification(MessageBean messageBean) {
		Intent messageIntent = new Intent(MessageService.this,MessageBoxActivity.class);
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A per-message request code with FLAG_UPDATE_CURRENT gives each notification its own
		// PendingIntent. NEW_TASK is needed to start an activity from a service context, and
		// CLEAR_TOP brings an existing MessageBoxActivity in that task to the front, clearing
		// activities above it.
		PendingIntent messagePendingIntent = PendingIntent.getActivity(MessageService.this, messageNotificationID,messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.adapter_notification);
		contentView.setImageViewResource(R.id.image, R.drawable.icon);
		contentView.setTextViewText(R.id.title, "看看推荐");
		contentView.setTextViewText(R.id.msg, messageBean.getTitle());
		contentView.setTextViewText(R.id.time,messageBean.getCreateDateStr());
		
        Notification messageNotification = new Notification();
        messageNotification.icon = R.drawable.icon;
        messageNotification.tickerText = "看看推荐";
        messageNotification.defaults = Notification.DEFAULT_SOUND;
        messageNotification.flags= Notification.FLAG_AUTO_CANCEL;
		messageNotification.when = System.currentTimeMillis();
		messageNotification.contentView = contentView;
		messageNotification.contentIntent = messagePendingIntent;	
		
		// The id is read for notify and only then incremented, so the first message uses 1000 and
		// the second 1001.
		messageNotificatioManager.notify(messageNotificationID, messageNotification);
		messageNotificationID++;

		// The message is stored after it is shown, and the database is opened and closed for each
		// message.
		VideoPlusDB vDB=new VideoPlusDB(MessageService.this);	
		vDB.insertMessage(messageBean);
		vDB.closeDb();
	}

	/**
	 * Copies each object's id, title, describ and createDateStr into a MessageBean; the JSON key
	 * is describ, not describe. A parse failure is only logged, and the beans added before it are
	 * returned, so the caller never gets null.
	 */
	public List<MessageBean> getServerMessage() {
		List<MessageBean> msgList = new ArrayList<MessageBean>();

		try {
	    	String read = "[{\"id\":\"1\",\"title\":\"新消息1\",\"describ\":\"描述1\",\"createDateStr\":\"2012-06-10 8:03\"},{\"id\":\"2\",\"title\":\"新消息2\",\"describ\":\"描述3\",\"createDateStr\":\"2012-06-10 8:03\"}]";
	    	Log.i(LOGTAG,read);
	    	
			if (read != null && !read.equals("")) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<Map<String, String>>>() {}.getType();
				List<Map<String, String>> list = gson.fromJson(read, type);

				for (int i = 0; i < list.size(); i++) {
					Map<String, String> map = list.get(i);
					MessageBean messageBean = new MessageBean();
					messageBean.setId(map.get("id"));
					messageBean.setTitle(map.get("title"));
					messageBean.setDescribe(map.get("describ"));
					messageBean.setCreateDateStr(map.get("createDateStr"));
					messageBean.setIsRead(MessageBean.UNREAD);
					messageBean.setIsReplay(MessageBean.UNREPLAY);
					msgList.add(messageBean);
				}
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "response is error!");
		}
		return msgList;
	}

	@Override
	public void onDestroy() {
		System.exit(0);
		super.onDestroy();
	}
}
