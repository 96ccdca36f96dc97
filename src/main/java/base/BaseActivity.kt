package base

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the layout that the screen names and closes the screen on the toolbar's Up arrow.
 */
abstract class BaseActivity : AppCompatActivity() {
    /** The screen's layout; a screen names it through any one of these three. */
    open val layoutId: Int get() = layoutResId()

    open fun layoutResId(): Int = getLayoutResId()

    protected open fun getLayoutResId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
