/*
 * Turns update-library failures into a CheckUpdateResultEvent on the default EventBus, first
 * marking the shared X8UpdaterImpl as failed.
 */
package com.elnenex.sandbox.update;

import android.util.SparseArray;

import com.blankj.utilcode.util.ReflectUtils;
import com.elnenex.sandbox.update.event.CheckUpdateResultEvent;
import com.xuexiang.xupdate.entity.UpdateError;

public class X8UpdateFailureListener implements com.xuexiang.xupdate.listener.OnUpdateFailureListener {
    private X8UpdaterImpl mUpdater;

    public X8UpdateFailureListener(X8UpdaterImpl updater) {
        mUpdater = updater;
    }

    @Override
    public void onFailure(UpdateError error) {
        // For these three codes the method returns early: the failed flag is left unchanged and no
        // event is posted.
        if (error.getCode() == 2003
                || error.getCode() == 2004
                || error.getCode() == 2007) {
            return;
        }
        mUpdater.setFailed(true);
        // Look up the library's message table for this error code
        SparseArray<String> sMessages = ReflectUtils.reflect(UpdateError.class).field("sMessages").get();
        // This is null when the code has no entry in the table, and the event then carries a null
        // message.
        String errStr = sMessages.get(error.getCode());
        org.greenrobot.eventbus.EventBus.getDefault().post(new CheckUpdateResultEvent(mUpdater.isFromUser(), errStr));
    }
}
