package com.elnenex.sandbox.rom

import retrofit2.y.o

interface RomApi {
    /**
     * A suspend function, so it must be called from a coroutine.
     */
    @o("getvmmultirom/")
    suspend fun getVmMultiRom() : List<RomModel>
}
