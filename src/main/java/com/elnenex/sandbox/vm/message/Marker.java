/*
 * Has no fields, so an instance carries meaning only through its type.
 */
package com.elnenex.sandbox.vm.message;

public class Marker {
}
