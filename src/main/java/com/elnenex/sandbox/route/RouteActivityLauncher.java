/*
 * Launches routed activities with the request's query parameters added as extras, and sends a
 * fixed set of pages to another package. A URI starting with one of the prefixes keeps its target
 * class name while its component's package is swapped. URIs that match none, and intents without
 * an explicit component, go out unchanged.
 */
package com.elnenex.sandbox.route;

import android.content.ComponentName;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sankuai.waimai.router.components.DefaultActivityLauncher;
import com.sankuai.waimai.router.core.UriRequest;

public class RouteActivityLauncher extends DefaultActivityLauncher {
    @Override
    public int startActivity(@NonNull UriRequest request, @NonNull Intent intent) {
        // Extras go in before any redirect, so redirected pages receive them too.
        intent.putExtras(RouteRegistry.buildBundleFromQuery(request));
        // These pages are launched inside the "com.prirerix" package
        String[] uriPrefixes = new String[] {
                "x8zs://page/mission_center",
                "x8zs://page/exchange_center",
                "x8zs://page/invite",
                "x8zs://page/profile",
                "x8zs://page/content"
        };
        for (String uriPrefix : uriPrefixes) {
            // A prefix also matches longer URIs, such as a path or query after it.
            if (!request.getUri().toString().startsWith(uriPrefix)) {
                continue;
            }
            ComponentName componentName = intent.getComponent();
            if (componentName != null) {
                intent.setComponent(new ComponentName("com.prirerix", componentName.getClassName()));
            }
            // Stops at the first match; one rewrite is enough.
            break;
        }
        return super.startActivity(request, intent);
    }
}
