/*
 * Keeps the list reference exactly as given, without copying it, so receivers see the sender's own
 * list object or null.
 */
package com.elnenex.sandbox.user.data;

import com.elnenex.sandbox.model.ServerApi;

import java.util.List;

/**
 * Posted with the VIP products that the server offers (null when it could not be reached).
 */
public class ServerListHolder {
    public final List<ServerApi.PretiumItem> items;

    public ServerListHolder(List<ServerApi.PretiumItem> items) {
        this.items = items;
    }
}
