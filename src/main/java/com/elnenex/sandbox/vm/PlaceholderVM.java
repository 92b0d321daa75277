/*
 * Empty class with no fields, methods or behavior of its own.
 */
package com.elnenex.sandbox.vm;

public class PlaceholderVM {}
