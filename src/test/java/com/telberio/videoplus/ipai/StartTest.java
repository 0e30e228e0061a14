/*
 * Drives the start flow against queued version-file replies: every SplashActivity open requests
 * /ver.json, and the reply decides whether it moves straight on to InitActivity, BrowserActivity
 * or VideoCascadeActivity or first shows an update dialog. The nickname screen is covered on the
 * way, because a saved nickname changes where the next start leads. The last test calls checkVer
 * directly to pin down how version strings and upgrade types are compared.
 */
package com.telberio.videoplus.ipai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telberio.videoplus.ipai.activity.BrowserActivity;
import com.telberio.videoplus.ipai.activity.InitActivity;
import com.telberio.videoplus.ipai.activity.SplashActivity;
import com.telberio.videoplus.ipai.activity.VideoCascadeActivity;
import com.telberio.videoplus.ipai.api.json.JsonAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /**
     * Queues one JSON reply for the next version check, so it has to run before splash().
     * upgradeDescription becomes the dialog message and downloadUrl the download target.
     */
    private void answerVersion(String version, String type) {
        server.enqueue(new MockResponse().setBody("{\"versionStr\":\"" + version + "\",\"upgradeType\":\"" + type
                + "\",\"upgradeDescription\":\"新版本\",\"downloadUrl\":\"http://localhost:8765/app.apk\"}"));
    }

    /**
     * Opening the splash screen sends the version request; takeRequest waits for it, so the
     * request has surely happened before the test reads where the screen went.
     */
    private SplashActivity splash() throws Exception {
        SplashActivity splash = open(SplashActivity.class, intent(SplashActivity.class));
        assertEquals("/ver.json", server.takeRequest().getPath());
        return splash;
    }

    @Test
    public void noUpdateOpensNicknameScreenThenBrowser() throws Exception {
        // In these tests 1.0.0 is treated as no update and 1.0.1 as an update, so this reply shows
        // no dialog.
        answerVersion("1.0.0", "1");
        SplashActivity splash = splash();
        // With no nickname saved yet, the first start leads to InitActivity and the splash screen
        // finishes.
        assertEquals(InitActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        InitActivity init = open(InitActivity.class, intent(InitActivity.class));
        init.findViewById(R.id.toBrowserTextView).performClick();
        // An empty nickname gives only a toast and starts nothing.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(init).getNextStartedActivity());
        ((android.widget.EditText) init.findViewById(R.id.nickNameEditText)).setText("小明");
        init.findViewById(R.id.toBrowserTextView).performClick();
        // The nickname is stored through JsonAPI before the browser opens on the server's /index
        // page.
        assertEquals("小明", new JsonAPI().getNickName());
        Intent browser = shadowOf(init).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://localhost:8765/index", browser.getStringExtra("url"));

        // Once a nickname is saved, a later start skips InitActivity and goes to BrowserActivity
        // with FROM_CODE_KEY 1005.
        answerVersion("1.0.0", "0");
        SplashActivity again = splash();
        Intent home = next(again);
        assertEquals(BrowserActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1005, home.getIntExtra("FROM_CODE_KEY", 0));
    }

    @Test
    public void failedCheckOrNoNetworkStillMovesOn() throws Exception {
        // A reply that is not JSON still lets the flow go on to InitActivity rather than stopping
        // on the splash screen.
        server.enqueue(new MockResponse().setBody("<html></html>"));
        assertEquals(InitActivity.class.getName(), next(splash()).getComponent().getClassName());

        // With the network marked down, the flow leads to VideoCascadeActivity instead, even
        // though a version request is still recorded.
        server.enqueue(new MockResponse().setResponseCode(500));
        networkDown();
        SplashActivity splash = splash();
        assertEquals(VideoCascadeActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void softUpdateCanBePutOff() throws Exception {
        answerVersion("1.0.1", "1");
        SplashActivity splash = splash();
        // The dialog does not appear at once after opening, so the test polls until one exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本", shadowOf(dialog).getMessage().toString());
        // The negative button puts the update off, and the flow goes on as if there had been none.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(InitActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOnlyUpdates() throws Exception {
        answerVersion("1.0.1", "2");
        SplashActivity splash = splash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Type 2 hides the negative button, so the update cannot be put off.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // Letting a second pass shows that nothing starts on its own while the forced dialog
        // waits.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Only the positive button moves on: it opens downloadUrl with ACTION_VIEW and finishes
        // the splash screen.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://localhost:8765/app.apk", download.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void checkVerComparesDottedVersionsAndType() throws Exception {
        // A 404 reply just satisfies the version request made on open; checkVer is then called
        // directly.
        server.enqueue(new MockResponse().setResponseCode(404));
        SplashActivity splash = splash();
        // Expected results: 0.9.9 gives 0; 1.0.1 with type 3 gives 0, so an unknown type counts as
        // no update even for a newer version; 2.0 with only two parts gives 1; and 1.0.1a with a
        // letter suffix still gives 1.
        assertEquals(0, splash.checkVer("0.9.9", "1"));
        assertEquals(0, splash.checkVer("1.0.1", "3"));
        assertEquals(1, splash.checkVer("2.0", "1"));
        assertEquals(1, splash.checkVer("1.0.1a", "1"));
    }
}
