/*
 * Gson fills the three serialized fields; Gson skips the transient dateState and week, which are
 * set afterwards.
 */
package com.elnenex.sandbox.business.mission.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One day of the sign-in week. dateState and week are set by MissionCenterAdapter.
 */
public class MissionDailySignInBean {
    @SerializedName("is_current_day")
    public boolean is_current_day;
    @SerializedName("title")
    public String title;
    @SerializedName("award_num")
    public String award_num;
    public transient int dateState;
    public transient int week;

    /**
     * 0 for today, 1 for a day still to come, 2 for a day gone by (IconState's today, available
     * and unavailable).
     */
    public int getIconState() {
        // Any dateState other than 1 or 2, including the default 0, maps to 2.
        if (dateState == 1) {
            return 0;
        }
        return dateState == 2 ? 1 : 2;
    }
}
