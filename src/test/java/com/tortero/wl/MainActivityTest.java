/*
 * Checks that MainActivity, started through WebSide, builds a Capacitor bridge whose
 * CapacitorWebView sits somewhere under the content view and loads the bridge's local URL. The
 * bridge's local server must serve the page for that URL, and the BrandedLocation, ContentUpload
 * and PullToRefresh plugins must be registered with live instances. It also checks that
 * BrandedLocation answers with the branded_location_id string resource.
 */
package com.tortero.wl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;

import com.getcapacitor.Bridge;
import com.getcapacitor.CapacitorWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBuildsTheBridgeWithItsWebViewAndPlugins() throws Exception {
        WebSide web = new WebSide();
        Bridge bridge = web.activity.getBridge();
        assertTrue(web.webView instanceof CapacitorWebView);
        // The statusBarBackground attribute id from coordinatorlayout must resolve to that name in
        // the app's resources.
        assertEquals("statusBarBackground",
            web.activity.getResources().getResourceEntryName(androidx.coordinatorlayout.R.attr.statusBarBackground));
        View content = web.activity.findViewById(android.R.id.content);
        View view = web.webView;
        while (view != null && view != content) view = (View) view.getParent();
        assertEquals(content, view);
        assertEquals(bridge.getLocalUrl(), shadowOf(web.webView).getLastLoadedUrl());
        // A minimal main-frame GET for the root page, enough for the bridge's local server to
        // return its index document.
        WebResourceRequest page = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(bridge.getLocalUrl() + "/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        String html = new String(bridge.getLocalServer().shouldInterceptRequest(page).getData().readAllBytes());
        // The served HTML must mention androidBridge, the JavaScript interface WebSide posts calls
        // to, and contain a body tag.
        assertTrue(html, html.contains("androidBridge") && html.contains("<body>"));
        for (String plugin : new String[] {"BrandedLocation", "ContentUpload", "PullToRefresh"}) {
            assertNotNull(plugin, bridge.getPlugin(plugin).getInstance());
        }
    }

    @Test
    public void brandedLocationAnswersTheResourceValue() throws Exception {
        WebSide web = new WebSide();
        JSONObject answer = web.call("BrandedLocation", "getBrandedLocation", "{}");
        assertTrue(answer.getBoolean("success"));
        // Pins the resource name so the compared value comes from the intended string.
        assertEquals("branded_location_id", web.activity.getResources().getResourceEntryName(R.string.branded_location_id));
        assertEquals(web.activity.getString(R.string.branded_location_id), answer.getJSONObject("data").getString("value"));
    }
}
