/*
 * Holds a township's name, pinyin and first letter; convertAreaItem builds an AreaItem passing 3
 * and an exact-match selection flag.
 */
package com.elnenex.sandbox.business.area.model

import com.elnenex.sandbox.business.model.IGsonBean

/**
 * @Description 镇
 */
data class TownShip constructor(
    val townShip: String,
    val pinyin: String,
    val firstLetter: Char,
) : IGsonBean{
    fun convertAreaItem(selectedText: String): AreaItem {
        return AreaItem(townShip, 3, townShip == selectedText, null)
    }
}
