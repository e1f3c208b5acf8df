/*
 * Robolectric tests that start AppUpgradeService with a URL and follow its notification and
 * toasts: one serves a full file and checks the saved APK and the install intent, the other stops
 * a stalled download by tapping the notification and then requests a file that was never served.
 */
package com.elvazo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.elvazo.Harness;
import com.elvazo.base.Setting;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * "notification" is the value of Context.NOTIFICATION_SERVICE; the shadow returns the
     * notifications currently posted.
     */
    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService("notification")).getAllNotifications();
    }

    private void download(String url) {
        Robolectric.buildService(AppUpgradeService.class, new Intent().putExtra("downloadUrl", url)).create().startCommand(0, 1);
    }

    private String text() {
        return shown().isEmpty() ? null : shadowOf(shown().get(0)).getContentText().toString();
    }

    @Test
    public void downloadsAndInstalls() throws Exception {
        download(Harness.serve("/fms/app/new.apk", new byte[100000]));
        Harness.idleUntil(() -> "下载完成，点击安装".equals(text()));
        // The download is saved as new.apk under Setting.DIR_DOWNLOAD and must hold all 100000
        // served bytes.
        File apk = new File(Setting.DIR_DOWNLOAD + "new.apk");
        assertEquals(100000, apk.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void stopsOnTapAndFailsOnMissingFile() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(2000);
                    // The header promises 20000 bytes but only 10000 follow, so the download
                    // stalls half way and stays in progress.
                    s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: 20000\r\n\r\n" + "x".repeat(10000)).getBytes());
                    // Reading until EOF keeps the socket open rather than ending the body; the 2 s
                    // read timeout closes it once the client has sent nothing for that long.
                    s.getInputStream().readAllBytes();
                } catch (Exception e) {
                }
            }).start();
            download("http://127.0.0.1:" + server.getLocalPort() + "/big.apk");
            Harness.idleUntil(() -> "点击停止更新".equals(shadowOf(shown().get(0)).getContentTitle().toString()));
            assertTrue(text().matches(".*正在下载\\d+%"));
            // Sending the content intent acts as a tap; the service must then toast that the
            // update stopped and clear the notification.
            shown().get(0).contentIntent.send();
            Harness.idleUntil(() -> "停止更新".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(shown().isEmpty());
        }
        // Appending /missing.apk gives a path never handed to serve, so the download must fail
        // with a toast and leave no notification.
        download(Harness.serve("/fms/app/upgrade", "") + "/missing.apk");
        Harness.idleUntil(() -> "下载失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown().isEmpty());
    }
}
