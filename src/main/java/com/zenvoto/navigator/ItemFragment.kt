/*
 * Lists the items for the key in its arguments, fetched through MainActivity, and serves as the
 * adapter's ItemActionListener for expand, copy, share and favourite. Only one item is expanded at
 * a time. The flag lives on the shared Item objects, and the fragment remembers the last expanded
 * item so it can redraw both rows. Search text from the activity is routed to the adapter's filter
 * by a listener installed when the view is created, while each resume clears the activity's search
 * query.
 */
package com.zenvoto.navigator

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.zenvoto.navigator.content.Item

/**
 * A fragment representing a list of Items.
 */
class ItemFragment : Fragment(), ItemActionListener {

    private var isFavoritesList = false
    /**
     * Cleared whenever the list view is rebuilt; used to collapse and redraw the previously
     * expanded row.
     */
    private var lastExpandedItem: Item? = null
    /**
     * Tapping the item that is already expanded keeps it expanded and only redraws it, while
     * tapping another item collapses the previous one and redraws both rows at their current
     * adapter positions.
     */
    override fun onTextClick(item: Item) {
        if(item != lastExpandedItem) {
            lastExpandedItem?.expanded = false
            item.expanded = true
        }
        val ira = (view as RecyclerView).adapter as ItemRecyclerViewAdapter
        if(lastExpandedItem != null)
            ira.notifyItemChanged(ira.getPosition(lastExpandedItem!!))
        ira.notifyItemChanged(ira.getPosition(item))
        lastExpandedItem = item
    }

    override fun onResume() {
        val ma = activity as MainActivity
        // Each time the list is shown, it starts with no search query in the activity.
        ma.setSearchQuery(null)
        super.onResume()
    }

    override fun onShareClick(item: Item) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, item.text)
            type = "text/plain"
        }
        // The chooser offers every app that accepts ACTION_SEND with plain text.
        startActivity(Intent.createChooser(sendIntent, "Share via"))
    }

    override fun onCopyClick(item: Item) {
        val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the primary clip with the item's text, then confirms with a short toast.
        clipboard.primaryClip = ClipData.newPlainText("To Share",item.text)
        Toast.makeText(context,"Copied!",Toast.LENGTH_SHORT).show()
    }

    override fun onFavClick(item: Item) {
        (activity as MainActivity).addToOrClearFavs(item)
        item.fav = !item.fav

        // In the favourites list the row is not redrawn here; the activity refreshes
        // that list itself.
        if(!isFavoritesList) {
            val ira = (view as RecyclerView).adapter as ItemRecyclerViewAdapter
            ira.notifyItemChanged(ira.getPosition(item))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_item_list, container, false)
        if (view is RecyclerView) {
            view.apply {
                layoutManager = LinearLayoutManager(context)
            }
            val ma = activity as MainActivity

            val key = arguments?.getString("key")

            // True when the key equals the activity's FAVS key, which changes how onFavClick
            // redraws rows.
            isFavoritesList = ma.FAVS == key

            if(key != null){
                val itemList = ma.getItemList(key)
                if(itemList != null){
                    // Expansion state lives on the shared Item objects, so it is reset each time
                    // the list view is rebuilt, and with it the last expanded item.
                    itemList.forEach { it.expanded = false }
                    lastExpandedItem = null
                    view.adapter = ItemRecyclerViewAdapter(itemList,this)
                    // Registers a listener that passes the activity's search text to this list's
                    // adapter filter.
                    ma.setSearchChangeListener(object: MainActivity.SearchChangeListener{
                        override fun onTextChange(text: String) {
                            val ira = view.adapter as ItemRecyclerViewAdapter
                            ira.setFilterQuery(text)

                        }
                    })
                }
            }
        }

        return view
    }
}
