/*
 * MissionGroupAdapter binds this as a row and hands its missions to a nested MissionDailyAdapter.
 */
package com.elnenex.sandbox.business.mission.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A titled group of missions.
 */
public class MissionGroupBean {
    @SerializedName("title")
    public String title;
    @SerializedName("missions")
    public List<MissionDailyBean> missions;
}
