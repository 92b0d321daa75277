/*
 * Answer to a like or an unlike; ExchangeCenterViewModel ignores its fields and reloads all the
 * goods instead.
 */
package com.elnenex.sandbox.business.exchange.model;

import com.elnenex.sandbox.business.model.IGsonBean;
import com.google.gson.annotations.SerializedName;

/**
 * A good's like count after a like or unlike.
 */
public class LikeResponse implements IGsonBean {
    @SerializedName("good_id")
    public int goodId;
    @SerializedName("total_likes")
    public int total_likes;
}
