/*
 * Shows the saved tag history in a bottom sheet as a two-column grid, newest first, read from a
 * JSON array string stored under "tag_history" in the injected PreferenceStore. Deleting an entry
 * rewrites that stored string and reloads the adapter from it, so the screen and storage stay in
 * step. Tapping a tag forwards it to tagClickListener. When the history is empty, the sheet shows
 * a toast and dismisses itself instead of showing a list.
 */
package app.taghistory

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.core.Analytics
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_bottom_sheet_tag_history.*
import org.json.JSONArray
import org.json.JSONObject
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import ui.PreferenceStore
import util.dpToPx
import java.util.ArrayList

class TagHistoryFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(): TagHistoryFragment = TagHistoryFragment()
    }

    @Inject
    lateinit var defaultStorage: PreferenceStore

    init {
        // Injection runs in the constructor, so defaultStorage is set before onViewCreated reads
        // it.
        RateApplication.appComponent.inject(this)
    }

    var tagClickListener: ((JSONObject) -> Unit)? = null

    inner class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // The grid has two columns, so even positions fall in the left column. With spacing 8,
            // a left item gets left 8 and right 4, and a right item gets left 4 and right 8. The
            // gap between the columns is then 8, the same as the outer edges.
            val isFirstColumn = position % 2 == 0

            if (isFirstColumn) {
                outRect.top = spacing
                outRect.left = spacing
                outRect.right = spacing / 2
            } else {
                outRect.top = spacing
                outRect.left = spacing / 2
                outRect.right = spacing
            }

            // Items in the last row also get spacing at the bottom
            if (parent.getChildAdapterPosition(view) >= state.itemCount - (if (state.itemCount % 2 == 0) 2 else 1))
                // With 5 items the threshold is 4, so only position 4 gets bottom spacing. With 6
                // items it is also 4, so positions 4 and 5 both get it.
                outRect.bottom = spacing

        }
    }

    // Stored history is oldest first; the list is returned newest first
    private fun loadTagHistory(): List<JSONObject> {
        val res = ArrayList<JSONObject>()

        // A missing key falls back to "[]", which gives an empty list.
        val array = JSONArray(
            defaultStorage.getString(
                "tag_history",
                "[]"
            )
        )


        var idx = array.length() - 1
        while (idx >= 0) {
            res.add(array.getJSONObject(idx))
            idx -= 1
        }

        return res
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tagHistory = loadTagHistory()

        // An empty history toasts and dismisses, allowing state loss, so the sheet never shows an
        // empty grid.
        if (tagHistory.isNotEmpty()) {
            tags.let {
                it.layoutManager = GridLayoutManager(context, 2)
                val adapter = TagAdapter(tagHistory)

                // With 5 tags, a tap on displayed position 0 removes stored index 4. The list is
                // then reloaded from storage rather than edited in place, and notifyDataSetChanged
                // redraws every card.
                adapter.onDeleteClick = { position ->
                    // Map the displayed (reversed) position back to the stored index
                    val reversePosition = adapter.tags.size - position - 1

                    val array = JSONArray(
                        defaultStorage.getString(
                            "tag_history",
                            "[]"
                        )
                    )

                    array.remove(reversePosition)

                    defaultStorage.putString(
                        "tag_history",
                        array.toString()
                    )

                    adapter.tags = loadTagHistory()
                    adapter.notifyDataSetChanged()

                    Analytics.instance.logEvent("delete_tag_item")
                }

                // If no tagClickListener is set, the tap is only logged.
                adapter.onTagClick = {
                    tagClickListener?.invoke(it)
                    Analytics.instance.logEvent("click_tag_item")
                }

                tags.adapter = adapter

                // The 8dp spacing is converted to pixels. This needs the fragment to be attached,
                // since context!! throws otherwise.
                tags.addItemDecoration(
                    ItemSpacingDecoration(dpToPx(8f, context!!))
                )
            }
        } else {
            Toast.makeText(context, R.string.tag_history_empty, Toast.LENGTH_SHORT).show()
            dismissAllowingStateLoss()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_tag_history, container, false)
    }

}
