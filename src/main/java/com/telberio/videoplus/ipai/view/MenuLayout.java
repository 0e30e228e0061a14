/*
 * A compound view that inflates the menu layout into itself and keeps its home, camera and photo
 * entries in arrays indexed by the MENU_ constants. Callers can show an entry as pressed and share
 * one touch listener across the entries.
 */
package com.telberio.videoplus.ipai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;

public class MenuLayout extends LinearLayout {

	protected static final int MENU_HOME = 0;

	protected static final int MENU_CAMERA = 1;

	protected static final int MENU_PHOTO = 2;

	private LinearLayout[] layouts = new LinearLayout[3];

	private ImageView[] imageViews = new ImageView[3];

	private TextView[] textViews = new TextView[3];

	public MenuLayout(Context context) {
		super(context);
		init();
	}

	public MenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Inflating with this as root adds the children here, so the lookups below must follow it.
		LayoutInflater.from(getContext()).inflate(R.layout.adapter_menu, this);

		layouts[MENU_HOME] = (LinearLayout) findViewById(R.id.homeLL);
		layouts[MENU_CAMERA] = (LinearLayout) findViewById(R.id.cameraLL);
		layouts[MENU_PHOTO] = (LinearLayout) findViewById(R.id.photoLL);

		imageViews[MENU_HOME] = (ImageView) findViewById(R.id.homeImageView);
		imageViews[MENU_CAMERA] = (ImageView) findViewById(R.id.cameraImageView);
		imageViews[MENU_PHOTO] = (ImageView) findViewById(R.id.photoImageView);
	}

	/**
	 * Takes a view id, not a MENU_ index; ids other than photoLL and homeLL change nothing.
	 */
	public void setFocus(int id) {
		switch (id) {
		case R.id.photoLL:
			imageViews[MENU_PHOTO].setBackgroundResource(R.drawable.btn_photo_down);
			break;
		case R.id.homeLL:
			imageViews[MENU_HOME].setBackgroundResource(R.drawable.btn_hot_down);
			break;
		default:
			break;
		}
	}

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Each entry layout gets the listener instead of this view itself.
        for(LinearLayout item : layouts){
            item.setOnTouchListener(l);
        }
    }
}
