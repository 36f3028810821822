/*
 * Checks navigation through the category tree and the search filter, both end to end through
 * AppDriver and directly on the two list adapters. The navigation tests follow titles and the Up
 * arrow down to an item list and back. The search tests check that opening a category clears the
 * box and that Up brings back the earlier query with its filtered list.
 */
package com.zenvoto.navigator

import com.zenvoto.navigator.AppDriver.idle
import com.zenvoto.navigator.AppDriver.launch
import com.zenvoto.navigator.AppDriver.rows
import com.zenvoto.navigator.AppDriver.searchBox
import com.zenvoto.navigator.AppDriver.shown
import com.zenvoto.navigator.AppDriver.tap
import com.zenvoto.navigator.AppDriver.title
import com.zenvoto.navigator.AppDriver.type
import com.zenvoto.navigator.AppDriver.up
import com.zenvoto.navigator.AppDriver.upShown
import com.zenvoto.navigator.content.Category
import com.zenvoto.navigator.content.Item
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseSearchTest {

    @Test
    fun categoriesOpenAndUpGoesBackWithTitles() {
        val activity = launch()
        activity.tap("Greetings")
        assertTrue(activity.shown() is CategoryFragment)
        assertEquals("Greetings", activity.title())
        assertTrue(activity.upShown())
        activity.tap("Festivals")
        activity.tap("Winter")
        assertTrue(activity.shown() is ItemFragment)
        assertEquals("Winter", activity.title())
        activity.up()
        assertEquals("Festivals", activity.title())
        activity.up()
        // Back in Greetings, the rows show counts and the Up arrow stays, since home lies one
        // level above.
        assertEquals(listOf("Morning 3", "Evening 2", "Festivals 4"), activity.rows())
        assertEquals("Greetings", activity.title())
        assertTrue(activity.upShown())
        activity.up()
        assertEquals(activity.getString(R.string.title_home), activity.title())
        assertFalse(activity.upShown())
    }

    @Test
    fun listsComeBackAfterRecreation() {
        // Built without launch() so that recreate() can replace the activity, as on a
        // configuration change.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().tap("Greetings")
        controller.get().tap("Evening")
        controller.recreate()
        idle()
        // recreate() swaps in a new instance, so the activity is fetched again.
        val activity = controller.get()
        assertEquals(listOf("Good evening, rest well.", "The sun has set; may your evening be calm and your night peaceful."), activity.rows())
        activity.up()
        assertEquals(listOf("Morning 3", "Evening 2", "Festivals 4"), activity.rows())
    }

    @Test
    fun categorySearchFiltersAndIsKeptOnReturn() {
        val activity = launch()
        activity.type("T")
        // Case is ignored: "T" matches the t in Greetings and in Empty, and nothing in Proverbs or
        // Riddles.
        assertEquals(listOf("Greetings 9", "Empty 0"), activity.rows())
        activity.tap("Greetings")
        assertEquals("", activity.searchBox().query.toString())
        assertEquals(listOf("Morning 3", "Evening 2", "Festivals 4"), activity.rows())
        activity.up()
        // Up restores the query typed at the top level, together with its filtered rows.
        assertEquals("T", activity.searchBox().query.toString())
        assertEquals(listOf("Greetings 9", "Empty 0"), activity.rows())
        activity.type("")
        assertEquals(4, activity.rows().size)
    }

    @Test
    fun itemSearchFiltersItems() {
        val activity = launch()
        // "ro" matches Proverbs regardless of case, so its row stays shown to tap.
        activity.type("ro")
        activity.tap("Proverbs")
        assertEquals("", activity.searchBox().query.toString())
        assertEquals(3, activity.rows().size)
        activity.type("WAY")
        // "WAY" matches "way" in both texts, showing that item filtering also ignores case.
        assertEquals(listOf("Where there is a will, there is a way.", "A journey of a thousand miles begins with a single step, and every step after it is taken the same way, one at a time."), activity.rows())
        activity.type("")
        assertEquals(3, activity.rows().size)
    }

    @Test
    fun filtersIgnoreCaseAndEmptyTextShowsAll() {
        // The adapters are built directly, with null as the second argument, and tested without an
        // activity.
        val cats = CategoryRecyclerViewAdapter(arrayListOf(Category("0", "Navigator", null, null), Category("1", "Other", null, null)), null)
        cats.setFilterQuery("NAV")
        assertEquals(1, cats.itemCount)
        cats.setFilterQuery("zzz")
        assertEquals(0, cats.itemCount)
        cats.setFilterQuery("")
        assertEquals(2, cats.itemCount)
        val items = ItemRecyclerViewAdapter(listOf(Item("0", "the navigator"), Item("1", "other")), null)
        items.setFilterQuery("Nav")
        assertEquals(1, items.itemCount)
        // An item hidden by the filter has no position and is reported as -1.
        assertEquals(-1, items.getPosition(Item("1", "other")))
        items.setFilterQuery("")
        assertEquals(2, items.itemCount)
    }
}
