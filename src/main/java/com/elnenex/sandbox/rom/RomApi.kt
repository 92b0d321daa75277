/*
 * Retrofit service whose single POST call returns the ROM list.
 */
package com.elnenex.sandbox.rom

import retrofit2.http.POST

interface RomApi {
    @POST("getvmmultirom/")
    suspend fun getVmMultiRom() : List<RomModel>
}
