/*
 * Loads a video's thumbnail image file on a background thread, scales it to the item width keeping
 * its aspect ratio, and sets it on the ImageView on the main thread. Only the first parameter is
 * read.
 */
package com.telberio.videoplus.ipai.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 后台读取视频缩略图，按列宽缩放后放入 ImageView
 */
public class ImageLoaderTask extends AsyncTask<ImageLoaderTaskParam, Void, Bitmap> {
	private final ImageView imageView;

	public ImageLoaderTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(ImageLoaderTaskParam... params) {
		int width = params[0].getItemWidth();
		Bitmap bitmap = ImageUtils.getLocalBitmap(params[0].getVideoBean().getImageUrl(), width, width);
		if (bitmap == null) {
			return null;
		}
		// For example, a 400x300 image with width 200 becomes 200x150; a missing or undecodable
		// file leaves the view unchanged.
		return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
