/*
 * Common base for the app's activities: each instance registers itself in
 * VideoPlusApplication.sAllActivity on creation, and subclasses get a short toast helper and
 * wrappers that pass background work to AsyncUtils with this activity as context. The string keys
 * and request codes are shared by launch helpers and onCreate methods to carry the caller code,
 * target code and a Serializable payload through intents.
 */
package com.telberio.videoplus.ipai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.telberio.videoplus.ipai.VideoPlusApplication;
import com.telberio.videoplus.ipai.api.async.AsyncUtils;
import com.telberio.videoplus.ipai.api.async.Callback;
import com.telberio.videoplus.ipai.api.async.ProgressCallable;
import com.telberio.videoplus.ipai.view.MenuLayout;

import java.util.concurrent.Callable;

public class BaseActivity extends Activity {
    public static final String FROM_CODE_KEY        = "FROM_CODE_KEY";
    public static final String TO_CODE_KEY          = "TO_CODE_KEY";
    public static final String SERIALIZABLE__KEY    = "SERIALIZABLE__KEY";

    public static final int REQUEST_CODE_DEFAULT            = 1000;
    public static final int REQUEST_CODE_CAMERA             = 1001;
    public static final int REQUEST_CODE_VIDEO_CASCADE      = 1002;
    public static final int REQUEST_CODE_MY_VIDEO           = 1003;
    public static final int REQUEST_CODE_SAVE_VIDEO         = 1004;
    public static final int REQUEST_CODE_INIT               = 1005;
    public static final int REQUEST_CODE_UPLOAD             = 1006;
    public static final int REQUEST_CODE_ACCOUNT            = 1007;
    public static final int REQUEST_CODE_NETWORK_ERROR      = 1008;
    public static final int REQUEST_CODE_SETTING            = 1009;


    /**
     * A subclass field with the same name hides these; AccountActivity does so for FROM_CODE.
     */
    protected int FROM_CODE = 0;
    protected int TO_CODE = 0;

    protected MenuLayout menuLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows super.onCreate, so every subclass that calls super.onCreate is
        // added to the application-wide list.
        VideoPlusApplication.sAllActivity.add(this);
    }

    /*  Toast消息*/
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected <T> void doProgressDialogAsync(final ProgressCallable<T> pCallable, final Callback<T> pCallback) {
        doProgressDialogAsync(pCallable, pCallback, null);
    }

    protected <T> void doProgressDialogAsync(final ProgressCallable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
        AsyncUtils.doProgressDialogAsync(this, pCallable, pCallback, pExceptionCallback);
    }

    protected <T> void doAsync(final Callable<T> pCallable, final Callback<T> pCallback) {
        // Unlike the progress-dialog variant, this passes a fixed loading message to AsyncUtils.
        AsyncUtils.doAsync(this, null, "内容读取中，请稍等...", pCallable, pCallback, null, false);
    }
}
