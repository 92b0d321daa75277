// Stand-in for the Cactus keep-alive library (com.gyf.cactus), which no registry here serves:
// the main-thread handler that com.gyf.cactus.a posts to.
@file:JvmName("MainHandler")

package com.gyf.cactus.ext

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun f(): Handler = mainHandler
