/*
 * Shows the splash screen while checking the server for a newer app version, then moves to the
 * next screen. onCreate hands pCallable and pCallback to doAsync. pCallable fetches the version
 * info; pCallback parses it, compares it with app_ver through checkVer, and then either shows an
 * update dialog or posts skipRunnable after 500 ms. skipRunnable picks the next screen from the
 * network state and from whether a nickname file exists.
 */
package com.telberio.videoplus.ipai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.api.WSError;
import com.telberio.videoplus.ipai.api.async.Callback;
import com.telberio.videoplus.ipai.api.http.HttpClientAPI;
import com.telberio.videoplus.ipai.api.json.JsonAPI;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * 启动页（检测版本）Activity
 */
public class SplashActivity  extends BaseActivity
{
	/**
	 * Returns the raw reply from the version URL, or null when the request throws WSError, which
	 * sends pCallback straight to the delayed skip.
	 */
	Callable<String> pCallable = new Callable<String>()
	{
		@Override
		public String call() throws Exception
		{
			String result = null;
			try
			{
				result = HttpClientAPI.doGet2Api(VideoPlusApplication.getUrlVer(SplashActivity.this), null);
			} catch (WSError e)
			{
				e.printStackTrace();
			}
			return result;
		}
	};
	
	 Callback<String> pCallback = new Callback<String>()
	 {
		@Override
		public void onCallback(String pCallbackValue)
		{
			// With no response, or one that does not parse, the splash still moves on after 500 ms.
			if(pCallbackValue != null)
			{
				JsonAPI jsonApi = new JsonAPI();
				HashMap<String,String> hashMap = jsonApi.analyVersionInfo(pCallbackValue);
				
				if (hashMap != null)
				{
					String  latestVersionNo = hashMap.get("versionStr");
					String  updateType = hashMap.get("upgradeType");
					String  updateContent = hashMap.get("upgradeDescription");
					String  downLoadUrl = hashMap.get("downloadUrl");
					
					// 0 means no update; 1 and 2 pass true and false to updateApplicationDialog.
					// Neither of them posts skipRunnable, so leaving the splash is not scheduled
					// here in those cases.
					int result = checkVer(latestVersionNo,updateType);
					switch(result)
					{
						case 0://无更新
							new Handler().postDelayed(skipRunnable, 500);
							break;
						case 1://升级一下
							VideoPlusApplication.updateApplicationDialog(SplashActivity.this,updateContent,true,downLoadUrl);
							break;
						case 2://强制升级
							VideoPlusApplication.updateApplicationDialog(SplashActivity.this,updateContent,false,downLoadUrl);
							break;
						default:
							break;
					}
				}
				else
				{
					new Handler().postDelayed(skipRunnable, 500);
				}
			}
			else
			{
				new Handler().postDelayed(skipRunnable, 500);
			}
		}
	 };

	 Runnable skipRunnable = new Runnable()
	 {
		@Override
		public void run()
		{
			// Without a network, the user is sent to VideoCascadeActivity after a toast; this
			// branch calls neither finish nor the zoom transition itself.
			if(!VideoPlusApplication.checkNetWorkStatus(SplashActivity.this))
			{
				showToast(getResources().getString(R.string.network_error));
				
				VideoCascadeActivity.launch(SplashActivity.this,BaseActivity.REQUEST_CODE_DEFAULT,BaseActivity.REQUEST_CODE_VIDEO_CASCADE);
			}
			else
			{
				// With a network, an existing nickname file opens BrowserActivity on the index
				// URL, marked as coming from init; otherwise InitActivity opens.
				if(VideoPlusApplication.isExistNickNameFile())
				{
					Intent intent = new Intent(SplashActivity.this,BrowserActivity.class);
					intent.putExtra("url", VideoPlusApplication.getUrlIndex(SplashActivity.this));
					intent.putExtra(BaseActivity.FROM_CODE_KEY, BaseActivity.REQUEST_CODE_INIT);
					intent.putExtra(BaseActivity.TO_CODE_KEY, BaseActivity.REQUEST_CODE_DEFAULT);
					
					SplashActivity.this.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(SplashActivity.this,InitActivity.class);  
					startActivity(intent);  // 开始一个新的Activity
				}
				
				// The transition is set right after starting the next activity and before finish,
				// which is where it takes effect.
				SplashActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				SplashActivity.this.finish();  // 关闭当前的activity
			}
		}
	 };
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        super.doAsync(pCallable, pCallback);
    }
    

    /**
     * Compares the dotted parts in turn as numbers: "1.10" is newer than "1.9.0", and "2.0" than
     * "1.0.0". A missing part counts as 0, and each part counts only its leading digits.
     */
    public int checkVer(String latestVersionNo , String updateType)
    {
        int result = 0;
        // 首先, 获得此客户端的版本号 为"app_ver"
        String[] currentParts = this.getResources().getString(R.string.app_ver).split("\\.");
        String[] latestParts = latestVersionNo.split("\\.");
        int compare = 0;
        // The loop stops at the first part that differs. For example, current "1.2" against latest
        // "1.2.1" ties on 1 and 2, then compares 1 with a missing 0, so compare is positive.
        for (int i = 0; compare == 0 && i < Math.max(latestParts.length, currentParts.length); i++)
        {
            compare = Integer.compare(versionPart(latestParts, i), versionPart(currentParts, i));
        }
        
        if(compare > 0)
        {
        	// A newer version whose upgradeType is neither "1" nor "2" still returns 0, the same
        	// as no update.
        	if (updateType.equalsIgnoreCase("2"))
        	{
        		result =  2;//表示硬更新
			}
        	else if (updateType.equalsIgnoreCase("1"))
        	{
				result = 1; // 软更新
			}
        }
		return result;
    }

    private static int versionPart(String[] parts, int i)
    {
        // Keeps only the leading digits: "3b" gives "3", while "rc1", or an index past the end,
        // gives "" and therefore 0.
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }
}
