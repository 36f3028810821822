/*
 * Item with id and text; equality also compares the mutable expanded and fav flags.
 */
package com.zenvoto.navigator.content

data class Item(
    val id: String,
    val text: String,
    var expanded: Boolean = false,
    var fav: Boolean = false
)
