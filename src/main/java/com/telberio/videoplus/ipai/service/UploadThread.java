/*
 * Runnable that uploads one recorded video in two HTTP posts: first the file as multipart field
 * Filedata, then the metadata with the server's reply as fileName. It reports the result through
 * the service's Handler and, on success, stores the video as uploaded through JsonAPI.
 */
package com.telberio.videoplus.ipai.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telberio.videoplus.ipai.api.http.HttpPostApi;
import com.telberio.videoplus.ipai.api.http.HttpPostUtil;
import com.telberio.videoplus.ipai.api.json.JsonAPI;
import com.telberio.videoplus.ipai.bean.VideoBean;
import com.telberio.videoplus.ipai.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadThread implements Runnable{
	private Context mContext;
	private String uid = "";
	private String author = "";
	private String title = "";
	private String desc = "";
	private VideoBean video;
	private Handler handler;
	public UploadThread(Context mContext,VideoBean video, Handler handler,String uid,String author,String title,String desc) {
		this.mContext = mContext;
		this.video = video;
		this.handler = handler;
		this.uid = uid;
		this.author = author;
		this.title = title;
		this.desc = desc;
	}

	@Override
	public void run() {
		try {
			HttpPostUtil uapi=new HttpPostUtil(Constants.KANKAN_UPLOAD_ENTITY,handler);
			File f = new File(video.getVideoPath());
			uapi.addFileParameter("Filedata", f);
			byte[] bytes = uapi.send();	
			// The response body of the file post is decoded with the platform default charset and
			// sent on unchanged as fileName.
			String result = new String(bytes);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The uid field joins uid and author with a bar; for example, uid 42 and author x are
			// sent as 42|x.
			params.add(new BasicNameValuePair("uid",uid+"|"+author));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("memo", desc));
			params.add(new BasicNameValuePair("tags", ""));
			params.add(new BasicNameValuePair("fileName", result));
			params.add(new BasicNameValuePair("author", author));		
			params.add(new BasicNameValuePair("webid", "1"));
			params.add(new BasicNameValuePair("webCols", "3234"));
			
			HttpPostApi.sendPost(Constants.KANKAN_UPLOAD_INFO,params);		
			// Success is signalled, and upload status 1 persisted, only after both posts return.
			// A failed post skips both, leaves the stored status as it was and signals 0.
			sendMessage(1);
			JsonAPI jsonApi = new JsonAPI();
			
			video.setUploadStatus(VideoBean.UPLOAD_STATUS_OK);
			jsonApi.updateMyVideo(mContext,video);
		} catch (Exception e) {
			e.printStackTrace();
			// This check matters when the failure comes after setUploadStatus, such as inside
			// updateMyVideo: success was already signalled, so no 0 follows the 1. A bean whose
			// status was already OK before this run also gets no failure signal.
			if (video.getUploadStatus() != VideoBean.UPLOAD_STATUS_OK) {
				sendMessage(0);
			}
		}
	}
	
    /**
     * Always uses what 1, which UploadService rebroadcasts as EXTRA_UPLOAD_KEY. The type goes in
     * obj: 1 for success, 0 for failure.
     */
    private void sendMessage(int type){
    	Message msg=handler.obtainMessage();
		msg.what=1;
		msg.obj=type;
		handler.sendMessage(msg);	
	}
    

}
