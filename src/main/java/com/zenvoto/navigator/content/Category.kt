/*
 * Tree node: a category holds optional nested subcategories and item lists.
 */
package com.zenvoto.navigator.content

data class Category(
    var key: String,
    var text: String,
    var subCats: ArrayList<Category>?,
    var items: ArrayList<Item>?
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var itemCount = 0
}
