package com.elnenex.sandbox.rom

/**
 * A file of a ROM: where to fetch it, its size in bytes and its MD5.
 */
class Asset(val uri: String, val size: Long, val md5: String)
