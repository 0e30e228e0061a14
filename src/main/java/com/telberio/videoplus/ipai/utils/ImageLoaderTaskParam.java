/*
 * A bundle of inputs for ImageLoaderTask, which reads the item width and the video bean's image
 * path from it.
 */
package com.telberio.videoplus.ipai.utils;

import android.widget.LinearLayout;

import com.telberio.videoplus.ipai.bean.VideoBean;

public class ImageLoaderTaskParam {
	private String filename;
	private int itemWidth;
	private VideoBean videoBean;
	private LinearLayout item;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public VideoBean getVideoBean() {
		return videoBean;
	}

	public void setVideoBean(VideoBean videoBean) {
		this.videoBean = videoBean;
	}

	public void setItem(LinearLayout item) {
		this.item = item;
	}
}
