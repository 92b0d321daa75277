package com.elnenex.sandbox.business.model;

/**
 * Marks the beans that Gson reads and writes.
 */
public interface IGsonBean {
}
