/*
 * Checks the content tree read from data.json and the activity's lookups over it: top rows with
 * counts, colon-joined index keys, and item lists found by key, including the Favourites list.
 */
package com.zenvoto.navigator

import com.zenvoto.navigator.AppDriver.launch
import com.zenvoto.navigator.AppDriver.rows
import com.zenvoto.navigator.AppDriver.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchShowsTopCategoriesWithCounts() {
        val activity = launch()
        assertEquals(activity.getString(R.string.title_home), activity.title())
        assertEquals(listOf("Greetings 9", "Proverbs 3", "Riddles 4", "Empty 0"), activity.rows())
    }

    @Test
    fun contentTreeKeysAndCounts() {
        val cats = ContentReader(launch()).read("data.json")
        val winter = cats[0].subCats!![2].subCats!![1]
        // Keys join indices along the path, here category 0, its sub-category 2, then 1; item ids
        // add the item index.
        assertEquals("0:2:1", winter.key)
        assertEquals(listOf("0:2:1:0", "0:2:1:1"), winter.items!!.map { it.id })
        // A parent's count sums every item below it, through all levels.
        assertEquals(4, cats[0].subCats!![2].itemCount)
        assertEquals(9, cats[0].itemCount)
        // An empty category has an empty item list and null sub-categories.
        assertEquals(0, cats[3].items!!.size)
        assertEquals(0, cats[3].itemCount)
        assertNull(cats[3].subCats)
    }

    @Test
    fun categoryAndItemListLookups() {
        val activity = launch()
        // The empty key is the root, titled as the home page.
        assertEquals(activity.getString(R.string.title_home), activity.getCategory("").text)
        assertEquals("Winter", activity.getCategory("0:2:1").text)
        assertEquals("2:1:0", activity.getItemList("2:1")!![0].id)
        assertEquals("1:2", activity.getItemList("1")!![2].id)
        // A step past a category without sub-categories gives no list.
        assertNull(activity.getItemList("1:0"))
        activity.addToOrClearFavs(activity.getItemList("1")!![1])
        activity.syncFavs()
        // After syncFavs, the Favourites list holds the same Item instance as the Proverbs list,
        // not a copy.
        assertSame(activity.getItemList("1")!![1], activity.getItemList(activity.FAVS)!!.single())
    }
}
