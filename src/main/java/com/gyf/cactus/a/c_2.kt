/*
 * Declares a single-method interface whose implementer receives a Boolean visibility flag.
 */
package com.gyf.cactus.a

interface c_2 {
    fun a(visible: Boolean)
}
