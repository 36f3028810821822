/*
 * Checks the bottom tabs: Favourites lists saved items or a placeholder, About shows a link that
 * opens a view intent, and Home always returns to the root list. A shared helper saves one riddle
 * and one proverb through the home pages before opening Favourites. The last test checks that
 * pages without a list leave search closed.
 */
package com.zenvoto.navigator

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.zenvoto.navigator.AppDriver.favIds
import com.zenvoto.navigator.AppDriver.launch
import com.zenvoto.navigator.AppDriver.press
import com.zenvoto.navigator.AppDriver.rows
import com.zenvoto.navigator.AppDriver.searchItem
import com.zenvoto.navigator.AppDriver.shown
import com.zenvoto.navigator.AppDriver.tab
import com.zenvoto.navigator.AppDriver.tap
import com.zenvoto.navigator.AppDriver.title
import com.zenvoto.navigator.AppDriver.type
import com.zenvoto.navigator.AppDriver.upShown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TabsTest {

    private val slow = "Slow and steady wins the race."
    private val towel = "What gets wetter the more it dries? A towel."

    /** Saves a riddle, then a proverb, as favourites, and opens the Favourites tab. */
    private fun favouritesOfTwo() = launch().apply {
        // The riddle is saved first, so the order check below shows tree order rather than save
        // order.
        tap("Riddles"); tap("Easy"); tap(towel); press(towel, R.id.buttonFav)
        // Home returns to the root list so that Proverbs can be tapped.
        tab(R.id.navigation_home)
        tap("Proverbs"); tap(slow); press(slow, R.id.buttonFav)
        tab(R.id.navigation_dashboard)
    }

    private fun MainActivity.assertNoFavouritesPage() {
        assertTrue(shown() is NoFavoritesFragment)
        // The placeholder's root view is the TextView itself, not a list.
        assertEquals(getString(R.string.no_favorites), (shown().view as TextView).text.toString())
    }

    @Test
    fun favouritesTabListsSavedItemsInTreeOrder() {
        val activity = favouritesOfTwo()
        assertEquals(activity.getString(R.string.title_favorites), activity.title())
        // Proverbs comes before Riddles in the tree, so the proverb, saved later, is listed first.
        assertEquals(listOf(slow, towel), activity.rows())
        activity.tap(towel)
        // Expanding a row and copying work on the Favourites page just as on the home lists.
        activity.press(towel, R.id.buttonCopy)
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun favouritesTabWithoutFavouritesShowsPlaceholder() {
        val activity = launch()
        activity.tab(R.id.navigation_dashboard)
        assertEquals(activity.getString(R.string.title_favorites), activity.title())
        activity.assertNoFavouritesPage()
    }

    @Test
    fun unfavouritingOnFavouritesPageRemovesRowsThenShowsPlaceholder() {
        val activity = favouritesOfTwo()
        activity.tap(slow)
        activity.press(slow, R.id.buttonFav)
        // The unstarred row leaves the list at once, without changing tabs.
        assertEquals(listOf(towel), activity.rows())
        activity.tap(towel)
        activity.press(towel, R.id.buttonFav)
        assertEquals(emptySet<String>(), activity.favIds())
        // Removing the last favourite swaps the list for the placeholder.
        activity.assertNoFavouritesPage()
    }

    @Test
    fun aboutTabLinksMoreApps() {
        val activity = launch()
        activity.tab(R.id.navigation_notifications)
        assertEquals(activity.getString(R.string.title_about_us), activity.title())
        val text = activity.findViewById<TextView>(R.id.moreApps)
        val span = (text.text as Spanned).getSpans(0, text.text.length, URLSpan::class.java).single()
        // The link span must cover exactly the link text, from 0 to its length.
        assertEquals(0, (text.text as Spanned).getSpanStart(span))
        assertEquals(activity.getString(R.string.more_apps_link_text).length, (text.text as Spanned).getSpanEnd(span))
        // Clicking the span should start a view intent for the URI in more_apps_link.
        span.onClick(text)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(activity.getString(R.string.more_apps_link)), view.data)
    }

    @Test
    fun homeTabReturnsToRoot() {
        val activity = launch()
        val home = activity.getString(R.string.title_home)
        activity.tap("Greetings"); activity.tap("Festivals")
        activity.tab(R.id.navigation_home)
        assertEquals(home, activity.title())
        assertFalse(activity.upShown())
        assertEquals(4, activity.rows().size)
        // Home must reset from the About and Favourites pages too, not only from inside the tree.
        for (tab in listOf(R.id.navigation_notifications, R.id.navigation_dashboard)) {
            activity.tab(tab)
            activity.tab(R.id.navigation_home)
            assertEquals(home, activity.title())
            assertTrue(activity.shown() is CategoryFragment)
            assertEquals(4, activity.rows().size)
        }
    }

    @Test
    fun pagesWithoutListCloseSearch() {
        val activity = launch()
        activity.type("T")
        activity.tab(R.id.navigation_notifications)
        // Switching to About closes the search box opened on the home list.
        assertFalse(activity.searchItem().isActionViewExpanded)
        activity.type("x")
        // The box is closed by hand here, so the check below shows only that the placeholder page
        // leaves it closed.
        activity.searchItem().collapseActionView()
        activity.tab(R.id.navigation_dashboard)
        activity.assertNoFavouritesPage()
        assertFalse(activity.searchItem().isActionViewExpanded)
    }
}
