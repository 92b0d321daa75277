/*
 * Single-method callback that receives a RomState carrying a ROM's latest download progress.
 */
package com.elnenex.sandbox.rom

/**
 * 下载状态变换监听器
 */
interface RomStateListener{
    fun onStateChanged(state: RomState)
}
