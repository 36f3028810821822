/*
 * Shows the subcategories of one category in a RecyclerView list, looking the category up through
 * MainActivity by the "key" argument. Row clicks travel from the adapter to the host activity,
 * which onAttach requires to implement OnListFragmentInteractionListener. Each resume sets the
 * activity title to the category text, registers a search listener that feeds the adapter's
 * filter, and puts the adapter's saved query back into the activity's search field. The adapter is
 * kept in a field so the filter state outlives the view.
 */
package com.zenvoto.navigator

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenvoto.navigator.content.Category

/**
 * A fragment representing a list of Categories.
 * Activities containing this fragment MUST implement the [OnListFragmentInteractionListener]
 * interface.
 */
class CategoryFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private var listener: OnListFragmentInteractionListener? = null
    /**
     * Filled in onCreateView from the "key" argument, and read by onResume and onAttach.
     */
    private var currentCat : Category? = null
    // Kept across the fragment's views, so its query survives a trip through the back stack.
    private var adapter : CategoryRecyclerViewAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_category_list, container, false)
        if (view is RecyclerView) {
            val context = view.context
            view.layoutManager = LinearLayoutManager(context)

            val ma = activity as MainActivity

            val key = arguments?.getString("key")

            if(key != null){
                currentCat = ma.getCategory(key)
                // The adapter built on first creation is reused when the view is rebuilt, so its
                // query and filtered rows carry over.
                view.adapter = adapter ?: CategoryRecyclerViewAdapter(currentCat!!.subCats!!, listener).also { adapter = it }
                Log.d(view.javaClass.canonicalName,"Creating for ${currentCat!!.text}")
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        val ma = activity as MainActivity
        Log.d(javaClass.canonicalName,"Resuming for ${currentCat!!.text}")
        ma.setTitle(currentCat!!.text)
        // Each search text change goes straight to the adapter currently set on this fragment's
        // RecyclerView.
        ma.setSearchChangeListener(object: MainActivity.SearchChangeListener{
            override fun onTextChange(text: String) {
                val rv = getView() as RecyclerView
                val cra = rv.adapter as CategoryRecyclerViewAdapter
                cra.setFilterQuery(text)
            }
        })
        // Only with a view present is the adapter's query, possibly null, written back to the
        // activity's search field.
        if(getView() != null){
            val rv = getView() as RecyclerView
            val cra = rv.adapter as CategoryRecyclerViewAdapter
            ma.setSearchQuery(cra.query)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(currentCat!=null)
            Log.d(javaClass.canonicalName,"Attaching for ${currentCat!!.text}")
        // Fails at once with a RuntimeException if the host does not implement the interaction
        // listener.
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnItemClick")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnListFragmentInteractionListener {
        /**
         * Receives the Category stored in the tapped row's tag.
         */
        fun onListFragmentInteraction(cat: Category)
    }

}
