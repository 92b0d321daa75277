/*
 * Fetches the ROM list through RomApi. Any null xposed_asset or superuser_asset is replaced with
 * an empty Asset, and each model's clone() is returned.
 */
package com.elnenex.sandbox.rom

import com.elnenex.sandbox.http.ApiClient

class RomRemoteDataSource {
    suspend fun getRemoteRomList() : List<RomModel> {
        val api = ApiClient.createService(RomApi::class.java)
        val roms = api.getVmMultiRom()
        return roms.map {
            if (it.xposed_asset == null)
                it.xposed_asset = Asset("", 0, "")
            if (it.superuser_asset == null)
                it.superuser_asset = Asset("", 0, "")
            it.clone()
        }
    }
}
