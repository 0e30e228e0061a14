/*
 * Tests of the in-app browser's link handling and bottom menu. Links go through the WebView
 * client, and the execute query value picks the action. A value of 1 plays the file in the player,
 * 3 hands the whole address to an ACTION_VIEW intent, 4 shares through a chooser, and other links
 * load in the page. Without a network the browser opens an error page with the same menu, where
 * back closes every open screen and stops the message service.
 */
package com.telberio.videoplus.ipai;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.telberio.videoplus.ipai.activity.BrowserActivity;
import com.telberio.videoplus.ipai.activity.CameraActivity;
import com.telberio.videoplus.ipai.activity.MyVideoActivity;
import com.telberio.videoplus.ipai.activity.NetWorkErrorActivity;
import com.telberio.videoplus.ipai.activity.PlayerActivity;
import com.telberio.videoplus.ipai.activity.VideoCascadeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserTest extends AppTestBase {
    /**
     * Player hand-offs carry this address with the query removed.
     */
    private static final String FILE = "http://localhost:8765/files/a.mp4";

    private BrowserActivity browser;
    private WebView webView;

    private void openIndex() {
        browser = open(BrowserActivity.class, intent(BrowserActivity.class).putExtra("url", "http://localhost:8765/index"));
        webView = browser.findViewById(R.id.WebView01);
        // Waits for the start address to load before any link is followed.
        waitFor(() -> "http://localhost:8765/index".equals(shadowOf(webView).getLastLoadedUrl()));
    }

    /** A link tapped in the page goes through the WebView client, as a user's tap does. */
    private void follow(String link) {
        // Every link, plain pages included, must be taken over by the client rather than left to
        // the WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
    }

    @Test
    public void linksPlayShareOpenOrLoad() {
        openIndex();
        // The plain link first: a hand-off still loads a null url in the page after its screen starts.
        follow("http://localhost:8765/page2");
        waitFor(() -> "http://localhost:8765/page2".equals(shadowOf(webView).getLastLoadedUrl()));
        // name is percent-decoded as UTF-8, and the + in detail becomes a space.
        follow(FILE + "?execute=1&name=%E6%A0%87%E9%A2%98&detail=a+b");
        Intent play = next(browser);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(FILE, play.getStringExtra("URL"));
        assertEquals("标题", play.getStringExtra("name"));
        assertEquals("a b", play.getStringExtra("detail"));

        // For execute=3 the address keeps its query.
        follow("http://localhost:8765/app.apk?execute=3");
        Intent view = next(browser);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8765/app.apk?execute=3", view.getDataString());

        follow(FILE + "?execute=4&name=%E6%A0%87%E9%A2%98&detail=d");
        Intent chooser = next(browser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text joins name and detail as name:detail.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("：标题:d；"));
    }

    @Test
    public void addressesThatDoNotParseLoadInThePage() {
        openIndex();
        // A broken percent escape keeps the address from parsing, so it is loaded as-is and no
        // screen starts.
        follow(FILE + "?execute=1&name=%zz");
        waitFor(() -> (FILE + "?execute=1&name=%zz").equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(null, shadowOf(browser).getNextStartedActivity());
    }

    /**
     * The home, record and my-videos entries open the browser, the camera screen and the video
     * list; this is checked on each screen that shows the menu.
     */
    private void assertMenuOpens(Activity screen) {
        tap(screen.findViewById(R.id.homeLL));
        assertEquals(BrowserActivity.class.getName(), next(screen).getComponent().getClassName());
        tap(screen.findViewById(R.id.cameraLL));
        assertEquals(CameraActivity.class.getName(), next(screen).getComponent().getClassName());
        tap(screen.findViewById(R.id.photoLL));
        assertEquals(VideoCascadeActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void bottomMenuOpensHomeRecordAndMyVideos() throws Exception {
        openIndex();
        assertMenuOpens(browser);
        assertMenuOpens(open(VideoCascadeActivity.class, intent(VideoCascadeActivity.class)));
        // The my-videos screen is opened with a saved video as its extra.
        assertMenuOpens(open(MyVideoActivity.class, intent(MyVideoActivity.class)
                .putExtra("SERIALIZABLE__KEY", saveVideo("v1", "desc"))));
    }

    @Test
    public void noNetworkShowsErrorPageWithMenuAndBackExits() {
        networkDown();
        BrowserActivity offline = open(BrowserActivity.class, intent(BrowserActivity.class).putExtra("url", "http://localhost:8765/index"));
        Intent error = next(offline);
        assertEquals(NetWorkErrorActivity.class.getName(), error.getComponent().getClassName());
        NetWorkErrorActivity page = open(NetWorkErrorActivity.class, error);
        assertMenuOpens(page);

        Activity list = open(VideoCascadeActivity.class, intent(VideoCascadeActivity.class));
        // A second screen stays open so the test shows that back closes more than the error page.
        NetWorkErrorActivity last = open(NetWorkErrorActivity.class, error);
        last.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back exits the app", list.isFinishing() && last.isFinishing());
        // Back also stops the message service.
        assertEquals("com.telberio.videoplus.ipai.service.MessageService",
                shadowOf(last).getNextStoppedService().getComponent().getClassName());
    }
}
