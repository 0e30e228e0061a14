/*
 * A VideoView subclass that adds no behavior; its two constructors cover creation in code and
 * inflation from XML layouts.
 */
package com.telberio.videoplus.ipai.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
