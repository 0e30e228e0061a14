/*
 * Checks the settings screen in both login states by tapping its rows and reading which activity
 * each tap starts, or which toast, dialog or label change it causes instead. The login state is
 * set only through Preferences before the screen opens, so each test opens its own SettingActivity
 * after that setup.
 */
package com.telberio.videoplus.ipai;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.telberio.videoplus.ipai.activity.AccountActivity;
import com.telberio.videoplus.ipai.activity.BrowserActivity;
import com.telberio.videoplus.ipai.activity.SettingActivity;
import com.telberio.videoplus.ipai.activity.SinaWebViewActivity;
import com.telberio.videoplus.ipai.activity.VideoCascadeActivity;
import com.telberio.videoplus.ipai.api.Preferences;
import com.telberio.videoplus.ipai.bean.AccountBean;
import com.telberio.videoplus.ipai.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestBase {

    /**
     * Taps one row and returns the next activity the screen started, or null when the tap started
     * none. Robolectric removes each started intent from its queue as it hands it out, so every
     * call sees only what the latest tap started.
     */
    private static Intent opened(SettingActivity s, int row) {
        tap(s.findViewById(row));
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    public void loggedOutRowsSignInFeedbackFollowAndBack() {
        SettingActivity s = open(SettingActivity.class, intent(SettingActivity.class));
        assertEquals("登录", ((TextView) s.findViewById(R.id.loginOrOutTV)).getText().toString());
        Intent account = opened(s, R.id.loginOrOutLL);
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(1009, account.getIntExtra("FROM_CODE_KEY", 0));

        // Logged out, the own-page row starts nothing and only shows a toast asking the user to
        // log in first.
        assertNull(opened(s, R.id.myHomeLL));
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

        Intent mail = opened(s, R.id.sendMailLL);
        // The mail row's intent carries the actual send intent under EXTRA_INTENT, so the rfc822
        // type is read from that inner intent.
        assertEquals("message/rfc822", mail.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());

        Intent follow = opened(s, R.id.attentionLL);
        assertEquals(SinaWebViewActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals(Constants.KANKAN_SINA_WEIBO, follow.getStringExtra("url"));

        assertEquals(VideoCascadeActivity.class.getName(), opened(s, R.id.backIV).getComponent().getClassName());
    }

    @Test
    public void loggedInOpensOwnPageAndLogsOutAfterAsking() {
        AccountBean bean = new AccountBean();
        bean.setUid("1001");
        // Saving an account bean with a uid is what makes the screen open logged in, with the
        // label reading 退出登录 instead of 登录.
        Preferences.saveKanKanAccessBean(app, bean);
        SettingActivity s = open(SettingActivity.class, intent(SettingActivity.class));
        TextView label = s.findViewById(R.id.loginOrOutTV);
        assertEquals("退出登录", label.getText().toString());

        Intent page = opened(s, R.id.myHomeLL);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the server base, then /home/, then the saved uid, here 1001.
        assertEquals("http://localhost:8765/home/1001", page.getStringExtra("url"));
        assertEquals(1009, page.getIntExtra("FROM_CODE_KEY", 0));

        // Logged in, the same row starts nothing and asks first; only the positive button logs
        // out, and the label view already held is updated in place.
        assertNull(opened(s, R.id.loginOrOutLL));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(VideoPlusApplication.isLogin(app));
        assertEquals("登录", label.getText().toString());
    }
}
