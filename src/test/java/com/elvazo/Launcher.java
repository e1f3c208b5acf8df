package com.elvazo;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.elvazo.app.R;
import com.elvazo.base.MApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, as Android does: MApp from the manifest, then the
 * launcher WebActivity through its lifecycle; prints what the screen then holds. Not a test: surefire
 * leaves it out by name, and `mvn -q test -Dtest=Launcher` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview_fragment_webview);
        Harness.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null && MApp.token != null);
        TextView title = activity.findViewById(R.id.base_nav_title);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Nav title:      " + title.getText());
        System.out.println("Push token:     " + MApp.token);
    }
}
