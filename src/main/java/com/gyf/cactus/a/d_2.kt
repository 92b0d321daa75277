/*
 * Declares an interface whose implementer receives an integer step and a separate stop call.
 */
package com.gyf.cactus.a

interface d_2 {
    fun a(step: Int)

    fun onStop()
}
