/*
 * Inflates the about screen and turns the leading more-apps label in its text view into a link
 * whose target comes from a string resource.
 */
package com.zenvoto.navigator

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.regex.Pattern

class AboutUsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The pattern is anchored with ^, so only text at the start of the view is linked, and the
        // transform filter ignores what matched and always returns the more_apps_link resource.
        val v = inflater.inflate(R.layout.about, container, false)
        //click on more apps
        Linkify.addLinks(v.findViewById<TextView>(R.id.moreApps),
            Pattern.compile("^" + resources.getString(R.string.more_apps_link_text)),
            null, null,
            Linkify.TransformFilter { matcher, s ->
                resources.getString(R.string.more_apps_link)
            })
        return v
    }

}
