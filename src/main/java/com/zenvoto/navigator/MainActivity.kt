/*
 * Hosts a three-page app (a category catalogue, favorites and an about page) switched by bottom
 * navigation, with each page shown as a fragment in one container. A category tree read from a
 * JSON asset is held here, and fragments are created with a "key" argument that getCategory and
 * getItemList resolve against that tree. Opening a category pushes a fragment onto the back stack,
 * which the up button and page switches pop. Favorite ids are kept as a string set in the
 * activity's private preferences, and syncFavs rebuilds the in-memory favorites list from them.
 * The action-bar search view forwards its text to whichever SearchChangeListener was last
 * registered, and sends an empty string when search is closed or collapsed.
 */
package com.zenvoto.navigator

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.widget.SearchView
import com.zenvoto.navigator.content.Category
import com.zenvoto.navigator.content.Item

/**
 * Receives taps on category rows through onListFragmentInteraction and turns them into fragment
 * transactions.
 */
class MainActivity : AppCompatActivity(), CategoryFragment.OnListFragmentInteractionListener {
    val TAG = "MainActivity"

    /**
     * Serves both as the preferences key for the saved id set and as the special list key that
     * getItemList maps to the favorites list.
     */
    val FAVS = "favs"
    private var rootCat: Category? = null
    /**
     * getItemList returns this same list object for the FAVS key, so removals made in
     * addToOrClearFavs are seen by any caller holding it.
     */
    private val favs: ArrayList<Item> = ArrayList(10)
    /**
     * Stays null until a page is chosen. After recreation from saved state goHome is skipped, so
     * the first tab tap then rebuilds its page, even Home.
     */
    private var currentPage: PAGE? = null

    /**
     * Only one listener is held at a time, and setSearchChangeListener replaces the previous one.
     */
    interface SearchChangeListener {
        fun onTextChange(text: String)
    }

    private var searchChangeListener: SearchChangeListener? = null
    private var searchView: SearchView? = null
    private var searchMenuItem: MenuItem? = null

    /**
     * Submitting a query is consumed with no action, because filtering happens on every text
     * change. Closing the field and collapsing the menu item both send "" so the listener drops
     * its filter. onClose returns false so SearchView still runs its own close handling.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.options_menu, menu)
        searchMenuItem = menu.findItem(R.id.search)
        if (searchMenuItem != null) {
            searchView = searchMenuItem?.actionView as SearchView
            if (searchView is SearchView) {
                searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(newText: String): Boolean {
                        searchChangeListener?.onTextChange(newText)
                        return true
                    }

                    override fun onQueryTextSubmit(query: String): Boolean {
                        return true
                    }
                })
                searchView?.setOnCloseListener(object : SearchView.OnCloseListener {
                    override fun onClose(): Boolean {
                        searchChangeListener?.onTextChange("")
                        return false
                    }
                })
                searchMenuItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                        return true
                    }

                    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                        searchChangeListener?.onTextChange("")
                        return true
                    }
                })
                // Keeps the expanded action view as an open text field rather than a search icon.
                searchView?.setIconifiedByDefault(false)
                searchView?.queryHint = "Search text"
            }
        }
        return true
    }

    /**
     * The content tree is built on every create, as restored fragments read it too; the first page
     * only on a fresh start, because on recreation the fragment manager restores its own fragments
     * from saved state. goHome runs before setContentView, which works because commit() is only
     * scheduled and runs once the container exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reader = ContentReader(applicationContext)
        val children = reader.read("data.json")
        // The root gets an empty key, which is the key that getCategory treats as the root and
        // that goHome passes to the first CategoryFragment.
        rootCat = Category("", resources.getString(R.string.title_home), children, null)
        // Must come after rootCat is set, since syncFavs walks rootCat.subCats.
        syncFavs()
        if (savedInstanceState == null) {
            goHome()
        }
        setContentView(R.layout.activity_main)
        val navView: BottomNavigationView = findViewById(R.id.navigation)

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    /**
     * The saved ids are copied into a list and favs is cleared before the refill, so calling it
     * again never duplicates entries.
     */
    fun syncFavs() {
        val pref = getPreferences(Context.MODE_PRIVATE)
        // With nothing saved, the empty default set leaves favs empty.
        val favsIds = pref.getStringSet(FAVS, HashSet())
        val favsStrings = ArrayList<String>()
        for (f in favsIds!!) { favsStrings.add(f) }
        favs.clear()
        getFavsImpl(rootCat?.subCats!!, favs, favsStrings)
    }

