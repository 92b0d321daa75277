// Stand-in for the WMRouter library (com.sankuai.waimai.router), which no registry here serves;
// written from its callers.
package com.sankuai.waimai.router.common;

import android.content.Intent;
import android.net.Uri;

import com.sankuai.waimai.router.components.RouterComponents;
import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriRequest;

/**
 * Opens a URI as a VIEW intent. A URI of the app's own scheme and host resolves only among the
 * app's activities, whose intent filters match it by path.
 */
public class StartUriHandler extends UriHandler {
    private final String packageName;
    private final String scheme;
    private final String host;

    public StartUriHandler(String packageName, String scheme, String host) {
        this.packageName = packageName;
        this.scheme = scheme;
        this.host = host;
    }

    @Override
    protected boolean shouldHandle(UriRequest request) {
        return request.getUri().getScheme() != null;
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        Uri uri = request.getUri();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (scheme.equalsIgnoreCase(uri.getScheme()) && host.equalsIgnoreCase(uri.getHost())) {
            intent.setPackage(packageName);
        }
        callback.onComplete(RouterComponents.startActivity(request, intent));
    }
}
