// Stand-in for the WMRouter library (com.sankuai.waimai.router), which no registry here serves;
// written from its callers.
package com.sankuai.waimai.router.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sankuai.waimai.router.core.UriRequest;

/**
 * Starts a request's intent: 200 when started, 404 when nothing resolves it, 403 when refused.
 * With a request code field and an activity context it starts for a result.
 */
public class DefaultActivityLauncher {
    public static final String FIELD_REQUEST_CODE = "com.sankuai.waimai.router.activity.request_code";

    public int startActivity(UriRequest request, Intent intent) {
        Context context = request.getContext();
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return 404;
        }
        try {
            if (context instanceof Activity && request.hasField(FIELD_REQUEST_CODE)) {
                ((Activity) context).startActivityForResult(intent, request.getIntField(FIELD_REQUEST_CODE, 0));
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return 200;
        } catch (ActivityNotFoundException e) {
            return 404;
        } catch (SecurityException e) {
            return 403;
        }
    }
}
