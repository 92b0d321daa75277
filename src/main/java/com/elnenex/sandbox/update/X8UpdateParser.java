/*
 * Parses the server's JSON reply into an UpdateEntity. As side effects it posts one
 * CheckUpdateResultEvent and stores the version info and a download policy on the shared
 * X8UpdaterImpl. The keys versionName, updateLog, url and strategy are required. Malformed JSON or
 * a missing required key goes to the catch block, which returns an entity with no update, posts
 * NO_UPDATE and records version "0". Parsing is synchronous, and the callback overload only wraps
 * the direct one.
 */
package com.elnenex.sandbox.update;

import com.elnenex.sandbox.update.event.CheckUpdateResultEvent;
import com.elnenex.sandbox.util.MiscHelper;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.entity.UpdateEntity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class X8UpdateParser implements com.xuexiang.xupdate.proxy.IUpdateParser {
    private X8UpdaterImpl mUpdater;

    public X8UpdateParser(X8UpdaterImpl updater) {
        mUpdater = updater;
    }
    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(json);
            UpdateEntity updateEntity = new UpdateEntity();
            updateEntity.setVersionName(jsonObject.getString("versionName"));
            updateEntity.setUpdateContent(jsonObject.getString("updateLog"));
            updateEntity.setDownloadUrl(jsonObject.getString("url"));
            // optString yields an empty string when md5 is absent, so a missing checksum does not
            // fail the parse.
            updateEntity.setMd5(jsonObject.optString("md5"));
            try {
                // The parsed size is cast to long and then divided by 1024 with truncation, so
                // 3000 gives 2. Any failure is only printed and leaves the size unset.
                updateEntity.setSize((long) MiscHelper.parseSize(jsonObject.getString("size")) / 1024L);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The update can never be ignored, whatever the strategy.
            updateEntity.setIsIgnorable(false);
            int strategy = jsonObject.getInt("strategy");
            // Map the server strategy to an update type and decide whether the update is shown
            if (strategy == 3) {
                updateEntity.setForce(true);
                updateEntity.setHasUpdate(true);
                EventBus.getDefault().post(new CheckUpdateResultEvent(mUpdater.isFromUser(), X8Updater.FORCE_UPDATE, updateEntity.getVersionName(), updateEntity.isHasUpdate()));
            } else if (strategy == 1) {
                updateEntity.setForce(false);
                // Strategy 1 is shown when the user started the check or when isShowUpdate
                // approves this version name.
                updateEntity.setHasUpdate(mUpdater.isFromUser() || mUpdater.isShowUpdate(updateEntity.getVersionName()));
                EventBus.getDefault().post(new CheckUpdateResultEvent(mUpdater.isFromUser(), X8Updater.PERIODIC_UPDATE, updateEntity.getVersionName(), updateEntity.isHasUpdate()));
            } else if (strategy == 0) {
                updateEntity.setForce(false);
                // Strategy 0 is shown only for checks the user started.
                updateEntity.setHasUpdate(mUpdater.isFromUser());
                EventBus.getDefault().post(new CheckUpdateResultEvent(mUpdater.isFromUser(), X8Updater.REDDOT_UPDATE, updateEntity.getVersionName(), updateEntity.isHasUpdate()));
            } else {
                // Any strategy value other than 0, 1 or 3 falls back to a non-forced update that
                // is always shown.
                updateEntity.setForce(false);
                updateEntity.setHasUpdate(true);
                EventBus.getDefault().post(new CheckUpdateResultEvent(mUpdater.isFromUser(), X8Updater.DIALOG_UPDATE, updateEntity.getVersionName(), updateEntity.isHasUpdate()));
            }
            // The flag is true only for strategy 1.
            mUpdater.setUpdateVersionInfo(updateEntity.getVersionName(), strategy == 1);
            // optInt returns 0 when updateSrc is missing or not a number, so that case takes the
            // final branch with policy 0.
            if (jsonObject.optInt("updateSrc") == 200) {
                mUpdater.setDownloadPolicy(2);
            } else if (jsonObject.optInt("updateSrc") == 100) {
                mUpdater.setDownloadPolicy(1);
            } else {
                mUpdater.setDownloadPolicy(0);
            }
            return updateEntity;
        } catch (Exception e) {
            UpdateEntity updateEntity = new UpdateEntity();
            updateEntity.setHasUpdate(false);
            EventBus.getDefault().post(new CheckUpdateResultEvent(mUpdater.isFromUser(), X8Updater.NO_UPDATE, "", updateEntity.isHasUpdate()));
            mUpdater.setUpdateVersionInfo("0", false);
            return updateEntity;
        }
    }

    @Override
    public void parseJson(String json, IUpdateParseCallback callback) throws Exception {
        // The callback gets its result on the calling thread, before this method returns.
        callback.onParseResult(parseJson(json));
    }

    @Override
    public boolean isAsyncParser() {
        return false;
    }
}
