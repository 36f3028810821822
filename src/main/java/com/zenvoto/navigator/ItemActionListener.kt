/*
 * Callbacks for the four per-item actions: text tap, copy, share and favourite.
 */
package com.zenvoto.navigator

import com.zenvoto.navigator.content.Item

interface ItemActionListener {
    fun onTextClick(item: Item)
    fun onCopyClick(item: Item)
    fun onShareClick(item: Item)
    fun onFavClick(item: Item)
}
