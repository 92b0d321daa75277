// Stand-in for the WMRouter library (com.sankuai.waimai.router), which no registry here serves;
// written from its callers.
package com.sankuai.waimai.router.core;

public interface UriInterceptor {
    void intercept(UriRequest request, UriCallback callback);
}
