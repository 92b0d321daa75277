/*
 * Holds the server's page number, a has-more flag and the orders; ExchangeRecordActivity stores
 * page and asks for page+1 while has_more holds.
 */
package com.elnenex.sandbox.business.exchange.model;

import com.elnenex.sandbox.business.model.IGsonBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's exchange orders.
 */
public class PageWrapper implements IGsonBean {
    @SerializedName("page")
    public int page;
    @SerializedName("has_more")
    public boolean has_more;
    @SerializedName("list")
    public List<ExchangeOrder> list;
}
