/*
 * Possible states of the phantom-process limit, each with a display description and whether it
 * counts as unlocked.
 */
package com.vellenor.killer.disabler.domain.model;

public enum UnlockStatus {
    LOCKED("32 (Restricted)", false),
    UNLOCKED("2,147,483,647 (Unlimited)", true),
    /**
     * Counts as unlocked, just like UNLOCKED.
     */
    A14_NATIVE_DISABLED("Native Disabled (Unlimited)", true),
    UNKNOWN("Unknown", false);

    public final String description;
    public final boolean unlocked;

    UnlockStatus(String description, boolean unlocked) {
        this.description = description;
        this.unlocked = unlocked;
    }

    public String getDescription() {
        return description;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
