/*
 * Holds the mission center payload that Gson fills from the gold_stat, sign_in and mission_groups
 * keys, and tells the multi-item adapter which row layout it needs.
 */
package com.elnenex.sandbox.business.mission.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MissionCenter implements MultiItemEntity {
    public final static int TYPE_HEADER = 1;
    public final static int TYPE_GROUP = 2;

    @SerializedName("gold_stat")
    private MissionGoldBean goldStat;

    @SerializedName("sign_in")
    private MissionDailySignInGroupBean signIn;

    @SerializedName("mission_groups")
    private List<MissionGroupBean> groups;

    /**
     * Creates an empty gold bean on the first call when none was set, so callers never get null.
     */
    public MissionGoldBean getGoldStat() {
        if(goldStat == null){
            goldStat = new MissionGoldBean();
        }
        return goldStat;
    }

    public List<MissionGroupBean> getGroups() {
        return groups;
    }

    public MissionDailySignInGroupBean getSignIn() {
        return signIn;
    }

    @Override
    public int getItemType() {
        // Any non-empty group list makes the whole item a group row; it is a header only when
        // there are no groups.
        return (groups == null || groups.isEmpty()) ? TYPE_HEADER : TYPE_GROUP;
    }

    public void setGoldStat(MissionGoldBean goldStat) {
        this.goldStat = goldStat;
    }

    public void setSignIn(MissionDailySignInGroupBean signIn) {
        this.signIn = signIn;
    }
}
