/*
 * Lets a sign-in day draw with either the basic or the special icons.
 */
package com.elnenex.sandbox.business.mission.view.icon.source;

import java.util.List;

/**
 * The icons of a sign-in day: today, available and unavailable, in that order.
 */
public interface IconSource {
    List<Integer> getIcons();
}
