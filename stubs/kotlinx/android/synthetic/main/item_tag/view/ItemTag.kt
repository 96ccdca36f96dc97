/*
 * Stand-in for the view accessors that the Kotlin Android Extensions plugin (gone from Kotlin 2)
 * made for the layout item_tag: each finds its view in the given view by id.
 */
package kotlinx.android.synthetic.main.item_tag.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import tiny.exchangerate.R

val View.tagName: TextView
    get() = findViewById(R.id.tagName)

val View.menuButton: ImageView
    get() = findViewById(R.id.menuButton)

val View.currencyContainer: LinearLayout
    get() = findViewById(R.id.currencyContainer)
