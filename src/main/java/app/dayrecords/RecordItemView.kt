/*
 * One record row, inflated from item_record into this FrameLayout. Its setters write text into the
 * child views or attach a click callback. Every setter finds its child through getChildView, which
 * keeps each found view by id so later lookups skip findViewById.
 */
package app.dayrecords

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.core.ResourceIds
import tiny.exchangerate.R

class RecordItemView(context: Context) : FrameLayout(context) {
    init {
        initView()
    }

    private fun initView() {
        // Passing this as the root makes the layout's views children that getChildView can search.
        inflate(context, R.layout.item_record, this)
    }

    /**
     * Maps a view id to the view found for it, in insertion order.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    // Looks up a child view once and caches it; misses are not cached
    fun getChildView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }

        return view
    }

    /**
     * A blank note hides the note view, but its text is still set.
     */
    fun setNote(text: String) {
        (getChildView(ResourceIds.note) as TextView).visibility = if (text.isBlank()) View.GONE else View.VISIBLE
        (getChildView(ResourceIds.note) as TextView).text = text
    }

    fun setTagDescText(text: String) {
        (getChildView(ResourceIds.tag_desc) as TextView).text = text
    }

    fun setAccountText(text: String) {
        (getChildView(ResourceIds.account) as TextView).text = text
    }

    fun setTravelAmount(text: String) {
        (getChildView(ResourceIds.travelAmount) as TextView).text = text
    }

    fun setRootAmount(text: String) {
        (getChildView(ResourceIds.rootAmount) as TextView).text = text
    }

    /**
     * The click goes on the inner item_container, so only taps within it run the callback.
     */
    fun setOnItemClick(callback: () -> Unit) {
        (getChildView(ResourceIds.item_container) as LinearLayout).setOnClickListener { callback() }
    }
}
