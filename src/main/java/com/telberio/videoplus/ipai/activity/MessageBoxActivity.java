/*
 * Shows the push messages stored in VideoPlusDB as a list, reading them once when the screen is
 * created.
 */
package com.telberio.videoplus.ipai.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.adapter.MessageBoxAdapter;
import com.telberio.videoplus.ipai.api.db.VideoPlusDB;

/**
 * 消息盒子：列出保存的推送消息
 */
public class MessageBoxActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		VideoPlusDB db = new VideoPlusDB(this);
		ListView msgListView = (ListView) findViewById(R.id.msgListView);
		msgListView.setAdapter(new MessageBoxAdapter(this, db.listMessage()));
		// The database is closed as soon as listMessage returns, so messages stored later appear
		// only when the screen is created again.
		db.closeDb();
	}
}
