/*
 * Robolectric tests of the account screen. Registration and login forms are checked locally before
 * any request, and the server's numeric replies turn into toasts and a saved uid. Sina OAuth
 * sign-in runs through a web screen and back, signs the access-token request, binds the account
 * and opens the upload screen with the video it was given. Replies come from the MockWebServer
 * queue in order, one per request. Results arrive off the main thread, so the tests wait on toasts
 * or started screens.
 */
package com.telberio.videoplus.ipai;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.telberio.videoplus.ipai.activity.AccountActivity;
import com.telberio.videoplus.ipai.activity.SinaWebViewActivity;
import com.telberio.videoplus.ipai.activity.UploadActivity;
import com.telberio.videoplus.ipai.api.Preferences;
import com.telberio.videoplus.ipai.bean.VideoBean;
import com.telberio.videoplus.ipai.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import oauth.signpost.OAuth;
import oauth.signpost.basic.HttpURLConnectionRequestAdapter;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.signature.HmacSha1MessageSigner;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * Opens the account screen with a from-code and an optional video, both passed as intent
     * extras under the keys the screen reads.
     */
    private AccountActivity account(int fromCode, VideoBean video) {
        return open(AccountActivity.class, intent(AccountActivity.class)
                .putExtra("FROM_CODE_KEY", fromCode).putExtra("SERIALIZABLE__KEY", video));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void register(AccountActivity a, String email, String name, String password, String again) {
        type(a, R.id.emailEditText, email);
        type(a, R.id.userNameEditText, name);
        type(a, R.id.passwordEditText, password);
        type(a, R.id.rePasswordEditText, again);
        // Cleared before the tap so a toast left from the previous attempt cannot satisfy the next
        // check.
        ShadowToast.reset();
        tap(a.findViewById(R.id.registerButton));
    }

    private static void awaitToast(String text) {
        // Polls because the reply toast appears only after the background request returns.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerChecksTheFormAndShowsTheServersAnswer() throws Exception {
        AccountActivity a = account(1000, null);
        register(a, "", "小明", "123456", "123456");
        assertEquals("请输入注册邮件地址", ShadowToast.getTextOfLatestToast());
        register(a, "xm@mail", "小明", "123456", "123456");
        assertEquals("请输入正确的邮件地址", ShadowToast.getTextOfLatestToast());
        register(a, "xm@mail.cn", "小明", "123456", "654321");
        assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());
        // The three rejected forms sent no request.
        assertEquals(0, server.getRequestCount());

        // One queued reply per request; "1001", trailing newline included, is reported as a
        // successful registration.
        server.enqueue(new MockResponse().setBody("1001\n"));
        register(a, "xm@mail.cn", "小明", "123456", "123456");
        awaitToast("注册成功!");
        // The user name travels percent-encoded as UTF-8, while the e-mail address is sent as
        // typed.
        assertEquals("/account/register?username=%E5%B0%8F%E6%98%8E&email=xm@mail.cn&password=123456&password2=123456",
                server.takeRequest().getPath());
        // "-3" on register is reported as a taken user name.
        server.enqueue(new MockResponse().setBody("-3"));
        register(a, "xm@mail.cn", "小明", "123456", "123456");
        awaitToast("用户名已存在!");
    }

    private static void login(AccountActivity a, String name, String password) {
        type(a, R.id.accountEditText, name);
        type(a, R.id.loginPasswordEditText, password);
        ShadowToast.reset();
        tap(a.findViewById(R.id.loginTextView));
    }

    @Test
    public void loginSavesTheUidAndReturnsToUpload() throws Exception {
        AccountActivity a = account(1006, null);
        login(a, "", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // On login "-3" means a wrong name or password, and no login is recorded.
        server.enqueue(new MockResponse().setBody("-3"));
        login(a, "小明", "bad");
        awaitToast("用户名或密码错误!");
        assertFalse(VideoPlusApplication.isLogin(app));

        server.enqueue(new MockResponse().setBody("1001"));
        login(a, "小明", "123456");
        awaitToast("登录成功!");
        // Discards the failed attempt's request so the next take returns the successful login.
        server.takeRequest();
        assertEquals("/account/login?username=%E5%B0%8F%E6%98%8E&password=123456", server.takeRequest().getPath());
        assertEquals("1001", Preferences.getLocalUid(app));
        // The password must not be kept anywhere in the access preferences.
        assertFalse(app.getSharedPreferences(Preferences.TAG_KANKAN_ACCESS, 0).getAll().containsValue("123456"));
        // Success closes the screen with RESULT_OK for the screen that opened it.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void sinaSignInBindsTheUserAndReturnsToUpload() throws Exception {
        VideoBean video = saveVideo("v1", "海边");
        AccountActivity a = account(1006, video);
        // Request-token reply; its token rt goes into the authorize address and its secret rs into
        // the later signature.
        server.enqueue(new MockResponse().setBody("oauth_token=rt&oauth_token_secret=rs&oauth_callback_confirmed=true"));
        tap(a.findViewById(R.id.sinaLoginButton));
        Intent web = next(a);
        assertEquals(SinaWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The authorize address is the token URL with the request token appended, then the
        // callback.
        String authorize = Constants.SINA_WEIBO_TOKEN_URL + "rt&oauth_callback=" + Constants.SINA_WEIBO_OAUTH_CALLBACK;
        assertEquals(authorize, web.getStringExtra("url"));
        assertTrue(server.takeRequest().getHeader("Authorization").contains("oauth_consumer_key=\"videoplus\""));

        SinaWebViewActivity sina = open(SinaWebViewActivity.class, web);
        WebView page = sina.findViewById(R.id.sinaWebView);
        assertEquals(authorize, shadowOf(page).getLastLoadedUrl());
        // Simulates the provider redirecting to the callback with the token and a verifier.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                Constants.SINA_WEIBO_OAUTH_CALLBACK + "?oauth_token=rt&oauth_verifier=ver");
        Intent back = shadowOf(sina).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(sina.isFinishing());

        // Replies are held until the screen has been built. If building it had waited on the
        // network, the await would time out after 5 seconds and heldUp would record it.
        CountDownLatch opened = new CountDownLatch(1);
        AtomicBoolean heldUp = new AtomicBoolean();
        server.setDispatcher(new QueueDispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // compareAndSet from false keeps a timeout once recorded; after countDown, later
                // requests pass straight through.
                heldUp.compareAndSet(false, !opened.await(5, TimeUnit.SECONDS));
                return super.dispatch(request);
            }
        });
        server.enqueue(new MockResponse().setBody("oauth_token=at&oauth_token_secret=as&user_id=55"));
        server.enqueue(new MockResponse().setBody("2001"));
        // Opening the returned intent sends the access-token request and then the bind request,
        // answered by the two replies queued above.
        AccountActivity done = open(AccountActivity.class, back);
        opened.countDown();
        RecordedRequest access = server.takeRequest();
        HttpParameters sent = OAuth.oauthHeaderToParamsMap(access.getHeader("Authorization"));
        assertEquals("ver", sent.getFirst("oauth_verifier"));
        // The signature is recomputed from the sent parameters without itself, as HMAC-SHA1 over a
        // POST to the access-token URL; a match shows the request was signed with the consumer
        // secret and the request-token secret.
        String signature = OAuth.percentDecode(sent.getFirst("oauth_signature"));
        sent.remove("oauth_signature");
        HmacSha1MessageSigner signer = new HmacSha1MessageSigner();
        signer.setConsumerSecret(Constants.SINA_CONSUMER_SECRET);
        signer.setTokenSecret("rs"); // the request token's secret, from the screen that asked for it
        // openConnection does not connect; the connection only describes the request for the
        // signer.
        HttpURLConnection same = (HttpURLConnection) new URL(Constants.SINA_ACCESS_TOKEN_URL).openConnection();
        same.setRequestMethod("POST");
        assertEquals(signature, signer.sign(new HttpURLConnectionRequestAdapter(same), sent));
        RecordedRequest bind = server.takeRequest();
        assertEquals("/account/auth", bind.getPath());
        // The bind request carries the provider's user_id 55 as a form part named id.
        assertTrue(bind.getBody().readUtf8().contains("name=\"id\"\r\n\r\n55\r\n"));
        Intent upload = next(done);
        assertFalse("the screen waited for the server as it opened", heldUp.get());
        assertEquals("2001", Preferences.getLocalUid(app));
        assertEquals("at", Preferences.getSinaAccessBean(app).getUserKey());
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        // The video given to the account screen is handed on to the upload screen.
        assertEquals("v1", ((VideoBean) upload.getSerializableExtra("SERIALIZABLE__KEY")).getId());
    }
}
