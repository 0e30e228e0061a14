/*
 * Stores the user's nickname and the list of recorded videos as JSON text files, reads them back,
 * and parses version JSON into a string map. Every video change reads the whole list through
 * getMyVideo(false), edits it in memory and rewrites the whole file. Each method builds its own
 * Gson with the same date format, so dates written by a save are read back the same way by a load.
 */
package com.telberio.videoplus.ipai.api.json;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.bean.NickNameBean;
import com.telberio.videoplus.ipai.bean.VideoBean;
import com.telberio.videoplus.ipai.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JsonAPI {
	public JsonAPI(){
		
	}
	
	/**
	 * 解析版本文件
	 * @param json
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String,String> analyVersionInfo(String json){
		Gson gson = new GsonBuilder()   
		.setDateFormat("yyyy-MM-dd HH:mm:ss")   
		.create();   
	
		// The TypeToken keeps the generic map type so Gson builds a HashMap of strings. Malformed
		// JSON is caught below and null is returned, as it also is for null or empty input.
		Type type = new TypeToken<HashMap<String,String>>(){}.getType();   
		HashMap<String,String> obj = null;
		try {
			obj = gson.fromJson(json, type);  
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * 保存用户呢称信息
	 * @param nn
	 */
	public void saveNickName(Context mContent, NickNameBean nn){
		Gson gson = new GsonBuilder()   
		.setDateFormat("yyyy-MM-dd HH:mm:ss")   
		.create(); 
		
		String jsonStr = gson.toJson(nn);   
		
		// Makes sure the dataRoot directory exists, creating missing parents too, before the write
		// below.
		File file=new File(VideoPlusApplication.dataRoot);//目录是否存在
		if(!file.exists())
			file.mkdirs();
		
		FileUtils.writeFileData(VideoPlusApplication.nickNameFile, jsonStr,mContent); 
		
	}
	
	/**
	 * 获取用户呢称信息
	 * @return
	 */
	public String getNickName(){
		Gson gson = new GsonBuilder()   
		.setDateFormat("yyyy-MM-dd HH:mm:ss")   
		.create(); 
		
		String jsonStr = FileUtils.readFileData(VideoPlusApplication.nickNameFile); 
		NickNameBean ne =  gson.fromJson(jsonStr, NickNameBean.class);
		// When the stored text is null or empty, fromJson yields null, so a nickname that was
		// never saved reads as null instead of throwing.
		return ne == null ? null : ne.getNickName();
	}
	
	/**
	 * 获取自已的录制信息
	 * @return
	 */
	public List<VideoBean> getMyVideo(boolean isClear){

		Type type = new TypeToken<List<VideoBean>>(){}.getType();   
		Gson gson = new GsonBuilder()   
		.setDateFormat("yyyy-MM-dd HH:mm:ss")   
		.create(); 
		
		String jsonStr = FileUtils.readFileData(VideoPlusApplication.videoFile); 
		List<VideoBean> listVideo =  gson.fromJson(jsonStr, type);
		
		List<VideoBean> obj = null;
		
		
		// With isClear the list comes back as a reversed copy, newest first, because saveMyVideo
		// appends; for example, stored [A, B, C] is returned as [C, B, A]. An empty or missing
		// list gives null on this path, while isClear false returns whatever was parsed, possibly
		// null.
		if(isClear){
			if(listVideo != null && !listVideo.isEmpty()){
				obj = new ArrayList<VideoBean>();
				for(int i = listVideo.size()-1; i>= 0; i--){
					obj.add(listVideo.get(i));
				}
			}
			
		}else{
			obj = listVideo;
		}
		return obj;
	}
	
	
	/**
	 * 保存自己的录制信息
	 * @param videoBean
	 */
	public void saveMyVideo(Context mContent,VideoBean videoBean){
		Gson gson = new GsonBuilder()   
		.setDateFormat("yyyy-MM-dd HH:mm:ss")   
		.create(); 
		
		// Passing false keeps file order, so the new bean is appended after the last stored entry;
		// a null list starts fresh.
		List<VideoBean> listVideo =  getMyVideo(false);
		
		if(listVideo == null){
			listVideo = new ArrayList<VideoBean>();
		}
		
		listVideo.add(videoBean);
		
		String jsonStr = gson.toJson(listVideo);   
		
		File file=new File(VideoPlusApplication.dataRoot);//目录是否存在
		if(!file.exists())
			file.mkdirs();
		
		FileUtils.writeFileData(VideoPlusApplication.videoFile, jsonStr,mContent); 
	}
	
	
	
	/**
	 * 删除自己的录制信息
	 * @param videoBean
	 */
	public void deleteMyVideo(Context mContent,VideoBean videoBean){
		Gson gson = new GsonBuilder()   
		.setDateFormat("yyyy-MM-dd HH:mm:ss")   
		.create(); 
		
		List<VideoBean> listVideo =  getMyVideo(false);
		
		String bId = videoBean.getId();
		
		// Only the first entry with a matching id is removed. The break is required because
		// removing from the list inside a for-each would make the next iteration throw
		// ConcurrentModificationException.
		for(VideoBean v : listVideo){
			String sId = v.getId();
			if(bId.equals(sId)){
				listVideo.remove(v);
				break;
			}
		}
		
		String jsonStr = gson.toJson(listVideo);   
		
		File file=new File(VideoPlusApplication.dataRoot);//目录是否存在
		if(!file.exists())
			file.mkdirs();
		
		FileUtils.writeFileData(VideoPlusApplication.videoFile, jsonStr,mContent); 
		
		// The video file on disk is deleted whether or not a list entry matched.
		File dFile = new File(videoBean.getVideoPath());
		if(dFile.exists()){
			dFile.delete();
		}
		
	}
	
	
	/**
	 * 更新自己的录制信息
	 * @param videoBean
	 */
	public void updateMyVideo(Context mContent,VideoBean videoBean){
		Gson gson = new GsonBuilder()   
		.setDateFormat("yyyy-MM-dd HH:mm:ss")   
		.create(); 
		
		List<VideoBean> listVideo =  getMyVideo(false);
		
		String bId = videoBean.getId();
		
		// The matching entry is removed and the new bean appended, so an updated video moves to
		// the end of the stored list. With no match, the list is rewritten unchanged.
		for(VideoBean v : listVideo){
			String sId = v.getId();
			if(bId.equals(sId)){
				listVideo.remove(v);
				listVideo.add(videoBean);
				break;
			}
		}
		
		String jsonStr = gson.toJson(listVideo);   
		
		File file=new File(VideoPlusApplication.dataRoot);//目录是否存在
		if(!file.exists())
			file.mkdirs();
		
		FileUtils.writeFileData(VideoPlusApplication.videoFile, jsonStr,mContent); 
	}
}
