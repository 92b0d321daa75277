// Stand-in for XUpdate's _XUpdate: hands an update error to the app's failure listener, and installs
// a downloaded APK through the system's package installer.
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xuexiang.xupdate.entity.DownloadEntity;
import com.xuexiang.xupdate.entity.UpdateError;

import java.io.File;

public class _XUpdate {
    public static void onUpdateError(int code, String message) {
        if (XUpdate.get().mOnUpdateFailureListener != null) {
            XUpdate.get().mOnUpdateFailureListener.onFailure(new UpdateError(code, message));
        }
    }

    public static void startInstallApk(Context context, File file, DownloadEntity downloadEntity) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            onUpdateError(5000, e.getMessage());
        }
    }
}
