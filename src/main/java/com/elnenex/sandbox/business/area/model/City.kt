/*
 * Holds a city with its districts and converts it to a list entry.
 */
package com.elnenex.sandbox.business.area.model

import com.elnenex.sandbox.business.model.IGsonBean

data class City(
    val city: String,
    val pinyin: String,
    val firstLetter: Char,
    val districts: List<District>
) : IGsonBean {
    /**
     * Selected only on an exact name match; the type is 1, where District uses 2.
     */
    fun convertAreaItem(selectedText: String): AreaItem {
        return AreaItem(city, 1, city == selectedText, null)
    }
}
