/*
 * Binds a list of categories to rows that each show the category text and its item count,
 * optionally narrowed by a case-insensitive substring query. While query is null rows come
 * straight from mValues; otherwise they come from mFilteredValues, which setFilterQuery rebuilds
 * and then redraws. A row click reads the Category kept in the row view's tag and hands it to the
 * listener.
 */
package com.zenvoto.navigator

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenvoto.navigator.content.Category

/**
 * [RecyclerView.Adapter] that can display a [Category] and makes a call to the
 * specified [OnListFragmentInteractionListener].
 *
 */
class CategoryRecyclerViewAdapter(
    private val mValues: List<Category>,
    private val mListener: CategoryFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder>() {

    /**
     * Matches for query, kept in mValues order; used only while query is non-null.
     */
    private var mFilteredValues: ArrayList<Category> = ArrayList()
    /**
     * Null means no filter; public so the fragment can put it back into the search field.
     */
    var query: String? = null

    private var backColorDark : Int = 0
    private var backColorLite : Int = 0

    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                val cat = view.tag as Category
                mListener?.onListFragmentInteraction(cat)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_category, parent, false)
        // Colors are fetched on every holder creation, which always precedes the first bind.
        backColorLite = ContextCompat.getColor(parent.context,R.color.colorBackgroundLite)
        backColorDark = ContextCompat.getColor(parent.context,R.color.colorBackgroundDark)
        view.setOnClickListener(mOnClickListener)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cat = if(query == null) mValues[position] else mFilteredValues[position]
        holder.mContentView.text = cat.text

        with(holder.mView) {
            // The shared click listener reads this tag to find the row's category.
            tag = cat

            // Stripes follow the displayed position, so after filtering they restart: position 0
            // dark, 1 lite, 2 dark.
            if(position % 2 == 0){
                setBackgroundColor(backColorDark)
            } else {
                setBackgroundColor(backColorLite)
            }

            findViewById<TextView>(R.id.count).text = ""+cat.itemCount
        }

    }

    override fun getItemCount(): Int {
        return if(query!=null) mFilteredValues.size else mValues.size
    }

    fun setFilterQuery(nextQ: String?){
        Log.d(javaClass.canonicalName,"Setting from ${query} to ${nextQ}")

        // An empty string clears the filter just like null, so typing "ab" and deleting it brings
        // back the full list.
        val next = if( nextQ == "" ) null else nextQ
        // Setting the same query again skips both the rebuild and the redraw.
        if (query != next){
            query = next
            mFilteredValues.clear()
            if(query != null) {
                mValues.forEach {
                    // Example: query "fo" keeps "Food" and "Info" but not "Fun".
                    if (it.text.indexOf(query!!, ignoreCase = true) >= 0) {
                        mFilteredValues.add(it)
                    }
                }
            }
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mContentView: TextView = mView.findViewById(R.id.content)

        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }
}
