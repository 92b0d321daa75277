/*
 * Gson reads the day records in server order; the running total stays the string the server sent.
 */
package com.elnenex.sandbox.business.mission.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The week's sign-in days and how many days in a row the user has signed in.
 */
public class MissionDailySignInGroupBean {
    @SerializedName("records")
    public List<MissionDailySignInBean> records;
    @SerializedName("total_day")
    public String totalDay;
}
