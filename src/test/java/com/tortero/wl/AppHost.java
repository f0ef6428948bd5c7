/*
 * Starts MainActivity under Robolectric through WebSide and prints what came up. It prints each
 * message logged under the Capacitor tag, the web view's class and its parent's, and the URL it
 * last loaded next to the bridge's local URL. It also prints the keys of the bridge's plugin map.
 */
package com.tortero.wl;

import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;

/** The app's start here: Robolectric hosts the real MainActivity, and this prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        WebSide web = new WebSide();
        // Bridge keeps its plugin map in a private field, so reflection is used to list the
        // registered ids.
        Field plugins = Bridge.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Capacitor")) {
            System.out.println("Capacitor: " + item.msg);
        }
        System.out.println(web.webView.getClass().getSimpleName() + " in " + web.webView.getParent().getClass().getSimpleName()
            + " showing " + shadowOf(web.webView).getLastLoadedUrl() + " (bridge at " + web.activity.getBridge().getLocalUrl() + ")");
        System.out.println("Plugins loaded: " + ((Map<?, ?>) plugins.get(web.activity.getBridge())).keySet());
    }
}
