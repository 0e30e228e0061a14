/*
 * A first-run screen that takes a nickname, saves it through JsonAPI and opens the index page in
 * BrowserActivity.
 */
package com.telberio.videoplus.ipai.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.api.json.JsonAPI;
import com.telberio.videoplus.ipai.bean.NickNameBean;
import com.telberio.videoplus.ipai.utils.StringUtil;

/**
 * 首次启动：输入昵称后进入首页
 */
public class InitActivity extends BaseActivity implements View.OnClickListener {
	private EditText nickNameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_init);
		nickNameEditText = (EditText) findViewById(R.id.nickNameEditText);
		TextView toBrowserTextView = (TextView) findViewById(R.id.toBrowserTextView);
		toBrowserTextView.setOnClickListener(this);
	}

	public void onClick(View v) {
		String nickName = nickNameEditText.getText().toString();
		// An empty nickname only shows a hint; nothing is saved and no page opens.
		if (StringUtil.isEmpty(nickName)) {
			showToast("请输入昵称");
		} else {
			NickNameBean nn = new NickNameBean();
			nn.setNickName(nickName);
			// Unlike the update dialog's path, this activity does not finish itself after
			// launching the browser page.
			new JsonAPI().saveNickName(this, nn);
			BrowserActivity.launch(this, VideoPlusApplication.getUrlIndex(this), BaseActivity.REQUEST_CODE_INIT, BaseActivity.REQUEST_CODE_DEFAULT);
		}
	}
}
