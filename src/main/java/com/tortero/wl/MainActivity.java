/*
 * Starts the Capacitor host activity with the app's three native plugins registered.
 */
package com.tortero.wl;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.norvilin.university.PullToRefreshPlugin;

// Initializes the Bridge
public class MainActivity extends BridgeActivity {
    // Initialize the Bridge
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Register the plugins
        this.registerPlugin(BrandedLocationPlugin.class);
        this.registerPlugin(ContentUploadPlugin.class);
        this.registerPlugin(PullToRefreshPlugin.class);
        // The plugins are registered before super.onCreate, which builds the bridge from the
        // plugins registered up to that point.
        super.onCreate(savedInstanceState);
    }
}
