/*
 * Answers the web layer's BrandedLocation plugin call with a location id read from the app's
 * string resources.
 */
package com.tortero.wl;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;


@CapacitorPlugin(name = "BrandedLocation")
public class BrandedLocationPlugin extends Plugin {

    @PluginMethod
    public void getBrandedLocation(PluginCall call) {
        // The id comes from a string resource, so it is fixed for the installed build; the call
        // always resolves it under the key value.
        String id = getContext().getString(R.string.branded_location_id);

        JSObject ret = new JSObject();
        ret.put("value", id);
        call.resolve(ret);
    }

}
