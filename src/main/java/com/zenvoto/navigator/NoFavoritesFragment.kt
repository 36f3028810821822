/*
 * Fills the Favourites tab, when nothing is saved, with one padded text view holding the
 * no-favourites message instead of a list.
 */
package com.zenvoto.navigator

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The Favourites page when no item is saved as a favourite.
 */
class NoFavoritesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return TextView(inflater.context).apply {
            setText(R.string.no_favorites)
            // setPadding takes raw pixels, so this gives 48 px on every side whatever the screen
            // density.
            setPadding(48, 48, 48, 48)
        }
    }
}
