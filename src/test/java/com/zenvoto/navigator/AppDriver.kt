/*
 * Drives the app the way the tests need: each action clicks or types on real views, then drains
 * the main looper so posted work and fragment changes finish before the next assertion. Lookups go
 * through the fragment in R.id.fragment_container and through the action bar. The row helpers only
 * see rows currently attached to the RecyclerView.
 */
package com.zenvoto.navigator

import android.content.Context
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.SearchView
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Drives MainActivity under Robolectric as a user would: taps, typing, tabs and Up. */
object AppDriver {
    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    /**
     * Throws ClassCastException on a page whose root view is not a RecyclerView, such as the
     * no-favourites text.
     */
    fun MainActivity.list() = shown().view as RecyclerView

    fun MainActivity.title() = supportActionBar!!.title.toString()

    fun MainActivity.upShown() = supportActionBar!!.displayOptions and android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP != 0

    /**
     * Reads the saved favourite ids, or an empty set when none was ever stored.
     */
    fun MainActivity.favIds(): Set<String> = getPreferences(Context.MODE_PRIVATE).getStringSet(FAVS, emptySet())!!

    /** Texts of the rows shown, with a category's count after its name. */
    fun MainActivity.rows(): List<String> = list().let { rv ->
        (0 until rv.childCount).map { i ->
            val row = rv.getChildAt(i)
            val count = row.findViewById<TextView>(R.id.count)
            row.findViewById<TextView>(R.id.content).text.toString() + (count?.let { " " + it.text } ?: "")
        }
    }

    /**
     * Matches by prefix, so a long item can be named by its opening words; throws if no attached
     * row matches.
     */
    fun MainActivity.row(text: String): View = list().let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.content).text.startsWith(text) }
    }

    fun MainActivity.tap(text: String) = row(text).performClick().also { idle() }

    fun MainActivity.button(text: String, id: Int): ImageButton = row(text).findViewById(id)

    fun MainActivity.press(text: String, id: Int) = button(text, id).performClick().also { idle() }

    fun MainActivity.tab(id: Int) = findViewById<View>(id).performClick().also { idle() }

    fun MainActivity.up() = shadowOf(this).clickMenuItem(android.R.id.home).also { idle() }

    fun MainActivity.searchItem(): MenuItem = findViewById<Toolbar>(R.id.action_bar).menu.findItem(R.id.search)

    fun MainActivity.searchBox() = searchItem().actionView as SearchView

    /**
     * Expands the item first so the SearchView is live; submit is false, so only the text-change
     * path runs.
     */
    fun MainActivity.type(text: String) {
        searchItem().expandActionView()
        searchBox().setQuery(text, false)
        idle()
    }
}
