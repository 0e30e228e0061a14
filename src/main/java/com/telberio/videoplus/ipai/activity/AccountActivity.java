/*
 * Screen for signing in, registering and linking a Sina Weibo account. Touches on the register
 * button, the underlined login text and the Sina image all go to onTouch, which validates input
 * and hands network calls to BaseActivity's async helpers. Callbacks turn numeric server replies
 * into toasts and, on login, store the account in Preferences. Sina authorization runs in two
 * passes: doSinaAuth2 fetches a request token and opens SinaWebViewActivity, and when this
 * activity is started with callback data in its intent, onCreate exchanges the verifier for an
 * access token and doSaveAuthKankan binds the Sina user. The caller code and payload are kept in
 * VideoPlusApplication statics so the second pass can return to the upload or setting screen.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.api.Preferences;
import com.telberio.videoplus.ipai.api.VideoPlusServerAPI;
import com.telberio.videoplus.ipai.api.WSError;
import com.telberio.videoplus.ipai.api.async.Callback;
import com.telberio.videoplus.ipai.api.async.IProgressListener;
import com.telberio.videoplus.ipai.api.async.ProgressCallable;
import com.telberio.videoplus.ipai.api.http.HttpPostUtil;
import com.telberio.videoplus.ipai.bean.AccountBean;
import com.telberio.videoplus.ipai.bean.SinaAccessBean;
import com.telberio.videoplus.ipai.bean.VideoBean;
import com.telberio.videoplus.ipai.utils.Constants;
import com.telberio.videoplus.ipai.utils.SinaTokenUtils;
import com.telberio.videoplus.ipai.utils.StringUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class AccountActivity extends BaseActivity implements View.OnTouchListener {
	private EditText accountEditText;
	private EditText loginPasswordEditText;
	private EditText emailEditText;
	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText rePasswordEditText;

	private Button registerButton;
	private ImageView sinaLoginImageView;
	private TextView loginTextView;

	/**
	 * Hides BaseActivity's protected FROM_CODE of the same name; onCreate sets it from the
	 * launching intent, and login and the back key check it to decide whether to finish with
	 * RESULT_OK.
	 */
	private int FROM_CODE = BaseActivity.REQUEST_CODE_DEFAULT;

	private VideoBean video;

	/**
	 * Sina user id and OAuth token pair, written during the Sina authorization steps on background
	 * threads and read by doSaveAuthKankan.
	 */
	private String user_id = "";
	private String oauth_token_secret = "";
	private String oauth_token = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account);

		FROM_CODE = getIntent().getIntExtra(BaseActivity.FROM_CODE_KEY,
				BaseActivity.REQUEST_CODE_DEFAULT);
		// Only upload and setting callers are remembered in application statics, and the Sina
		// callback below reads those statics rather than this instance's FROM_CODE.
		if (FROM_CODE == BaseActivity.REQUEST_CODE_UPLOAD
				|| FROM_CODE == BaseActivity.REQUEST_CODE_SETTING) {
			VideoPlusApplication.LAST_FROM_CODE = FROM_CODE;
			VideoPlusApplication.obj = getIntent().getSerializableExtra(
					BaseActivity.SERIALIZABLE__KEY);
		}

		registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setOnTouchListener(this);
		sinaLoginImageView = (ImageView) findViewById(R.id.sinaLoginButton);
		sinaLoginImageView.setOnTouchListener(this);
		loginTextView = (TextView) findViewById(R.id.loginTextView);
		SpannableString msp = new SpannableString("登录");
		// Underlines characters 0 to 2, that is both characters of the two-character label.
		msp.setSpan(new UnderlineSpan(), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		loginTextView.setText(msp);
		loginTextView.setOnTouchListener(this);

		accountEditText = (EditText) findViewById(R.id.accountEditText);
		loginPasswordEditText = (EditText) findViewById(R.id.loginPasswordEditText);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		userNameEditText = (EditText) findViewById(R.id.userNameEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		rePasswordEditText = (EditText) findViewById(R.id.rePasswordEditText);


		// A non-null data URI is treated as the Sina callback carrying oauth_verifier and
		// oauth_token.
		Uri uri = getIntent().getData();
		if (uri != null) {
			final String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			oauth_token = uri.getQueryParameter("oauth_token");

			// 换取访问令牌和绑定帐号要联网，放到后台线程
			super.doAsync(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// getAcsessToken returns a query-style string; prefixing a dummy scheme, host
					// and '?' lets Uri parse it, so the token, secret and user id can be read as
					// query parameters.
					Uri uri = Uri.parse("http://example?"
							+ SinaTokenUtils.getAcsessToken(oauth_token,
									oauth_token_secret, oauth_verifier));
					oauth_token = uri.getQueryParameter("oauth_token");
					oauth_token_secret = uri.getQueryParameter("oauth_token_secret");
					user_id = uri.getQueryParameter("user_id");

					// Binding runs on the same background thread because doSaveAuthKankan makes a
					// blocking HTTP post; its boolean picks the toast in the callback.
					return doSaveAuthKankan();
				}
			}, new Callback<Boolean>() {
				@Override
				public void onCallback(Boolean saved) {
					if (!saved) {
						showToast("新浪微博授权失败！");
						return;
					}
					showToast("新浪微博授权成功！");

					// Routes back by the remembered caller: upload reopens UploadActivity with the
					// stored VideoBean (skipped if none was saved), setting reopens
					// SettingActivity, and any other code stays here.
					if (VideoPlusApplication.LAST_FROM_CODE == BaseActivity.REQUEST_CODE_UPLOAD) {
						if (VideoPlusApplication.obj != null) {
							VideoBean bean = (VideoBean) VideoPlusApplication.obj;
							UploadActivity.launch(AccountActivity.this,
									BaseActivity.REQUEST_CODE_ACCOUNT,
									BaseActivity.REQUEST_CODE_UPLOAD, bean);
						}
					} else if (VideoPlusApplication.LAST_FROM_CODE == BaseActivity.REQUEST_CODE_SETTING) {
						SettingActivity.launch(AccountActivity.this,
								BaseActivity.REQUEST_CODE_ACCOUNT,
								BaseActivity.REQUEST_CODE_SETTING);
					}
				}
			});
		}
	}

	/**
	 * Starts this screen with the caller code, target code and an optional payload; onCreate reads
	 * the from code and payload back under the same keys.
	 */
	public static void launch(Activity mActivity, int fromCode, int toCode,
			Serializable obj) {
		Intent intent = new Intent(mActivity, AccountActivity.class);
		intent.putExtra(BaseActivity.FROM_CODE_KEY, fromCode);
		intent.putExtra(BaseActivity.TO_CODE_KEY, toCode);
		intent.putExtra(BaseActivity.SERIALIZABLE__KEY, obj);
		mActivity.startActivity(intent);
	}

	/**
	 * Each view acts only on ACTION_UP, and returning true for every event consumes the whole
	 * gesture, so the views' own touch and click handling never runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v == registerButton) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				String email = emailEditText.getText().toString();
				String nickName = userNameEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				String rePassword = rePasswordEditText.getText().toString();

				doRegister(email, nickName, password, rePassword);

			}
		} else if (v == loginTextView) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				String name = accountEditText.getText().toString();
				String pass = loginPasswordEditText.getText().toString();
				if (!VideoPlusApplication.checkNetWorkStatus(this)) {
					showToast(getResources().getString(
							R.string.network_error_two));
				} else {
					doLogin(name, pass);
				}
			}

		} else if (v == sinaLoginImageView) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Swaps the Sina image background on down and up to show a pressed state.
				sinaLoginImageView.setBackgroundResource(R.drawable.sinaweibo_login_down);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sinaLoginImageView.setBackgroundResource(R.drawable.sinaweibo_up);
				if (!VideoPlusApplication.checkNetWorkStatus(this)) {
					showToast(getResources().getString(R.string.network_error_two));
				} else {
					doSinaAuth2();
				}
			}
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from an upload caller finishes with RESULT_OK and the original intent; the key is
		// still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& FROM_CODE == BaseActivity.REQUEST_CODE_UPLOAD) {
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doLogin(final String name, final String pass) {
		// checkLogin shows its own toast and returns false on empty input, so nothing is sent.
		if (checkLogin(name, pass)) {
			ProgressCallable<String> loginCallable = new ProgressCallable<String>() {
				@Override
				public String call(IProgressListener pListener) {
					// A WSError is printed and null is returned, which the callback reports as a
					// failed login.
					String res = null;
					try {
						VideoPlusServerAPI api = new VideoPlusServerAPI();
						res = api.login(name, pass,
								Constants.KANKAN_ACCOUNT_LOGIN);
					} catch (WSError pE) {
						pE.printStackTrace();
					}
					return res;
				}
			};
			Callback<String> loginCallback = new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					if(pCallbackValue != null){
					String s = pCallbackValue.trim();
					// The reply must be an integer: -1 to -4 are error codes and any other value
					// is taken as the user id; for example a reply of " 1234 " trims to "1234",
					// parses to 1234 and is saved as uid "1234".
					int pCallbackValueInt = Integer.parseInt(s);
					switch (pCallbackValueInt) {
					case -1:
						showToast("密码为空!");
						break;
					case -2:
						showToast("用户名为空!");
						break;
					case -3:
						showToast("用户名或密码错误!");
						break;
					case -4:
						showToast("服务器繁忙!");
						break;

					default:
						AccountBean accountBean = new AccountBean();
						accountBean.setUid(s);
						accountBean.setName(name);
						accountBean.setEmail("");
						accountBean.setPassword(pass);

						// Stores the name, password and uid with an empty email before the screen
						// optionally returns to its caller.
						Preferences.saveKanKanAccessBean(AccountActivity.this,
								accountBean);
						showToast("登录成功!");
						// Only upload and setting callers get RESULT_OK and a finish; from
						// anywhere else the screen stays open.
						if (FROM_CODE == BaseActivity.REQUEST_CODE_UPLOAD
								|| FROM_CODE == BaseActivity.REQUEST_CODE_SETTING) {
							setResult(Activity.RESULT_OK, getIntent());
							finish();
						}
						break;
					}
				} else {
					showToast("登录失败!");
				}
				}
			};
			super.doProgressDialogAsync(loginCallable, loginCallback);
		}
	}

	private void doRegister(final String email, final String nickName,
			final String password, final String rePassword) {
		// Validation runs on the UI thread first, and only valid input starts the progress-dialog
		// task.
		if (checkRegister(email, nickName, password, rePassword)) {
			ProgressCallable<String> registerCallable = new ProgressCallable<String>() {
				@Override
				public String call(IProgressListener pListener) {
					String res = null;
					String encoder = null;
					try {
						// Only the nickname is URL-encoded as UTF-8; email and both passwords go
						// into the map as typed, and if encoding throws, encoder stays null.
						encoder = URLEncoder.encode(nickName,"UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					try {
						Map<String, String> paraMap = new HashMap<String, String>();
						paraMap.put("username", encoder);
						paraMap.put("email", email);
						paraMap.put("password", password);
						paraMap.put("rePassword", rePassword);
						// The register endpoint travels inside the parameter map under regeditUrl
						// rather than as a separate argument.
						paraMap.put("regeditUrl", Constants.KANKAN_ACCOUNT_REGISTER);

						VideoPlusServerAPI api = new VideoPlusServerAPI();
						res = api.register(paraMap);
					} catch (WSError pE) {
						pE.printStackTrace();
					}
					return res;
				}
			};
			Callback<String> registerCallback = new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					if (!StringUtil.isEmpty(pCallbackValue)) {
						// Codes -1 to -11 map to specific messages, and any other integer, such as
						// 0 or a positive value, counts as success; an empty or null reply is
						// shown as a failure.
						int pCallbackValueInt = Integer.parseInt(pCallbackValue.trim());
						switch (pCallbackValueInt) {
						case -1:
							showToast("用户名不合法!");
							break;
						case -2:
							showToast("用户名包含不允许注册的词语!");
							break;
						case -3:
							showToast("用户名已存在!"); 
							break;
						case -4:
							showToast("填写的Email格式有误!");
							break;
						case -5:
							showToast("填写的Email不允许注册!");
							break;
						case -6:
							showToast("填写的Email已经被注册!");
							break;
						case -7:
							showToast("注册失败 !");
							break;
						case -8:
							showToast("两次密码不一致!");
							break;
						case -9:
							showToast("密码空或包含非法字符!");
							break;
						case -10:
							showToast("密码太短!");
							break;
						case -11:
							showToast("服务器繁忙!");
							break;

						default:
							showToast("注册成功!");
							break;
						}
					} else {
						showToast("注册失败 !");
					}

				}
			};
			super.doProgressDialogAsync(registerCallable, registerCallback);
		}
	}

	private void doSinaAuth2() {
		// The token request is network I/O, so it runs on a plain thread, and the next activity is
		// started from that thread.
		new Thread() { // 新建一个线程去获取token
			@Override
			public void run() {
				String mUrl = Constants.SINA_WEIBO_TOKEN_URL;
				String callBack = Constants.SINA_WEIBO_OAUTH_CALLBACK;

				String tempStr = SinaTokenUtils.getRequestToken(callBack);

				// getRequestToken signals failure with the string "error", in which case nothing
				// further happens and no message is shown.
				if (!tempStr.equals("error")) {
					Uri uri = Uri.parse("http://example?" + tempStr);
					String oauth_token = uri.getQueryParameter("oauth_token")
							.trim();
					// Keeps the request-token secret in the field for the later access-token
					// exchange; the token itself stays local and is only appended to the authorize
					// address.
					oauth_token_secret = uri.getQueryParameter(
							"oauth_token_secret").trim();

					// The token is appended directly to SINA_WEIBO_TOKEN_URL, followed by the
					// callback as oauth_callback.
					mUrl += oauth_token;
					mUrl += "&oauth_callback=" + callBack;
					Intent it = new Intent();
					it.putExtra("url", mUrl);
					it.putExtra(BaseActivity.SERIALIZABLE__KEY, video);
					it.setClass(AccountActivity.this, SinaWebViewActivity.class);
					// With a negative request code Android delivers no result, so this behaves
					// like startActivity.
					AccountActivity.this.startActivityForResult(it, -1);
				}
			}
		}.start();
	}

	/**
	 * Checks run in order and stop at the first failure with a single toast; for example a valid
	 * email and nickname with an empty password shows only the password prompt. The method returns
	 * true only when all pass, including matching passwords.
	 */
	private boolean checkRegister(String email, String nickName,
			String password, String rePassword) {
		boolean res = false;
		if (StringUtil.isEmpty(email)) {
			showToast("请输入注册邮件地址");
		} else if (!StringUtil.isEMailAddress(email)) {
			showToast("请输入正确的邮件地址");
		} else if (StringUtil.isEmpty(nickName)) {
			showToast("请输入昵称");
		} else if (StringUtil.isEmpty(password)) {
			showToast("请输入注册密码");
		} else if (StringUtil.isEmpty(rePassword)) {
			showToast("请输入确认密码");
		} else if (!StringUtil.compare(password, rePassword)) {
			showToast("输入密码不一致");
		} else {
			res = true;
		}
		return res;
	}

	private boolean checkLogin(String name, String pass) {
		boolean res = false;
		if (StringUtil.isEmpty(name)) {
			showToast("请输入用户名");
		} else if (StringUtil.isEmpty(pass)) {
			showToast("请输入密码");
		} else {
			res = true;
		}
		return res;
	}

	/**
	 * Posts the Sina user id with type "xinlang" to the account auth endpoint; any exception
	 * leaves result null and returns false.
	 */
	public boolean doSaveAuthKankan() {
		String result = null;
		try {
			HttpPostUtil uapi = new HttpPostUtil(
					Constants.KANKAN_ACCOUNT_AUTH);
			uapi.addTextParameter("type", "xinlang");
			uapi.addTextParameter("id", user_id);
			byte[] b = uapi.send();
			// The reply bytes are decoded with the platform default charset.
			result = new String(b);
			Log.i("test", result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any reply other than the literal "Register Failed" is accepted as the bound user id and
		// saved together with the Sina id, token and secret.
		if (result != null && !result.equals("Register Failed")) {
			SinaAccessBean sinaAccessBean = new SinaAccessBean();
			sinaAccessBean.setUserId(user_id);
			sinaAccessBean.setUserKey(oauth_token);
			sinaAccessBean.setUserSecret(oauth_token_secret);
			sinaAccessBean.setBandUserId(result);

			Preferences.saveSinaAccessBean(AccountActivity.this,
					sinaAccessBean);
			return true;
		}
		return false;
	}
}
