/*
 * Starts one upload thread per start request and relays that thread's Handler messages to the rest
 * of the app as broadcasts with action android.intent.action.UPLOAD_RECEIVER.
 */
package com.telberio.videoplus.ipai.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telberio.videoplus.ipai.bean.VideoBean;

public class UploadService extends Service {
	public Handler handler=null;

     @Override
     public void onCreate() {
    	 super.onCreate();
    	 // Created in onCreate, which runs on the main thread, so handleMessage runs there too.
    	 // The handler also already exists when onStart passes it to UploadThread.
    	 handler=new Handler(){

 			@Override
 			public void handleMessage(Message msg) {
 				// what 1 carries an Integer in obj (UploadThread sends 1 for success, 0 for
 				// failure), rebroadcast as EXTRA_UPLOAD_KEY. what 2 carries an Integer rebroadcast
 				// as PROGRESS. Other codes are ignored.
 				switch(msg.what){
 				case 1:
 					int id=(Integer)msg.obj;
 					Intent intent=new Intent();
 					intent.putExtra("MSG_WHAT",msg.what);
 		    	    intent.putExtra("EXTRA_UPLOAD_KEY",id);	
 					intent.setAction("android.intent.action.UPLOAD_RECEIVER");
 					UploadService.this.sendBroadcast(intent);
 					break;
 				case 2:
 					int progress=(Integer)msg.obj;
 					Intent intent1=new Intent();
 					intent1.putExtra("MSG_WHAT",msg.what);
 		    	    intent1.putExtra("PROGRESS",progress);	
 					intent1.setAction("android.intent.action.UPLOAD_RECEIVER");
 					UploadService.this.sendBroadcast(intent1);
 					break;
 				}
 				
 			}
    	   
    	   
       };
   }
   
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent can arrive when the system restarts the service; nothing is uploaded then.
		if (intent == null) {
			return;
		}
		VideoBean videoBean=(VideoBean) intent.getSerializableExtra("EXTRA_UPLOAD_ENTRY");
		String uid=intent.getStringExtra("EXTRA_UPLOAD_UID_KEY");
		String author=intent.getStringExtra("EXTRA_UPLOAD_AUTHOR_KEY");
		String title=intent.getStringExtra("EXTRA_UPLOAD_TITLE_KEY");
		String desc=intent.getStringExtra("EXTRA_UPLOAD_DESC_KEY");		

		// Each start spawns its own thread, so several uploads can run at once, all reporting
		// through the same handler.
		Thread thread = new Thread(new UploadThread(this,videoBean,handler,uid,author,title,desc));
		thread.start();
	}
     
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
