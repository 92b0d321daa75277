// Stand-in for XUpdate's UpdateManager: one update check. It asks the server through the app's http
// service, parses the reply with the app's parser and offers an update in a plain dialog (in auto mode
// it downloads at once) through the app's downloader; everything else ends in an UpdateError.
package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateDownloader;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;
import java.util.HashMap;

public class UpdateManager {
    public static class Builder {
        private final Context mContext;
        private String mUpdateUrl;
        private boolean mIsAutoMode;
        private IUpdateParser mParser;
        private IUpdateDownloader mDownloader;

        Builder(Context context) {
            mContext = context;
        }

        public Builder updateUrl(String updateUrl) {
            mUpdateUrl = updateUrl;
            return this;
        }

        public Builder isAutoMode(boolean isAutoMode) {
            mIsAutoMode = isAutoMode;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            mParser = parser;
            return this;
        }

        public Builder updateDownloader(IUpdateDownloader downloader) {
            mDownloader = downloader;
            return this;
        }

        /** The reply is handled on the main thread. */
        public void update() {
            Handler main = new Handler(Looper.getMainLooper());
            XUpdate.get().mIUpdateHttpService.asyncPost(mUpdateUrl, new HashMap<>(), new IUpdateHttpService.Callback() {
                @Override
                public void onSuccess(String result) {
                    main.post(() -> onResult(result));
                }

                @Override
                public void onError(Throwable error) {
                    main.post(() -> _XUpdate.onUpdateError(2000, error.getMessage()));
                }
            });
        }

        private void onResult(String result) {
            UpdateEntity entity;
            try {
                entity = mParser.parseJson(result);
            } catch (Exception e) {
                _XUpdate.onUpdateError(2006, e.getMessage());
                return;
            }
            if (!entity.isHasUpdate()) {
                _XUpdate.onUpdateError(2004, null);
            } else if (mIsAutoMode) {
                download(entity);
            } else {
                AlertDialog.Builder prompt = new AlertDialog.Builder(mContext).setTitle(entity.getVersionName())
                        .setMessage(entity.getUpdateContent()).setCancelable(!entity.isForce())
                        .setPositiveButton("Update", (dialog, which) -> download(entity));
                if (!entity.isForce()) {
                    prompt.setNegativeButton("Later", null);
                }
                prompt.show();
            }
        }

        private void download(UpdateEntity entity) {
            if (mDownloader == null) {
                _XUpdate.onUpdateError(4000, "no downloader");
                return;
            }
            mDownloader.startDownload(entity, new OnFileDownloadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(float progress, long total) {
                }

                @Override
                public boolean onCompleted(File file) {
                    return true;
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
    }
}
