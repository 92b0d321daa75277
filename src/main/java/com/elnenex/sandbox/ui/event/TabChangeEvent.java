package com.elnenex.sandbox.ui.event;

/**
 * Posted sticky by the main screen when its tab changes.
 */
public class TabChangeEvent {
}
