/*
 * Checks what an expanded item row offers: only one expanded row at a time, copy to the clipboard,
 * share through a chooser, and a star that saves or clears a favourite. Each test opens the
 * Proverbs list and expands its long proverb first. The favourite checks read both the saved id
 * set and the resource the star drawable came from, including after a fresh launch and after
 * unstarring from the Favourites tab.
 */
package com.zenvoto.navigator

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zenvoto.navigator.AppDriver.button
import com.zenvoto.navigator.AppDriver.favIds
import com.zenvoto.navigator.AppDriver.launch
import com.zenvoto.navigator.AppDriver.press
import com.zenvoto.navigator.AppDriver.row
import com.zenvoto.navigator.AppDriver.tab
import com.zenvoto.navigator.AppDriver.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ItemActionsTest {

    /**
     * Only the opening of a longer proverb; AppDriver.row matches by prefix.
     */
    private val long = "A journey of a thousand miles"

    /** Opens the Proverbs item list and expands its long item. */
    private fun openProverb(activity: MainActivity = launch()) = activity.apply {
        tap("Proverbs")
        tap(long)
    }

    /**
     * The resource id the star button's drawable was created from, so full and empty stars can be
     * told apart.
     */
    private fun MainActivity.star(text: String) = shadowOf(button(text, R.id.buttonFav).drawable).createdFromResId

    @Test
    fun tapExpandsOneItemAtATime() {
        val activity = openProverb()
        val text = activity.row(long).findViewById<TextView>(R.id.content)
        // Expanded means up to 100 lines, with the action buttons shown.
        assertEquals(100, text.maxLines)
        assertEquals(View.VISIBLE, activity.row(long).findViewById<View>(R.id.actions).visibility)
        activity.tap("Slow")
        assertEquals(1, activity.row(long).findViewById<TextView>(R.id.content).maxLines)
        assertEquals(View.GONE, activity.row(long).findViewById<View>(R.id.actions).visibility)
        assertEquals(View.VISIBLE, activity.row("Slow").findViewById<View>(R.id.actions).visibility)
    }

    @Test
    fun copyPutsTextOnClipboard() {
        val activity = openProverb()
        activity.press(long, R.id.buttonCopy)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Index 2 of the Proverbs list (key "1") is the long proverb.
        assertEquals(activity.getItemList("1")!![2].text, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareOpensChooserForPlainText() {
        val activity = openProverb()
        activity.press(long, R.id.buttonShare)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(activity.getItemList("1")!![2].text, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun starSavesAndClearsFavourite() {
        val activity = openProverb()
        assertEquals(R.drawable.ic_star_border_24dp, activity.star(long))
        activity.press(long, R.id.buttonFav)
        // The stored id is the item's id, here Proverbs key 1 and item index 2.
        assertEquals(setOf("1:2"), activity.favIds())
        assertEquals(R.drawable.ic_star_24dp, activity.star(long))
        activity.press(long, R.id.buttonFav)
        assertEquals(emptySet<String>(), activity.favIds())
        assertEquals(R.drawable.ic_star_border_24dp, activity.star(long))
    }

    @Test
    fun savedFavouriteShowsFullStarAfterRestart() {
        openProverb().press(long, R.id.buttonFav)
        // A second launch reads the favourites saved by the first.
        val restarted = openProverb()
        assertEquals(R.drawable.ic_star_24dp, restarted.star(long))
        restarted.press(long, R.id.buttonFav)
        assertEquals(emptySet<String>(), restarted.favIds())
        assertEquals(R.drawable.ic_star_border_24dp, restarted.star(long))
    }

    @Test
    fun unfavouritedOnFavouritesPageShowsEmptyStarAtHome() {
        val activity = openProverb()
        activity.press(long, R.id.buttonFav)
        activity.tab(R.id.navigation_dashboard)
        activity.tap(long)
        activity.press(long, R.id.buttonFav)
        activity.tab(R.id.navigation_home)
        // Reopening at home must show the empty star, which shows that the change made on the
        // Favourites page reached the home list.
        openProverb(activity)
        assertEquals(R.drawable.ic_star_border_24dp, activity.star(long))
    }
}
