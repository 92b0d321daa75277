/*
 * A marker event with no fields; OneKeyLoginManager reacts to it by loading its provider.
 */
package com.elnenex.sandbox.model.apps;

public class EulaEvent {
}
