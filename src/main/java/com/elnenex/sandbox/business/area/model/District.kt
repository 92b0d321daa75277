/*
 * Holds a district with its townships and converts it to a list entry.
 */
package com.elnenex.sandbox.business.area.model

import com.elnenex.sandbox.business.model.IGsonBean

data class District(
    val district: String,
    val pinyin: String,
    val firstLetter: Char,
    val townShips: List<TownShip>
) : IGsonBean {
    /**
     * Selected only on an exact name match; the type is 2, where City uses 1.
     */
    fun convertAreaItem(selectedText: String): AreaItem {
        return AreaItem(district, 2, district == selectedText, null)
    }
}
