/*
 * Builds an AppInstallInfo from a RomModel by putting ROM data into unrelated-looking fields:
 * rom_id into packageName, OS asset URIs into apkPaths, and the architecture flags into
 * hasNativeLibs, isOrphaned and isUpdateAvailable. Readers must decode them with this same
 * mapping.
 */
package com.elnenex.sandbox.rom

import com.elnenex.sandbox.vm.AppInstallInfo

fun RomModel.toVmRom() : AppInstallInfo {
    val r = AppInstallInfo()
    r.packageName  = rom_id
    r.label = rom_name
    r.apkPaths = os_asset.map { it.uri }.toTypedArray()
    r.installerName = xposed_asset.uri
    r.volumeUuid = superuser_asset.uri
    r.versionCode = rom_version
    r.hasNativeLibs = arm64
    r.isOrphaned = arm32
    r.isUpdateAvailable = arm32_first
    r.installLocation = os_version_int
    r.resourcePath = os_version_str
    r.minSdkVersion = lws_version
    return r
}
