/*
 * Holds a province with its cities; convertAreaItem builds an AreaItem flagged true only when the
 * name exactly equals selectedText.
 */
package com.elnenex.sandbox.business.area.model

import com.elnenex.sandbox.business.model.IGsonBean

/**
 * @Description 省
 */
data class Province constructor(
    val province: String,
    val pinyin: String,
    val firstLetter: Char,
    val cities: List<City>,
) : IGsonBean {
    fun convertAreaItem(selectedText: String): AreaItem {
        return AreaItem(province, 0, province == selectedText, null)
    }
}
