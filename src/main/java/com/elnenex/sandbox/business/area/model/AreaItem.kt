/*
 * One selectable list entry, with mutable selection state and an optional group letter.
 */
package com.elnenex.sandbox.business.area.model

import com.elnenex.sandbox.business.model.IGsonBean

data class AreaItem(
    val text: String,
    val areaType: Int,
    var selected: Boolean,
    var group: Char?
) : IGsonBean
