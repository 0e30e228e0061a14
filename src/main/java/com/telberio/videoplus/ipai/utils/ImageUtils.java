/*
 * Bitmap helpers: one decodes an image file downscaled toward a target size, and the other grabs a
 * frame from a video file as a cropped thumbnail.
 */
package com.telberio.videoplus.ipai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

public class ImageUtils {

	/* 把图片文件缩小解码到大约 width x height */
	public static Bitmap getLocalBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only pass allocates no pixels; it fills only outWidth and outHeight, which
		// the loop below uses to pick a power-of-two sample size.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For example, a 1600x1200 file for a 300x300 target stops at sample 4 and decodes at
		// 400x300, since halving again would give 200x150, below the target. If the file cannot be
		// read, the loop does not run and the final decodeFile returns null.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/* 取视频的一帧作为 width x height 的缩略图 */
	public static Bitmap getVideoImage(String videoPath, int width, int height) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			Bitmap frame = retriever.getFrameAtTime();
			// extractThumbnail scales and center-crops the frame to exactly width x height.
			return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, width, height);
		} finally {
			try {
				// Release is attempted on every path, and a failure here is only printed, so it
				// cannot replace the returned bitmap or an exception already thrown.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
