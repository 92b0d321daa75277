// Stand-in for XUpdate's IUpdateHttpService: the app's way of asking the server for the update.
package com.xuexiang.xupdate.proxy;

import java.util.Map;

/**
 * Unlike XUpdate's, no asyncGet, download or cancelDownload.
 */
public interface IUpdateHttpService {
    void asyncPost(String url, Map<String, Object> params, Callback callback);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable error);
    }
}
