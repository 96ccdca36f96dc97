package mvp

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import base.BaseView

/** The name the calculator's presenter gives the base presenter. */
typealias BasePresenter<V> = base.BasePresenter<V>

/**
 * The calculator's base screen: shows the layout that the screen names as layoutResId, attaches the
 * presenter once the layout is set and destroys it with the screen, and closes the screen on the
 * toolbar's Up arrow, as base.BaseMvpActivity does for the screens that name layoutId.
 */
abstract class BaseMvpActivity<V : BaseView, P : BasePresenter<V>> : AppCompatActivity() {
    abstract val layoutResId: Int

    abstract var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        @Suppress("UNCHECKED_CAST")
        presenter.attach(this as V)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
