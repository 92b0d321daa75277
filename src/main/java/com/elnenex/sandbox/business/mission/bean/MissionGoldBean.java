/*
 * Gson reads both coin counts into longs, so large balances fit without overflow.
 */
package com.elnenex.sandbox.business.mission.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The user's coins: the balance and what today brought.
 */
public class MissionGoldBean {
    @SerializedName("coin")
    public long coin;
    @SerializedName("today_coin")
    public long today_coin;
}
