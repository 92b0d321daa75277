package com.elnenex.sandbox.model.apps;

/**
 * Carries no data, so receivers can tell it apart only by its type.
 */
public class EmptyEvent {
}
