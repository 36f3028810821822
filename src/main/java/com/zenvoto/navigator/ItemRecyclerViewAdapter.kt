/*
 * Adapts a list of Item objects to RecyclerView rows, showing either the full list or a
 * case-insensitive text-filtered subset of it. setFilterQuery rebuilds the filtered list and
 * refreshes the view, while getItemCount, onBindViewHolder and getPosition each pick their source
 * list by whether a query is set, so all three stay in step. Each row and its share, copy and fav
 * buttons carry their Item in the view tag, which four shared click listeners read to forward
 * clicks to the optional listener. Expanded items show all their text and the action buttons, and
 * collapsed items show one line.
 */
package com.zenvoto.navigator

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.zenvoto.navigator.content.Item

class ItemRecyclerViewAdapter(
    private val mValues: List<Item>,
    private val mListener: ItemActionListener?
) : RecyclerView.Adapter<ItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * Both colors are read from resources in onCreateViewHolder and stay 0 until the first holder
     * is created.
     */
    private var backColorLite: Int = 0
    private var backColorDark: Int = 0
    private val mFilteredValues: ArrayList<Item> = ArrayList<Item>()
    private var query: String? = null

    private val mOnClickListener: View.OnClickListener

    private val mOnShareListener : View.OnClickListener

    private val mOnFavListener : View.OnClickListener

    private val mOnCopyListener : View.OnClickListener

    /**
     * Gives the index within whichever list is shown, or -1 when the item is absent, for example
     * when the filter excludes it.
     */
    fun getPosition(item : Item) : Int = if (query == null) mValues.indexOf(item) else mFilteredValues.indexOf(item)

    /**
     * These listeners are built once and shared by every row, and each one finds its item through
     * the tag that onBindViewHolder sets on the clicked view.
     */
    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Item
            mListener?.onTextClick(item)
        }
        mOnShareListener = View.OnClickListener { v ->
            val item = v.tag as Item
            mListener?.onShareClick(item)
        }
        mOnFavListener = View.OnClickListener { v ->
            val item = v.tag as Item
            mListener?.onFavClick(item)
        }
        mOnCopyListener = View.OnClickListener { v ->
            val item = v.tag as Item
            mListener?.onCopyClick(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_item, parent, false)
        backColorLite = ContextCompat.getColor(parent.context, R.color.colorBackgroundLite)
        backColorDark = ContextCompat.getColor(parent.context, R.color.colorBackgroundDark)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = if (query == null) mValues[position] else mFilteredValues[position]
        holder.mContentView.text = item.text

        if (item.expanded) {
            holder.mContentView.maxLines = 100
            holder.mActionsView.visibility = View.VISIBLE
            if (item.fav) holder.mActionsView.findViewById<ImageButton>(R.id.buttonFav).setImageResource(R.drawable.ic_star_24dp)
            else holder.mActionsView.findViewById<ImageButton>(R.id.buttonFav).setImageResource(R.drawable.ic_star_border_24dp)
        }
        else {
            holder.mContentView.maxLines = 1
            holder.mActionsView.visibility = View.GONE
        }

        // Row colors alternate by adapter position: positions 0 and 2 get the dark color, and
        // positions 1 and 3 get the lite one.
        if (position % 2 == 0)
            holder.mView.setBackgroundColor(backColorDark)
        else
            holder.mView.setBackgroundColor(backColorLite)

        // Holders are recycled, so each tag must be reset on every bind, or a click would report
        // the item the row showed before.
        with(holder.mView) {
            tag = item
        }
        with(holder.mActionsView.findViewById<ImageButton>(R.id.buttonShare)) {
            tag = item
        }
        with(holder.mActionsView.findViewById<ImageButton>(R.id.buttonCopy)) {
            tag = item
        }
        with(holder.mActionsView.findViewById<ImageButton>(R.id.buttonFav)) {
            tag = item
        }
        holder.mView.setOnClickListener(mOnClickListener)
        holder.mActionsView.findViewById<ImageButton>(R.id.buttonShare).setOnClickListener(mOnShareListener)
        holder.mActionsView.findViewById<ImageButton>(R.id.buttonCopy).setOnClickListener(mOnCopyListener)
        holder.mActionsView.findViewById<ImageButton>(R.id.buttonFav).setOnClickListener(mOnFavListener)
    }

    override fun getItemCount(): Int = if (query != null) mFilteredValues.size else mValues.size

    fun setFilterQuery(queryText : String?) {
        // An empty string clears the filter just as null does, but any other text, even a single
        // space, still filters.
        query = if (queryText == "") null else queryText
        mFilteredValues.clear()
        if (query != null) {
            for (item in mValues) {
                // Matching is a case-insensitive substring test, so the query "ab" keeps the text
                // "xAByz".
                if (item.text.indexOf(query!!, 0, true) >= 0) mFilteredValues.add(item)
            }
        }
        // A full refresh is needed because both the item count and the order of the shown items
        // can change.
        notifyDataSetChanged()
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mContentView: TextView = mView.findViewById(R.id.content)
        val mActionsView: LinearLayout = mView.findViewById(R.id.actions)

        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }
}
