/*
 * Serves an update-check answer through Harness and checks how CheckAppNewVersionUtil reacts. A
 * newer build shows a dialog whose confirm starts AppUpgradeService with the APK URL. A forced
 * update hides cancel, build "1" is answered as already current, and an empty body reaches none of
 * the result callbacks. Volley's request-finished listener sets done, which is how each check
 * knows the round trip is over.
 */
package com.elvazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.com.dordaren.base.util.VolleyUtils;

import com.elvazo.app.R;
import com.elvazo.base.utils.CheckAppNewVersionUtil;
import com.elvazo.service.AppUpgradeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The APK URL only needs to be passed through to the service intent.
     */
    static final String PATH = "/fms/app/push/updateApp.htm", APK = "http://127.0.0.1:18089/a.apk";
    /**
     * Each callback appends a marker, so the final assertion checks the full order of callbacks
     * across all checks.
     */
    String answer = "";
    /**
     * Set by the Volley finished listener and reset before each check, so idleUntil waits for that
     * check's own request.
     */
    boolean done;

    /**
     * build and isforce go into the JSON as strings; isforce "0" keeps cancel visible and "1"
     * hides it.
     */
    static void serve(String build, String force) throws Exception {
        Harness.serve(PATH, "{\"status\":\"success\",\"msg\":\"m\",\"build\":\"" + build + "\",\"content\":\"c\",\"url\":\"" + APK + "\",\"isforce\":\"" + force + "\"}");
    }

    void check(WebActivity a) {
        done = false;
        CheckAppNewVersionUtil.checkNewVersion(a, new CheckAppNewVersionUtil.CheckVersionCallback() {
            public void onStart() { answer += "start;"; }
            public void onSuccess(String msg) { answer += msg + ";"; }
            public void notNewVersion(String msg) { answer += msg + ";"; }
            public void onFailure(Exception error) { answer += "fail;"; }
        });
        // Waits on the Volley request finishing; callbacks that append to answer run on the main
        // looper during this wait.
        Harness.idleUntil(() -> done);
    }

    @Test
    public void newerBuildOffersDownloadSameBuildAndEmptyAnswerDoNot() throws Exception {
        // Registered before the activity starts, so the launch check's request also sets done,
        // though nothing waits on it.
        VolleyUtils.getQueue().addRequestFinishedListener(r -> done = true);
        serve("2", "0");
        WebActivity a = Robolectric.buildActivity(WebActivity.class).setup().get();
        // The activity runs its own check at startup; its dialog is the one tested here, and its
        // callbacks never touch answer.
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ct_alert_dialog_cancel).getVisibility());
        d.findViewById(R.id.ct_alert_dialog_confirm).performClick();
        // Confirm is expected to start AppUpgradeService carrying the served APK URL as
        // downloadUrl and to dismiss the dialog.
        Intent s = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(AppUpgradeService.class.getName(), s.getComponent().getClassName());
        assertEquals(APK, s.getStringExtra("downloadUrl"));
        assertFalse(d.isShowing());
        serve("2", "1");
        check(a);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ct_alert_dialog_cancel).getVisibility());
        serve("1", "0");
        check(a);
        // An empty body makes Harness reply 200 with length -1, i.e. no body; the check then logs
        // only its start marker.
        Harness.serve(PATH, "");
        check(a);
        // Three checks in order: the forced newer build, build "1", and the empty answer;
        // onFailure is never reached.
        assertEquals("start;有新版本;start;当前已是最新版本;start;", answer);
    }
}
