/*
 * Tests the player screen. It loads a file registered with the shadow media player, toggles pause
 * and play from one control and shares the title and detail. It shows the play icon when playback
 * ends and asks before leaving.
 */
package com.telberio.videoplus.ipai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.telberio.videoplus.ipai.activity.PlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {
    private static final String URL = "http://localhost:8765/files/a.mp4";

    private static int picture(ImageView v) {
        // Reads the resource id the drawable was created from, so icons compare by resource.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesSharesAndAsksBeforeLeaving() {
        // Registers a 10000 ms duration for the address so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
        PlayerActivity player = open(PlayerActivity.class, intent(PlayerActivity.class)
                .putExtra("URL", URL).putExtra("name", "标题").putExtra("detail", "详情"));
        idle();
        // Once prepared, the loading overlay is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.loadingLL).getVisibility());
        ImageView control = player.findViewById(R.id.ctrImageView);

        // Playback starts by itself, so the first tap pauses and shows the play icon.
        tap(control);
        assertEquals(R.drawable.btn_main_play_up, picture(control));
        tap(control);
        assertEquals(R.drawable.btn_pause, picture(control));

        tap(player.findViewById(R.id.shareImageView));
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("：标题:详情；"));

        // Eleven seconds passes the 10-second end, so completion restores the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(R.drawable.btn_main_play_up, picture(control));

        back(player);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back only shows the dialog; confirming it closes the screen.
        assertFalse(player.isFinishing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());
    }
}
