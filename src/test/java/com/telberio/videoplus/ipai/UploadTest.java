/*
 * Follows a video from the upload screen to the server. UploadActivity checks title and
 * description, sends a logged-out user to AccountActivity and otherwise starts UploadService and
 * opens MyVideoActivity. The service posts the file to /upload/entity, then a form to /upload/info
 * that reuses the first reply as fileName, while MyVideoActivity shows progress and the result.
 * The last two tests call HttpPostUtil and HttpClientAPI directly for the multipart body, its
 * progress messages and how failures are reported.
 */
package com.telberio.videoplus.ipai;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.telberio.videoplus.ipai.activity.AccountActivity;
import com.telberio.videoplus.ipai.activity.MyVideoActivity;
import com.telberio.videoplus.ipai.activity.UploadActivity;
import com.telberio.videoplus.ipai.api.WSError;
import com.telberio.videoplus.ipai.api.http.HttpClientAPI;
import com.telberio.videoplus.ipai.api.http.HttpPostUtil;
import com.telberio.videoplus.ipai.api.json.JsonAPI;
import com.telberio.videoplus.ipai.bean.AccountBean;
import com.telberio.videoplus.ipai.bean.NickNameBean;
import com.telberio.videoplus.ipai.bean.VideoBean;
import com.telberio.videoplus.ipai.service.UploadService;
import com.telberio.videoplus.ipai.api.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends AppTestBase {

    /**
     * The nickname is saved first because the default title is built from it: 小明_v1 for video v1.
     * Without a nickname the title only ends with _v1.
     */
    private UploadActivity uploadScreen(VideoBean video) {
        NickNameBean nick = new NickNameBean();
        nick.setNickName("小明");
        new JsonAPI().saveNickName(app, nick);
        return open(UploadActivity.class, intent(UploadActivity.class).putExtra("SERIALIZABLE__KEY", video));
    }

    /**
     * Both fields are overwritten on every call, so one screen can be reused for all the refused
     * cases.
     */
    private static void submit(UploadActivity upload, String title, String desc) {
        ((EditText) upload.findViewById(R.id.uplaodTitleEditText)).setText(title);
        ((EditText) upload.findViewById(R.id.uplaodDescEditText)).setText(desc);
        tap(upload.findViewById(R.id.uploadTextView));
    }

    @Test
    public void titleAndDescriptionAreCheckedAndLoginIsAskedFor() throws Exception {
        VideoBean video = saveVideo("v1", "海边");
        UploadActivity unnamed = open(UploadActivity.class, intent(UploadActivity.class).putExtra("SERIALIZABLE__KEY", video));
        assertTrue(((EditText) unnamed.findViewById(R.id.uplaodTitleEditText)).getText().toString().endsWith("_v1"));
        UploadActivity upload = uploadScreen(video);
        assertEquals("小明_v1", ((EditText) upload.findViewById(R.id.uplaodTitleEditText)).getText().toString());
        // Each row holds a title, a description and the expected toast. The limits are 28
        // characters for the title and 60 for the description, so 29 t's and 61 d's are refused;
        // the char-array trick builds those runs.
        String[][] refused = {{"", "d", "请输入标题!"}, {new String(new char[29]).replace('\0', 't'), "d", "标题仅支持28个字符!"},
                {"t", "", "请输入描述!"}, {"t", new String(new char[61]).replace('\0', 'd'), "描述仅支持60个字符!"}};
        for (String[] r : refused) {
            submit(upload, r[0], r[1]);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused submissions started an activity.
        assertEquals(null, shadowOf(upload).getNextStartedActivity());
        submit(upload, "标题", "描述");
        Intent account = shadowOf(upload).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        // Logged out, a valid submission goes to AccountActivity, and the video travels along
        // under the same extra key.
        assertEquals("v1", ((VideoBean) account.getSerializableExtra("SERIALIZABLE__KEY")).getId());
    }

    @Test
    public void loggedInUploadPostsFileThenDetailsAndMarksVideo() throws Exception {
        AccountBean account = new AccountBean();
        account.setUid("1001");
        Preferences.saveKanKanAccessBean(app, account);
        VideoBean video = saveVideo("v1", "海边");
        UploadActivity upload = uploadScreen(video);
        submit(upload, "标题", "描述");
        // The upload service intent is taken as the most recently started service.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent service = started.get(started.size() - 1);
        assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
        Intent mine = shadowOf(upload).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), mine.getComponent().getClassName());
        TextView status = open(MyVideoActivity.class, mine).findViewById(R.id.myUplaodTextView);
        final List<String> shown = new ArrayList<String>();
        // The watcher keeps every text the status view shows, so the early progress text can still
        // be checked after the upload has finished.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        // Replies are served in order: the file post gets kept-v1.mp4, which must come back as
        // fileName in the info form, and the info post gets 1.
        server.enqueue(new MockResponse().setBody("kept-v1.mp4"));
        server.enqueue(new MockResponse().setBody("1"));
        // Robolectric only records started services, so the service is built and run by hand with
        // the captured intent.
        Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
        RecordedRequest file = server.takeRequest();
        assertEquals("/upload/entity", file.getPath());
        assertTrue(file.getBody().readUtf8().contains("name=\"Filedata\"; filename=\"v1.mp4\""));
        RecordedRequest info = server.takeRequest();
        assertEquals("/upload/info", info.getPath());
        // The form arrives URL-encoded and is decoded before comparing. Its uid field joins the
        // uid and the nickname with a pipe, as 1001|小明, and tags is sent empty.
        String form = URLDecoder.decode(info.getBody().readUtf8(), "UTF-8");
        assertTrue(form, form.startsWith("uid=1001|小明&title=标题&memo=描述&tags=&fileName=kept-v1.mp4&author=小明"));

        // The stored status and the label change only after both requests return, so both are
        // polled. The first text shown must be a percentage such as 37%.
        waitFor(() -> new JsonAPI().getMyVideo(true).get(0).getUploadStatus() == VideoBean.UPLOAD_STATUS_OK);
        waitFor(() -> "上传成功".equals(status.getText().toString()));
        assertTrue(shown.toString(), shown.get(0).matches("\\d+%"));
    }

    @Test
    public void failedUploadSaysSoAndFreesTheVideo() throws Exception {
        // The service is started with explicit extras and no login. The second reply of 500 makes
        // the info post fail after the file post succeeded.
        VideoBean video = saveVideo("v1", "海边");
        MyVideoActivity mine = open(MyVideoActivity.class, intent(MyVideoActivity.class).putExtra("SERIALIZABLE__KEY", video));
        server.enqueue(new MockResponse().setBody("kept-v1.mp4"));
        server.enqueue(new MockResponse().setResponseCode(500));
        UploadService service = Robolectric.buildService(UploadService.class, intent(UploadService.class)
                .putExtra("EXTRA_UPLOAD_ENTRY", video).putExtra("EXTRA_UPLOAD_UID_KEY", "1001").putExtra("EXTRA_UPLOAD_AUTHOR_KEY", "小明")
                .putExtra("EXTRA_UPLOAD_TITLE_KEY", "标题").putExtra("EXTRA_UPLOAD_DESC_KEY", "描述")).create().startCommand(0, 1).get();
        TextView status = mine.findViewById(R.id.myUplaodTextView);
        waitFor(() -> "上传失败".equals(status.getText().toString()));
        // After the failure, the delete row reaches its confirm dialog again.
        tap(mine.findViewById(R.id.deleteLL));
        assertTrue("delete asks again", ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A restart with a null intent must send nothing, so the request count stays at the two
        // from the first run.
        service.onStartCommand(null, 0, 2); // restarted as sticky, with no intent
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void multipartBodyCarriesTextAndFileWithProgress() throws Exception {
        // 50000 bytes make the body larger than that size and give the progress reporting several
        // steps.
        File file = new File(app.getCacheDir(), "clip.mp4");
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        out.write(new byte[50000]);
        out.close();
        final List<Integer> progress = new ArrayList<Integer>();
        // Every progress message must have what 2 and carry an Integer percentage.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(2, msg.what);
                progress.add((Integer) msg.obj);
            }
        };
        server.enqueue(new MockResponse().setBody("ok"));
        HttpPostUtil post = new HttpPostUtil("http://localhost:8765/upload/entity", handler);
        post.addTextParameter("type", "xinlang");
        post.addFileParameter("Filedata", file);
        assertEquals("ok", new String(post.send(), "UTF-8"));
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        // ISO-8859-1 maps each byte to one char, so the string length matches the byte count
        // checked below.
        String body = request.getBody().readString(java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"type\"\r\n\r\nxinlang\r\n"));
        assertTrue(body.contains("filename=\"clip.mp4\""));
        assertTrue(body.length() > 50000);
        // Progress messages are queued on the main looper; running it delivers them, and the last
        // must be 100.
        idle();
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(progress.size() > 1);
    }

    @Test
    public void failedRequestsBecomeWSError() throws Exception {
        // A 500 reply becomes a WSError rather than a result. The parameter pairs were joined into
        // the query a=1&b=2.
        server.enqueue(new MockResponse().setResponseCode(500));
        try {
            HttpClientAPI.doGet2Api("http://localhost:8765/ver.json", new String[][] {{"a", "1"}, {"b", "2"}});
            fail();
        } catch (WSError e) {
            assertEquals("/ver.json?a=1&b=2", server.takeRequest().getPath());
        }
        // With the server shut down, the connection failure is also reported as a WSError, and its
        // message mentions Connect.
        server.shutdown();
        try {
            HttpClientAPI.doGet2Api("http://localhost:8765/ver.json", null);
            fail();
        } catch (WSError e) {
            assertTrue(e.getMessage().contains("Connect"));
        }
    }
}
