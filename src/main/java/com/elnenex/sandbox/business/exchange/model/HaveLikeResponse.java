/*
 * One entry of the like-state answer, pairing a good id with whether the current user likes that
 * good.
 */
package com.elnenex.sandbox.business.exchange.model;

import com.elnenex.sandbox.business.model.IGsonBean;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the user likes one good.
 */
public class HaveLikeResponse implements IGsonBean {
    @SerializedName("good_id")
    public int goodId;
    @SerializedName("has_like")
    public boolean has_like;
}
