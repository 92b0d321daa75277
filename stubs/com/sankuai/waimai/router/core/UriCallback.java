// Stand-in for the WMRouter library (com.sankuai.waimai.router), which no registry here serves;
// written from its callers.
package com.sankuai.waimai.router.core;

/**
 * How a handler or interceptor answers a request: pass it on, or end it with a result code
 * (200 done, 403 refused, 404 not found, 500 failed).
 */
public interface UriCallback {
    void onNext();

    void onComplete(int resultCode);
}
