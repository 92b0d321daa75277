/*
 * An empty class whose instances carry no data.
 */
package com.elnenex.sandbox.user.data;

public class EmptyHolder {
}
