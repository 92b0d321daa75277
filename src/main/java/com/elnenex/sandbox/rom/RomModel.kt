/*
 * Describes one downloadable ROM and its assets; clone is Object's shallow copy, so a clone shares
 * the os_asset list and the Asset objects with the original.
 */
package com.elnenex.sandbox.rom

/**
 * A ROM as the server's getvmmultirom/ lists it (Gson fills the fields by name). The system is made
 * of os_asset; the Xposed and superuser add-ons may be missing (null) in the reply.
 */
class RomModel(
    val rom_id: String,
    val rom_name: String,
    val os_asset: List<Asset>,
    var xposed_asset: Asset,
    var superuser_asset: Asset,
    val rom_version: Int,
    val arm64: Boolean,
    val arm32: Boolean,
    val arm32_first: Boolean,
    val os_version_int: Int,
    val os_version_str: String,
    val lws_version: Int,
) : Cloneable {
    public override fun clone(): RomModel = super.clone() as RomModel
}
