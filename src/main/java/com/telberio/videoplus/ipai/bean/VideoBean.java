/*
 * A serializable record for one video: its local file path, thumbnail location, text, size,
 * creation date and upload status. Being Serializable, it fits VideoPlusApplication.obj across the
 * Sina authorization round trip.
 */
package com.telberio.videoplus.ipai.bean;

import java.io.Serializable;
import java.util.Date;

public class VideoBean implements Serializable {
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This is the only named status. uploadStatus defaults to 0 on a new bean, so a bean does not
	 * count as uploaded until this value is set.
	 */
	public static final int UPLOAD_STATUS_OK = 1;

	private String id;
	private String name;
	/**
	 * ImageLoaderTask passes this to ImageUtils.getLocalBitmap, which decodes it as a file path.
	 */
	private String imageUrl;
	private String videoPath;
	private String desc;
	private String size;
	private Date createDate;
	private int uploadStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
}
