/*
 * Drives the page bridge object that WebActivity registers as "NativeObject", and MPosUtils
 * directly, under Robolectric. Login sends the push token to the page, pay requests report their
 * outcome through onPayResult, and device setup logs success or fail. What the app tells the page
 * is read as the WebView's last loaded URL, a "javascript:" call.
 */
package com.elvazo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.chinaums.mpos.activity.UmsMposManager;
import com.elvazo.JavaScript.BaseJavaScriptInterface;
import com.elvazo.app.R;
import com.elvazo.base.MApp;
import com.elvazo.mpos.MPosUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushPayTest {
    private WebView web;
    private BaseJavaScriptInterface page;

    /**
     * Clears the static token before building the activity, so the wait in
     * pushTokenIsSavedAfterLogin sees a token set during this test.
     */
    private void start() {
        MApp.token = null;
        web = Robolectric.buildActivity(WebActivity.class).setup().get().findViewById(R.id.webview_fragment_webview);
        page = (BaseJavaScriptInterface) shadowOf(web).getJavascriptInterface("NativeObject");
    }

    /**
     * Passes only when the last loaded URL is exactly "javascript:" plus js, so argument order and
     * quoting must match.
     */
    private void awaitPage(String js) {
        Harness.idleUntil(() -> ("javascript:" + js).equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void pushTokenIsSavedAfterLogin() {
        start();
        Harness.idleUntil(() -> MApp.token != null);
        // Even an empty user-info JSON leads to saveToken carrying the current token.
        page.loginSuccess("{}");
        awaitPage("saveToken({\"pushToken\":\"" + MApp.token + "\"})");
    }

    @Test
    public void requestPayReportsResultToPage() throws Exception {
        start();
        String req = "{\"billsMID\":\"M1\",\"billsTID\":\"T1\",\"orderNo\":\"O1\",\"amount\":\"100\",\"operatorID\":\"1\"}";
        // Two identical requests back to back; the toast count below expects only one toast for
        // both.
        page.requestPay(req);
        page.requestPay(req);
        awaitPage("onPayResult(\"fail\"," + req + ")");
        // Runs posted work for 100 ms of looper time so any toast is shown before counting.
        Harness.idleFor(100);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("未连接刷卡设备，交易未完成", ShadowToast.getTextOfLatestToast());
        // A real 1.6 s sleep; looper time is not advanced by it.
        Thread.sleep(1600);
        // setPaySucceeds is static, so the finally block restores failing payments for later
        // tests.
        UmsMposManager.setPaySucceeds(true);
        try {
            page.requestPay(req);
            awaitPage("onPayResult(\"success\"," + req + ")");
        } finally {
            UmsMposManager.setPaySucceeds(false);
        }
    }

    @Test
    public void setupDeviceLogsResult() {
        new MPosUtils().setupDevice(RuntimeEnvironment.getApplication(), "M1", "T1");
        // An empty terminal id is expected to log fail, while the first call logs success.
        new MPosUtils().setupDevice(RuntimeEnvironment.getApplication(), "M1", "");
        Harness.idleFor(100);
        // Keeps only setup-result log lines and strips everything through "Listener : " and any
        // text from the trailing marker on, leaving the bare result words in log order.
        String[] logs = ShadowLog.getLogsForTag("输出日志").stream().map(l -> l.msg)
                .filter(m -> m.contains("SetupDeviceResultListener : ")).map(m -> m.replaceAll("(?s).*Listener : |缺少.*", ""))
                .toArray(String[]::new);
        assertEquals("[success, fail]", java.util.Arrays.toString(logs));
    }
}
