/*
 * Mutable download-progress record for one ROM, delivered to RomStateListener.onStateChanged.
 * equals and hashCode cover every field, mutable ones and map contents included. So two snapshots
 * differ whenever any progress value changes, and a state mutated while inside a hash-based
 * collection can no longer be found there. The maps are held by reference. Defaults give each
 * instance its own empty map, but maps passed in stay shared with the caller.
 */
package com.elnenex.sandbox.rom

/**
 * rom下载进度信息
 */
class RomState(
    rom_id: String,
    rom_version: Int,
    status: Int,
    bytes_downloaded: Long = 0L,
    bytes_to_download: Long = 0L,
    error_code: Int = 0,
    download_id: Int = -1,
    download_key: Int = -1,
    bytes_downloaded_map: MutableMap<Int, Long> = mutableMapOf(),
    bytes_to_download_map: MutableMap<Int, Long> = mutableMapOf(),
) {
    val rom_id: String
    val rom_version: Int
    var status: Int
    /**
     * These initial values are replaced in init by the constructor arguments, so only the
     * constructor defaults take effect.
     */
    var bytes_downloaded: Long = 0
    var bytes_to_download: Long = 0
    var error_code: Int = 0
    var download_id: Int = -1
    var download_key: Int = -1
    /**
     * Keyed by Int, with byte counts as values; both maps are compared and hashed by content, not
     * identity.
     */
    val bytes_downloaded_map: MutableMap<Int, Long>
    val bytes_to_download_map: MutableMap<Int, Long>

    /**
     * The constructor parameters are plain parameters, not properties, so init is the only place
     * they reach the fields.
     */
    init {
        this.rom_id = rom_id
        this.rom_version = rom_version
        this.status = status
        this.bytes_downloaded = bytes_downloaded
        this.bytes_to_download = bytes_to_download
        this.error_code = error_code
        this.download_id = download_id
        this.download_key = download_key
        this.bytes_downloaded_map = bytes_downloaded_map
        this.bytes_to_download_map = bytes_to_download_map
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RomState) return false

        if (rom_id != other.rom_id) return false
        if (rom_version != other.rom_version) return false
        if (status != other.status) return false
        if (bytes_downloaded != other.bytes_downloaded) return false
        if (bytes_to_download != other.bytes_to_download) return false
        if (error_code != other.error_code) return false
        if (download_id != other.download_id) return false
        if (download_key != other.download_key) return false
        if (bytes_downloaded_map != other.bytes_downloaded_map) return false
        if (bytes_to_download_map != other.bytes_to_download_map) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rom_id.hashCode()
        // Each step multiplies by 31 and adds the next field, so swapping rom_version 1 and status
        // 2 yields a different hash.
        result = 31 * result + rom_version
        result = 31 * result + status
        // Long.hashCode folds the high and low 32 bits together, so counts above Int.MAX_VALUE
        // still affect the hash.
        result = 31 * result + bytes_downloaded.hashCode()
        result = 31 * result + bytes_to_download.hashCode()
        result = 31 * result + error_code
        result = 31 * result + download_id
        result = 31 * result + download_key
        result = 31 * result + bytes_downloaded_map.hashCode()
        result = 31 * result + bytes_to_download_map.hashCode()
        return result
    }

    override fun toString(): String {
        return "RomState(rom_id=$rom_id, rom_version=$rom_version, status=$status, bytes_downloaded=$bytes_downloaded, bytes_to_download=$bytes_to_download, error_code=$error_code, download_id=$download_id, download_key=$download_key, bytes_downloaded_map=$bytes_downloaded_map, bytes_to_download_map=$bytes_to_download_map)"
    }


}
