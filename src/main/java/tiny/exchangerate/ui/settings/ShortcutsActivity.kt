/*
 * Shows one switch per calculator shortcut, read from the settings store's preferences flow. Each
 * toggle writes straight back through setShortcut, so the switches show whatever the flow last
 * carried and the screen keeps no state of its own.
 */
package tiny.exchangerate.ui.settings

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import components.SettingsGroup
import components.SettingsPage
import components.SettingsSwitch
import theme.AppTheme
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication

/** The calculator's currencies, each switched on or off as a shortcut. */
class ShortcutsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val store = RateApplication.appRepository().settingsStore
        setContent {
            AppTheme {
                // No initial value is passed, so preferencesFlow must be a StateFlow; it is
                // collected only while the activity is at least started.
                val settings by store.preferencesFlow.collectAsStateWithLifecycle()
                // finish is handed in as the page's callback, so that action simply closes this
                // activity.
                SettingsPage(stringResource(R.string.set_section_shortcuts), ::finish, stringResource(R.string.set_title)) {
                    SettingsGroup(stringResource(R.string.set_section_convert), stringResource(R.string.set_shortcuts_footer)) {
                        for (shortcut in settings.shortcuts) {
                            // The switch shows shortcut.enabled as stored; a tap sends the new
                            // value to the store by symbol, and the switch moves once the flow
                            // brings it back.
                            item { SettingsSwitch(shortcut.symbol, shortcut.enabled) { store.setShortcut(shortcut.symbol, it) } }
                        }
                    }
                }
            }
        }
    }
}
