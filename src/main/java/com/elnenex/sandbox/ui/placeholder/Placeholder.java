/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.elnenex.sandbox.ui.placeholder;

public class Placeholder {
}
