/*
 * Checks the video list and the single-video screen against videos saved through the test base.
 * VideoCascadeActivity spreads items across three column layouts, newest first, and loads more
 * when scrolled to the bottom. MyVideoActivity edits, shares, starts an upload for and deletes one
 * video, and the stored list read back through JsonAPI must follow each change.
 */
package com.telberio.videoplus.ipai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telberio.videoplus.ipai.activity.MyVideoActivity;
import com.telberio.videoplus.ipai.activity.SettingActivity;
import com.telberio.videoplus.ipai.activity.UploadActivity;
import com.telberio.videoplus.ipai.activity.VideoCascadeActivity;
import com.telberio.videoplus.ipai.api.json.JsonAPI;
import com.telberio.videoplus.ipai.bean.VideoBean;
import com.telberio.videoplus.ipai.view.LazyScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoListTest extends AppTestBase {

    /**
     * Counts shown items across all columns by adding up each column's child count.
     */
    private static int items(LinearLayout container) {
        int n = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            n += ((LinearLayout) container.getChildAt(i)).getChildCount();
        }
        return n;
    }

    /**
     * Reads the description label of the item at a column and row.
     */
    private static String desc(LinearLayout container, int column, int row) {
        LinearLayout item = (LinearLayout) ((LinearLayout) container.getChildAt(column)).getChildAt(row);
        return ((TextView) item.findViewById(R.id.descTextView)).getText().toString();
    }

    @Test
    public void listsNewestFirstInThreeColumnsAndPagesOnScroll() throws Exception {
        // Seventeen videos are saved and v17's file is then deleted, so the newest shown is v16: a
        // video without its file is left out. The first page shows 15 items.
        for (int i = 1; i <= 17; i++) {
            saveVideo("v" + i, "video " + i);
        }
        new File(VideoPlusApplication.dataRoot + "v17.mp4").delete();
        VideoCascadeActivity list = open(VideoCascadeActivity.class, intent(VideoCascadeActivity.class));
        LinearLayout container = list.findViewById(R.id.waterfall_container);
        assertEquals(3, container.getChildCount());
        assertEquals(15, items(container));
        // Items are dealt across the columns, so v16 tops column 0 and v15 tops column 1.
        // Descriptions are shown in quotes.
        assertEquals("\"video 16\"", desc(container, 0, 0));
        assertEquals("\"video 15\"", desc(container, 1, 0));

        LazyScrollView scroll = list.findViewById(R.id.waterfall_scroll);
        // Scrolling far past the end triggers the next page; idle lets it load the one remaining
        // video, for 16 items.
        scroll.scrollTo(0, 100000);
        idle();
        assertEquals(16, items(container));

        ((LinearLayout) container.getChildAt(0)).getChildAt(0).findViewById(R.id.waterfall_image).performClick();
        // The image tap just above opens MyVideoActivity for the top item, v16.
        Intent mine = shadowOf(list).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("v16", ((VideoBean) mine.getSerializableExtra("SERIALIZABLE__KEY")).getId());

        tap(list.findViewById(R.id.settingIV));
        assertEquals(SettingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myVideoShowsEditsSharesUploadsAndDeletes() throws Exception {
        VideoBean video = saveVideo("v1", "old");
        saveVideo("v2", "other");
        MyVideoActivity mine = open(MyVideoActivity.class, intent(MyVideoActivity.class).putExtra("SERIALIZABLE__KEY", video));
        // The test expects the saved video to show 0.01MB and a date beginning 1970-01-01.
        assertEquals("视频大小:0.01MB", ((TextView) mine.findViewById(R.id.sizeTextView)).getText().toString());
        assertTrue(((TextView) mine.findViewById(R.id.dateTextView)).getText().toString().startsWith("拍摄于:1970-01-01"));
        TextView desc = mine.findViewById(R.id.myDescTextView);
        assertEquals("old", desc.getText().toString());

        // Tapping the description opens an edit dialog. The positive button updates both the label
        // and the stored entry.
        tap(desc);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.modifyDescEV)).setText("new");
        click(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("new", desc.getText().toString());
        assertEquals("new", new JsonAPI().getMyVideo(true).get(0).getDesc());

        tap(mine.findViewById(R.id.myShareLL));
        // The send intent comes wrapped under EXTRA_INTENT, and its stream Uri points at the video
        // file.
        Intent share = shadowOf(mine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(video.getVideoPath(), share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());

        tap(mine.findViewById(R.id.myUploadLL));
        Intent upload = shadowOf(mine).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());

        // Confirming delete removes v1 from the stored list and deletes its file, while v2 stays.
        tap(mine.findViewById(R.id.deleteLL));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        List<VideoBean> left = new JsonAPI().getMyVideo(true);
        assertEquals(1, left.size());
        assertEquals("v2", left.get(0).getId());
        assertFalse(new File(video.getVideoPath()).exists());
    }

    @Test
    public void deletingAnUnknownVideoKeepsTheList() throws Exception {
        saveVideo("a", "A");
        VideoBean unknown = new VideoBean();
        unknown.setId("zzz");
        unknown.setVideoPath(VideoPlusApplication.dataRoot + "zzz.mp4");
        new JsonAPI().deleteMyVideo(app, unknown);
        assertEquals(1, new JsonAPI().getMyVideo(true).size());
    }
}
