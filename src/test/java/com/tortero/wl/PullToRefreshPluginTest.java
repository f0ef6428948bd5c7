/*
 * Checks that the PullToRefresh plugin wraps the web view in a SwipeRefreshLayout that is the
 * content view's first child. A refresh must reload the page and clear the spinner, and pulling
 * must be enabled only while the page is scrolled to the top. It also checks that
 * enablePullToRefresh toggles the layout, with a missing value treated as enabling it.
 */
package com.tortero.wl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshPluginTest {

    @Test
    public void webViewSitsInARefreshLayoutThatReloadsAndPullsOnlyAtTop() throws Exception {
        WebSide web = new WebSide();
        ViewGroup content = web.activity.findViewById(android.R.id.content);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) content.getChildAt(0);
        assertEquals(layout, web.webView.getParent());

        // The refresh listener is private, so reflection fetches it to fire onRefresh without
        // simulating a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first so the following assertion shows the handler itself clears the
        // spinner.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());
        assertFalse(layout.isRefreshing());

        web.webView.scrollTo(0, 300);
        assertFalse(layout.isEnabled());
        web.webView.scrollTo(0, 0);
        assertTrue(layout.isEnabled());
    }

    @Test
    public void enablePullToRefreshSetsPullingAndResolves() throws Exception {
        WebSide web = new WebSide();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) web.webView.getParent();
        assertTrue(web.call("PullToRefresh", "enablePullToRefresh", "{\"value\":false}").getBoolean("success"));
        assertFalse(layout.isEnabled());
        assertTrue(web.call("PullToRefresh", "enablePullToRefresh", "{}").getBoolean("success"));
        assertTrue(layout.isEnabled());
    }
}
