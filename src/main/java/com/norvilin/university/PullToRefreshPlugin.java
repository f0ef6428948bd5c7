/*
 * A Capacitor plugin that puts the bridge's WebView inside a SwipeRefreshLayout when it loads, so
 * pulling down reloads the page. On the UI thread, load detaches the web view from its parent,
 * adds it to the new layout and makes that layout the activity's content. The layout field is then
 * shared with enablePullToRefresh, which JavaScript calls to switch the gesture on or off.
 */
package com.norvilin.university;

import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "PullToRefresh")
public class PullToRefreshPlugin extends Plugin {
    private static final String TAG = "MainActivity";

    /**
     * Set on the UI thread by setupSwipeRefresh, even when there is no web view; until then it is
     * null, and enablePullToRefresh's inner catch turns that into a rejection.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void load() {
        setupSwipeRefresh();
    }

    void setupSwipeRefresh() {
        try {
            getActivity().runOnUiThread(() -> {
                try {
                    swipeRefreshLayout = new SwipeRefreshLayout(getContext());
                    WebView webView = this.bridge.getWebView();
                    if (webView != null) {
                        // Move the web view into the refresh layout and make that the activity's content
                        ((ViewGroup) webView.getParent()).removeView(webView);
                        swipeRefreshLayout.addView(webView);
                        swipeRefreshLayout.setOnRefreshListener(() -> {
                            webView.reload();
                            // Clears the spinner straight after starting the reload, without
                            // waiting for the page to finish loading.
                            swipeRefreshLayout.setRefreshing(false);
                        });
                        getActivity().setContentView(swipeRefreshLayout);
                        swipeRefreshLayout.setEnabled(true);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only allow pulling to refresh while the page is scrolled to the top
                            webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                                // A scrollY of 0 enables the gesture; any other value, such as
                                // 120, disables it so a downward drag scrolls the page instead.
                                boolean enabled = scrollY == 0;
                                // Skips the setter when the state is unchanged, since this runs on
                                // every scroll event.
                                if (swipeRefreshLayout.isEnabled() != enabled) {
                                    swipeRefreshLayout.setEnabled(enabled);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error in setupSwipeRefresh UI thread", e);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error in setupSwipeRefresh", e);
        }
    }

    @PluginMethod
    public void enablePullToRefresh(PluginCall call) {
        try {
            getActivity().runOnUiThread(() -> {
                try {
                    // A missing "value" means enable; Boolean.TRUE.equals treats a null result as
                    // false.
                    Boolean value = call.getBoolean("value", true);
                    swipeRefreshLayout.setEnabled(Boolean.TRUE.equals(value));
                    call.resolve();
                } catch (Exception e) {
                    call.reject("Error enabling pull to refresh: " + e.getMessage());
                    Log.e(TAG, "Error in enablePullToRefresh UI thread", e);
                }
            });
        } catch (Exception e) {
            call.reject("Failed to run on UI thread: " + e.getMessage());
            Log.e(TAG, "Error in enablePullToRefresh", e);
        }
    }

}