    /**
     * Toggles one id in the saved set. For example, with {"a","b"} saved, item "b" gives {"a"} and
     * item "c" gives {"a","b","c"}. The returned set is copied into a fresh HashSet before it is
     * changed, as preference sets must not be edited in place.
     */
    fun addToOrClearFavs(item: Item) {
        val pref = getPreferences(Context.MODE_PRIVATE)
        val beforeFavs = pref.getStringSet(FAVS, HashSet())
        val beforeHash: HashSet<String> = HashSet()
        for (s in beforeFavs!!) { beforeHash.add(s)  }
        if (beforeHash.contains(item.id)) {
            beforeHash.remove(item.id)
        } else {
            beforeHash.add(item.id)
        }
        val editor = getPreferences(Context.MODE_PRIVATE).edit()
        editor.putStringSet(FAVS, beforeHash)
        // apply() writes in the background. Outside the favorites page favs is not updated here;
        // goFav rereads the set through syncFavs.
        editor.apply()

        // On the favorites page the item is taken out of the shown list. If entries remain,
        // detaching and reattaching the current fragment rebuilds its view. If none remain, the
        // page is swapped for NoFavoritesFragment.
        if (currentPage == PAGE.FAV) {
            favs.remove(item)
            if (favs.size > 0) {
                val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (current != null) {
                    supportFragmentManager.beginTransaction()
                            .detach(current)
                            .attach(current)
                            .commit()
                }
            } else {
                val newFragment = NoFavoritesFragment()
                supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_right,  // enter
                                R.anim.slide_out_left,  // exit
                                R.anim.slide_in_left,   // popEnter
                                R.anim.slide_out_right)
                        .replace(R.id.fragment_container, newFragment)
                        .commit()
            }
        }
    }

    /**
     * Walks the tree depth-first and collects the tree's own favorite items, marked fav, in tree
     * order, not in the order they were saved. A category with subCats is only descended into, so
     * any items on it are skipped. An id that appears twice in the tree is added twice.
     */
    fun getFavsImpl(cats: ArrayList<Category>, favs: ArrayList<Item>, favKeys: ArrayList<String>) {
        for (cat in cats) {
            if (cat.subCats != null) {
                getFavsImpl(cat.subCats!!, favs, favKeys)
            } else if (cat.items != null) {
                for (item in cat.items!!) {
                    if (favKeys.contains(item.id)) {
                        item.fav = true
                        favs.add(item)
                    }
                }
            }
        }
    }

    /**
     * Leaf categories with neither subCats nor items are ignored. subCats takes precedence over
     * items when choosing the page. Every step is added to the back stack so that the up button
     * and back can return.
     */
    override fun onListFragmentInteraction(cat: Category) {
        if ((cat.subCats != null) || (cat.items != null)) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            val transaction = supportFragmentManager.beginTransaction()
            val newFragment: Fragment
            if (cat.subCats != null) {
                newFragment = CategoryFragment()
            } else {
                newFragment = ItemFragment()
            }
            supportActionBar?.title = cat.text
            val args = Bundle()
            args.putString("key", cat.key)
            newFragment.arguments = args
            transaction
                    .setCustomAnimations(
                            R.anim.slide_in_right,  // enter
                            R.anim.slide_out_left,  // exit
                            R.anim.slide_in_left,   // popEnter
                            R.anim.slide_out_right) // popExit
                    .replace(R.id.fragment_container, newFragment)
                    .addToBackStack(null).commit()
        }
    }

    /**
     * Sets the action-bar title; the window title is left as it is.
     */
    fun setTitle(title: String) {
        supportActionBar?.title = title
    }

    // Keys are colon-separated indices into nested sub-categories
    fun getCategory(id: String): Category {
        // Each part indexes the previous node's subCats. For example, "2:0" gives
        // rootCat.subCats[2].subCats[0]. A non-numeric part, an index out of range or a node
        // without subCats makes it throw.
        if (id == "") {
            return rootCat!!
        } else {
            val coords = id.split(":")
            var current = rootCat!!
            for (coord in coords) {
                current = current.subCats!![coord.toInt()]
            }
            return current
        }
    }

    /**
     * Walks the same colon-separated indices as getCategory and returns the final node's items.
     * For example, "1:3" gives rootCat.subCats[1].subCats[3].items. An empty id splits into one
     * empty part, whose toInt throws.
     */
    fun getItemList(id: String): List<Item>? {
        if (id == FAVS) {
            return favs
        } else {
            val coords = id.split(":")
            var current: Category? = null
            var subCats = rootCat!!.subCats
            for (coord in coords) {
                current = if (subCats != null) {
                    subCats[coord.toInt()]
                } else {
                    null
                }
                // Once a node has no subCats, every later part yields null, so a key deeper than
                // the tree returns null instead of throwing.
                if (current != null) {
                    subCats = current.subCats
                }
            }
            return current?.items
        }
    }

    /**
     * The up arrow pops one level at once and hides itself when the stack is empty. The result
     * still goes through super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStackImmediate()
            }
            if (supportFragmentManager.backStackEntryCount == 0) supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * reset runs even when Home is already shown, so tapping Home while inside a category returns
     * to the root list. The fragment is replaced only when coming from another page.
     */
    private fun goHome() {
        reset()
        if (currentPage != PAGE.HOME) {
            currentPage = PAGE.HOME
            val transaction = supportFragmentManager.beginTransaction()
            val newFragment = CategoryFragment()
            val args = Bundle()
            args.putString("key", "")
            newFragment.arguments = args
            transaction
                    .setCustomAnimations(
                            R.anim.slide_in_right,  // enter
                            R.anim.slide_out_left,  // exit
                            R.anim.slide_in_left,   // popEnter
                            R.anim.slide_out_right)
                    .replace(R.id.fragment_container, newFragment)
                    .commit()
        }
    }

    /**
     * Pops entries one at a time so that every level is gone before a new page is committed.
     */
    private fun reset() {
        while (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }


    /**
     * syncFavs runs before the fragment is chosen, so the choice between ItemFragment and
     * NoFavoritesFragment reflects the saved set.
     */
    private fun goFav() {
        if (currentPage != PAGE.FAV) {
            reset()
            // The search box closes and the list left behind stops listening; a new list sets its own.
            searchChangeListener = null
            // The listener is cleared first, so the collapse callback triggered here notifies
            // nobody.
            setSearchQuery(null)
            syncFavs()
            currentPage = PAGE.FAV
            supportActionBar?.title = resources.getString(R.string.title_favorites)
            val transaction = supportFragmentManager.beginTransaction()
            if (favs.size > 0) {
                val newFragment = ItemFragment()
                val args = Bundle()
                args.putString("key", FAVS)
                newFragment.arguments = args
                transaction
                        .setCustomAnimations(
                                R.anim.slide_in_right,  // enter
                                R.anim.slide_out_left,  // exit
                                R.anim.slide_in_left,   // popEnter
                                R.anim.slide_out_right)
                        .replace(R.id.fragment_container, newFragment)
                        .commit()
            } else {
                val newFragment = NoFavoritesFragment()
                transaction
                        .setCustomAnimations(
                                R.anim.slide_in_right,  // enter
                                R.anim.slide_out_left,  // exit
                                R.anim.slide_in_left,   // popEnter
                                R.anim.slide_out_right)
                        .replace(R.id.fragment_container, newFragment)
                        .commit()
            }
        }
    }


    /**
     * The about page has no list, so only the back stack, search and title are reset before
     * AboutUsFragment is shown.
     */
    private fun goAbout() {
        if (currentPage != PAGE.ABOUT) {
            reset()
            // The search box closes and the list left behind stops listening; a new list sets its own.
            searchChangeListener = null
            setSearchQuery(null)
            currentPage = PAGE.ABOUT
            supportActionBar?.title = resources.getString(R.string.title_about_us)
            val transaction = supportFragmentManager.beginTransaction()
            val newFragment = AboutUsFragment()
            transaction
                    .setCustomAnimations(
                            R.anim.slide_in_right,  // enter
                            R.anim.slide_out_left,  // exit
                            R.anim.slide_in_left,   // popEnter
                            R.anim.slide_out_right)
                    .replace(R.id.fragment_container, newFragment)
                    .commit()
        }
    }

    /**
     * Returning true marks the tab as selected. Unknown ids return false and leave the selection
     * unchanged.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                goHome()
                true
            }
            R.id.navigation_dashboard -> {
                goFav()
                true
            }
            R.id.navigation_notifications -> {
                goAbout()
                true
            }
            else -> false
        }
    }

    /**
     * Tracks which tab is showing, so that tapping the current tab does not rebuild its page.
     */
    enum class PAGE {
        HOME,
        FAV,
        ABOUT
    }

    fun setSearchChangeListener(searchChangeListener: SearchChangeListener) {
        this.searchChangeListener = searchChangeListener
    }

    /**
     * Does nothing until the options menu has created the search view. A non-empty query is shown
     * without submitting it, and the field is opened. A null or empty query clears the field and
     * collapses it, which also sends "" to the current listener.
     */
    fun setSearchQuery(query: String?) {
        if (searchView is SearchView) {
            if (query != null && query != "") {
                searchView?.setQuery(query, false)
                searchView?.isIconified = false
                searchMenuItem?.expandActionView()
            } else {
                searchView?.setQuery(null, false)
                searchView?.isIconified = true
                searchMenuItem?.collapseActionView()
            }
        }
    }
}
