/*
 * Gson fills these fields from the mission JSON; the reward amount stays the string the server
 * sent.
 */
package com.elnenex.sandbox.business.mission.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One mission: what to do, its reward and the button that opens it.
 */
public class MissionDailyBean {
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("award_num")
    public String award_num;
    @SerializedName("button")
    public Button button;

    public boolean enable() {
        // Returns false when the server sent no button, so a missing button counts as disabled.
        return button != null && button.enable;
    }

    public static class Button {
        @SerializedName("text")
        public String text;
        @SerializedName("url")
        public String url;
        @SerializedName("enable")
        public boolean enable;
    }
}
