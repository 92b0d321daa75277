/*
 * Request body for the like-state query; Gson writes the ids array under its field name.
 */
package com.elnenex.sandbox.business.exchange.model;

import com.elnenex.sandbox.business.model.IGsonBean;

/**
 * Body of award-center/has_like: the goods whose like state is asked for.
 */
public class HaveLikeBodyBean implements IGsonBean {
    public int[] ids;

    public HaveLikeBodyBean(int[] ids) {
        this.ids = ids;
    }
}
