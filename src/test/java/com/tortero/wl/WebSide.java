package com.tortero.wl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The web app's side of Capacitor's bridge: starts MainActivity, posts calls, reads what comes back. */
class WebSide {
    final MainActivity activity;
    final WebView webView;
    private final List<JSONObject> answers = new ArrayList<>();
    private int callbackId;

    WebSide() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.android.webview";
        webViewPackage.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getBridge().getWebView();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a plugin call as the page does; returns its callbackId. */
    String post(String pluginId, String methodName, String options) {
        String id = String.valueOf(++callbackId);
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        handler.postMessage("{\"callbackId\":\"" + id + "\",\"pluginId\":\"" + pluginId + "\",\"methodName\":\""
            + methodName + "\",\"options\":" + options + "}");
        return id;
    }

    /** Every answer the page has received for a callbackId so far. */
    List<JSONObject> answers(String id) throws JSONException {
        runMainLooper();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject answer : answers) {
            if (answer.getString("callbackId").equals(id)) found.add(answer);
        }
        return found;
    }

    /** Waits for the first answer to a callbackId. */
    JSONObject await(String id) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        for (List<JSONObject> found = answers(id); found.isEmpty(); found = answers(id)) {
            if (System.currentTimeMillis() > end) fail("no answer to call " + id);
            Thread.sleep(10);
        }
        return answers(id).get(0);
    }

    JSONObject call(String pluginId, String methodName, String options) throws Exception {
        return await(post(pluginId, methodName, options));
    }

    /** Runs the main looper's due tasks one at a time, keeping each answer evaluated in the page. */
    private void runMainLooper() throws JSONException {
        String prefix = "window.Capacitor.fromNative(";
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            String before = shadowOf(webView).getLastEvaluatedJavascript();
            shadowOf(Looper.getMainLooper()).runOneTask();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != before && script.startsWith(prefix)) {
                answers.add(new JSONObject(script.substring(prefix.length(), script.length() - 1)));
            }
        }
    }
}
