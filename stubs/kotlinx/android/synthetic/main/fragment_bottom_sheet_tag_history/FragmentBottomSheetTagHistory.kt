/*
 * Stand-in for the view accessors that the Kotlin Android Extensions plugin (gone from Kotlin 2)
 * made for the layout fragment_bottom_sheet_tag_history: each finds its view in the fragment's
 * view by id.
 */
package kotlinx.android.synthetic.main.fragment_bottom_sheet_tag_history

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import tiny.exchangerate.R

val Fragment.tags: RecyclerView
    get() = requireView().findViewById(R.id.tags)
