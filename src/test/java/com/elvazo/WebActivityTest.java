/*
 * Exercises WebActivity and its WebViewFragment under Robolectric. It covers startup preparation,
 * bridge calls from the page, photo picking, auto-login with a tapped push, link and geolocation
 * handling, back handling, reload after a load error, and barcode and file-chooser results. Each
 * test starts the activity and waits until the top WebView has loaded the login URL. Outcomes are
 * read from the last loaded URL, toasts, dialogs and started intents, and activity results are fed
 * back through result(). Static state shared between tests is reset before each one.
 */
package com.elvazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.com.dordaren.base.util.Utils;

import com.elvazo.JavaScript.BaseJavaScriptInterface;
import com.elvazo.app.R;
import com.elvazo.base.AppInterface;
import com.elvazo.base.Contents;
import com.elvazo.base.MApp;
import com.elvazo.base.Setting;
import com.elvazo.base.dialog.PickerImageDialog;
import com.elvazo.base.utils.CommonUtil;
import com.tencent.android.tpush.XGPushClickedResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * LOGIN is the URL the first page must reach; U is a local page for sub-pages and in-app
     * links; IMG is the gallery image path under the app's main directory.
     */
    static final String LOGIN = AppInterface.toLogin(), U = "http://127.0.0.1:18089/u", IMG = Setting.DIR_MAIN + "p.jpg";
    ActivityController<WebActivity> ctl;
    WebActivity a;

    /**
     * These statics outlive an activity, so without this reset one test's bus subscribers, cached
     * user, message or login flag would leak into the next.
     */
    @Before
    public void reset() throws Exception {
        set(EventBus.class, "defaultInstance", null);
        set(Utils.class, "lastClickTime", -600L);
        MApp.setting.clearAllCache();
        MApp.message = null;
        Contents.LOGIN_STATUS = false;
    }

    /**
     * Writes a static field by reflection; f.set(null, v) works only for static fields.
     */
    static void set(Class<?> c, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }

    WebView start() {
        return start(null);
    }

    /**
     * setup() takes the activity through create, start and resume; the login page loads
     * asynchronously, hence the wait.
     */
    WebView start(Intent intent) {
        ctl = Robolectric.buildActivity(WebActivity.class, intent).setup();
        a = ctl.get();
        WebView w = top();
        Harness.idleUntil(() -> LOGIN.equals(url(w)));
        return w;
    }

    /**
     * Looks up the fragment currently in the content container, so after openWebView it returns
     * the sub-page's WebView, and after back the root's.
     */
    WebView top() {
        return a.getSupportFragmentManager().findFragmentById(R.id.base_sub_activity_content).getView().findViewById(R.id.webview_fragment_webview);
    }

    static String url(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    static BaseJavaScriptInterface js(WebView w) {
        return (BaseJavaScriptInterface) shadowOf(w).getJavascriptInterface("NativeObject");
    }

    /**
     * Takes the oldest unconsumed started intent and delivers code and data for it, so each call
     * answers the launch made just before.
     */
    void result(int code, Intent data) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), code, data);
    }

    @Test
    public void startPreparesSettingAndLoadsLoginPage() {
        WebView w = start();
        for (String d : new String[]{Setting.DIR_DOWNLOAD, Setting.DIR_IMAGE, Setting.DIR_LOG}) {
            assertTrue(new File(d).isDirectory());
        }
        assertTrue(new File(Setting.DIR_MAIN, "说明.txt").isFile());
        assertTrue(a.getDatabasePath("elvazo.db").isFile());
        // The user agent must end with "/NativeObject/android_" plus the device id.
        assertTrue(w.getSettings().getUserAgentString().endsWith("/NativeObject/android_" + Utils.getDeviceId()));
        assertEquals(View.GONE, a.findViewById(R.id.base_nav_view).getVisibility());
        assertEquals(0, a.findViewById(R.id.base_nav_statusBar).getLayoutParams().height);
    }

    @Test
    public void bridgeCallsFromPage() {
        WebView root = start();
        BaseJavaScriptInterface o = js(root);
        // The token set here is what saveToken sends to the page after loginSuccess.
        MApp.token = "T";
        o.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        o.loginSuccess("{\"secCode\":\"K\"}");
        assertEquals("{\"secCode\":\"K\"}", MApp.setting.getCache("userInfo"));
        assertTrue(Contents.LOGIN_STATUS);
        String saved = "javascript:saveToken({\"pushToken\":\"T\"})";
        assertEquals(saved, url(root));
        // First pass opens U without refresh, so after back the root still shows saveToken; the
        // second asks for refresh, so the root reloads LOGIN.
        for (boolean refresh : new boolean[]{false, true}) {
            if (refresh) {
                o.openWebView(U, true);
            } else {
                o.openWebView(U);
            }
            // 600 ms of looper time lets the fragment transaction and page load run.
            Harness.idleFor(600);
            WebView sub = top();
            assertEquals(U, url(sub));
            Harness.idleFor(600);
            js(sub).back();
            Harness.idleFor(600);
            assertSame(root, top());
            assertEquals(refresh ? LOGIN : saved, url(root));
        }
        // A success result leaves the page untouched; the fail result later clears the login flag
        // and the cached userInfo.
        o.autoLoginResult("{\"status\":\"success\"}");
        assertEquals(saved, url(root));
        o.refresh();
        Harness.idleFor(300);
        assertEquals(LOGIN, url(root));
        o.autoLoginResult("{\"status\":\"fail\"}");
        assertFalse(Contents.LOGIN_STATUS);
        assertEquals("", MApp.setting.getCache("userInfo"));
        MApp.setting.setCache("k", "v");
        // logout clears the whole cache, including this unrelated key.
        o.logout();
        assertEquals("", MApp.setting.getCache("k"));
    }

    /**
     * Writes an 800x600 JPEG at quality 90, big enough to give a non-trivial base64 string.
     */
    static void jpeg(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The media provider: scans the camera file, answers the gallery's query with the image path. */
    public static class Media extends ContentProvider {
        public Bundle call(String m, String arg, Bundle b) { return new Bundle(); }
        /**
         * Returns one row holding IMG whatever the query asks; addRow gets one value, so a
         * one-column projection is expected.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{IMG});
            return c;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photoFromGalleryAndCamera() throws Exception {
        // Mounted storage lets the photo path proceed; the unmounted case at the end expects a
        // toast instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        jpeg(IMG);
        Robolectric.setupContentProvider(Media.class, "media");
        WebView w = start();
        byte[] photo = Files.readAllBytes(Paths.get(IMG));
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        // Type "1" is the gallery path; the picked content URI resolves through the Media provider
        // registered as "media".
        js(w).getPhoto("1", "c1");
        result(Activity.RESULT_OK, picked);
        // The image must be at least 20 base64 characters wrapped in the onGetPhotoResult call
        // with the custom tag echoed.
        assertTrue(url(w).matches("javascript:onGetPhotoResult\\(\\{'custom':'c1', 'image':'[A-Za-z0-9+/=]{20,}'\\}\\)"));
        // The source image file must be left byte-for-byte unchanged.
        assertArrayEquals(photo, Files.readAllBytes(Paths.get(IMG)));
        // Type "0" is the camera path: the test writes the capture file itself, then answers with
        // null data.
        js(w).getPhoto("0", "c2");
        jpeg(PickerImageDialog.capturePath);
        result(Activity.RESULT_OK, null);
        assertTrue(url(w).startsWith("javascript:onGetPhotoResult({'custom':'c2', 'image':'/"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        js(w).getPhoto("1", "c3");
        result(Activity.RESULT_OK, picked);
        assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedUserAutoLoginsAndTappedPushOpensMessage() throws Exception {
        // A cached userInfo makes startup call onAutoLogin instead of staying on the login page.
        MApp.setting.setCache("userInfo", "{\"secCode\":\"K\"}");
        WebView w = start(push("msg?id=1"));
        Harness.idleUntil(() -> url(w).startsWith("javascript:onAutoLogin("));
        // "javascript:onAutoLogin(" is 23 characters, and the last character is the closing ")",
        // leaving just the JSON argument.
        JSONObject info = new JSONObject(url(w).substring(23, url(w).length() - 1));
        assertEquals("K", info.getString("autoLoginKey"));
        // code must be the MD5 of the device id joined with the rand value from the same JSON.
        assertEquals(CommonUtil.string2MD5(Utils.getDeviceId() + info.getString("rand")), info.getString("code"));
        // Advancing 1.5 s must not jump to the message; the jump waits for a successful auto-login
        // result.
        Harness.idleFor(1500);
        assertTrue(url(w).startsWith("javascript:onAutoLogin("));
        js(w).autoLoginResult("{\"status\":\"success\"}");
        Harness.idleUntil(() -> url(w).startsWith("javascript:jump"));
        assertEquals("javascript:jumpToMessageDetail(\"msg?id=1\")", url(w));
        // A second push delivered through onNewIntent while paused must also reach the page after
        // resume.
        ctl.pause().newIntent(push("msg?id=2")).resume();
        Harness.idleUntil(() -> "javascript:jumpToMessageDetail(\"msg?id=2\")".equals(url(w)));
    }

    static Intent push(String content) {
        // operType "0" with operContent as the value that jumpToMessageDetail receives.
        return new Intent().putExtra(XGPushClickedResult.CUSTOM_CONTENT, "{\"operType\":\"0\",\"operContent\":\"" + content + "\"}");
    }

    @Test
    public void foreignPagesOpenInBrowserWithoutLocation() {
        WebView w = start();
        String f = "https://foreign.example/x";
        // A foreign URL is handled outside the WebView: true is returned, the page stays on LOGIN,
        // and a view intent for it is started.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, f));
        assertEquals(LOGIN, url(w));
        assertEquals(Uri.parse(f), shadowOf(a).getNextStartedActivity().getData());
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, U);
        assertEquals(U, url(w));
        // Starting values are the opposite of the expected ones, so the assertion proves each
        // callback ran: foreign origin denied, local origin allowed.
        boolean[] got = {true, false};
        shadowOf(w).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://foreign.example", (o, allow, r) -> got[0] = allow);
        shadowOf(w).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:18089", (o, allow, r) -> got[1] = allow);
        assertTrue(!got[0] && got[1]);
    }

    @Test
    public void leavingRightAfterLoadsDoesNotCrash() {
        MApp.setting.setCache("userInfo", "{\"secCode\":\"K\"}");
        WebView w = start();
        // Finishing the load with a cached user and then refreshing leaves delayed work pending;
        // advancing 1.5 s after destroy runs it, and the test passes as long as nothing throws.
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        shadowOf(w).getWebViewClient().onPageFinished(w, LOGIN);
        js(w).refresh();
        ctl.pause().stop().destroy();
        Harness.idleFor(1500);
    }

    @Test
    public void backGoesBackInPageElseAsksToExit() throws Exception {
        WebView w = start();
        // Two history entries make back go back inside the page once, with no exit dialog.
        shadowOf(w).pushEntryToHistory("a");
        shadowOf(w).pushEntryToHistory("b");
        a.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());
        // The bridge's back is called from a separate thread; the exit dialog appears only after
        // the main looper runs what it posted.
        Thread page = new Thread(js(w)::back);
        page.start();
        page.join();
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ct_alert_dialog_confirm).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadErrorShowsReloadThatLoadsAgain() {
        WebView w = start();
        // Error code -2 for the login URL must show the reload view.
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "x", LOGIN);
        View reload = a.findViewById(R.id.webview_fragment_reloadView);
        assertEquals(View.VISIBLE, reload.getVisibility());
        // Loading another URL first proves the reload click loads LOGIN again, not just that it
        // was left there.
        w.loadUrl("about:blank");
        reload.performClick();
        Harness.idleFor(300);
        assertEquals(LOGIN, url(w));
    }

    @Test
    public void barcodeAndFileChooserResultsReachPage() {
        WebView w = start();
        a.startActivityForResult(new Intent("scan"), WebViewFragment.CAPTURE_BARCODE_REQUEST_CODE);
        // The quote in "a\"b" must arrive escaped inside the quoted onBarCodeResult argument.
        result(Activity.RESULT_OK, new Intent().putExtra("result", "a\"b"));
        assertEquals("javascript:onBarCodeResult(\"a\\\"b\")", url(w));
        Uri[][] got = new Uri[1][];
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, v -> got[0] = v, new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The chooser's intent is peeked, not consumed, so the result call below still pairs with
        // it and delivers its URI.
        assertEquals("image/*", shadowOf(a).peekNextStartedActivity().getType());
        Uri file = Uri.parse("content://f/1");
        result(Activity.RESULT_OK, new Intent().setData(file));
        // The chosen URI must come back as a one-element array.
        assertArrayEquals(new Uri[]{file}, got[0]);
    }
}
