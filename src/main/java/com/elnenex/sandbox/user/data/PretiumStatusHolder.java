/*
 * Event holder whose status reference is fixed at construction, while enabled, count and label
 * stay public and are filled in by the sender after building it.
 */
package com.elnenex.sandbox.user.data;

import com.elnenex.sandbox.user.PretiumManager;

/**
 * Posted with a copy of the VIP status after a load, query or purchase: enabled says whether to
 * tell the user, count holds the server's code (-1 with no reply) and label its message.
 */
public class PretiumStatusHolder {
    public final PretiumManager.PretiumStatus status;
    public boolean enabled;
    public int count;
    public String label;

    public PretiumStatusHolder(PretiumManager.PretiumStatus status) {
        this.status = status;
    }
}
