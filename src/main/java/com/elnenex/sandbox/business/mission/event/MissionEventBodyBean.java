/*
 * Gson writes this as the request body {"event", "extra"}, and MissionManager.requestTask builds
 * one for each report it sends.
 */
package com.elnenex.sandbox.business.mission.event;

import com.google.gson.annotations.SerializedName;

/**
 * Body of user_event: the mission type done and its extra query.
 */
public class MissionEventBodyBean {
    @SerializedName("event")
    public String event;
    @SerializedName("extra")
    public String extra;

    public MissionEventBodyBean(String event, String extra) {
        this.event = event;
        this.extra = extra;
    }
}
