/*
 * Parses a JSON asset into a tree of categories: an object value becomes subcategories, an array
 * value becomes a leaf's list of string items. Keys are positional paths joined by colons, and
 * each category's itemCount is the total of the items beneath it.
 */
package com.zenvoto.navigator

import android.content.Context

import com.zenvoto.navigator.content.Category
import com.zenvoto.navigator.content.Item

import java.nio.charset.Charset

import org.json.JSONArray
import org.json.JSONObject

class ContentReader(private val context: Context) {
    fun read(fileName: String): ArrayList<Category>{

        // Reads the asset's available bytes in one call and decodes them as UTF-8 before parsing.
        val text =  context.assets.open(fileName).let {
            val s =ByteArray(it.available())
            it.read(s)
            it.close()
            String(s, Charset.forName("UTF-8"))
        }

        val json = JSONObject(text)
        return readCats(json,"")
    }
    private fun readCats(json: JSONObject, parent: String) : ArrayList<Category> {
        val cats = ArrayList<Category>()
        json.keys().withIndex().forEach {
            // The key is the position in key iteration order: the third key under parent "0:1"
            // becomes "0:1:2", while top-level keys are "0", "1" and so on.
            val curCat = Category(
                if ("" == parent) "${it.index}" else "$parent:${it.index}",
                it.value,null,null)

            val value = json.get(it.value)
            cats.add(curCat)

            if(value is JSONArray){
                curCat.items = readItems(value,curCat.key)
                curCat.itemCount = curCat.items!!.size
            } else if(value is JSONObject){
                curCat.subCats = readCats(value,curCat.key)
                // The count is the sum of the children's counts; for example, children with 3 and
                // 4 items give 7.
                curCat.itemCount = curCat.subCats!!.fold(0) { a,b -> a + b.itemCount }
            }
        }
        return cats
    }
    private fun readItems(json: JSONArray, parent: String) : ArrayList<Item> {
        val items = ArrayList<Item>(json.length())
        for(idx in 0..(json.length()-1)){
            // Item keys extend the category key, so item 0 of "0:1" is "0:1:0".
            items.add(Item("$parent:$idx", json.getString(idx)))
        }
        return items
    }
}
