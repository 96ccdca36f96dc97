/*
 * Shows the app's settings screen as a Compose page built from the stored preferences and the
 * latest rates, and writes every change straight back through the preferences repository. Switches
 * save as soon as they are toggled. Choice rows only set a saveable flag that opens a picker
 * dialog, and the dialog clears that flag once a choice is saved or dismissed. onResume refreshes
 * two observable fields, the feedback-reply flag and the recently-deleted count, and the
 * composable reads both as row subtitles. Other rows open further screens through explicit
 * intents, an intent resolved by class name, or the feedback inbox launcher.
 */
package tiny.exchangerate.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import components.SettingsFooterText
import components.SettingsFormat
import components.SettingsGroup
import components.SettingsItem
import components.SettingsPage
import components.SettingsPickerDialog
import components.SettingsSwitch
import config.Appearance
import config.ConverterLayout
import config.Preferences
import icons.AppIcons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.reportError
import theme.AppTheme
import theme.LocalAppColors
import tiny.exchangerate.Analytics
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import tiny.exchangerate.ui.accounting.account.AccountActivity
import tiny.exchangerate.ui.accounting.description.AccountingDescriptionActivity
import tiny.exchangerate.ui.accounting.tag.AccountingTagActivity
import tiny.exchangerate.ui.customizeRate.ManageExchangeRatesActivity
import tiny.exchangerate.ui.settings.ConverterLayoutActivity
import tiny.exchangerate.ui.settings.FeedbackInboxActivity
import tiny.exchangerate.ui.settings.ShortcutsActivity
import tiny.exchangerate.ui.settings.SyncActivity
import tiny.exchangerate.ui.settings.TutorialActivity

class SettingsActivity : AppCompatActivity() {
    /**
     * Stays null until the first load in onResume finishes, and is set back to null if the load
     * fails. The row hides its subtitle while the value is null. It is backed by Compose state, so
     * assigning it from a coroutine recomposes the screen.
     */
    private var recentlyDeletedCount: Int? by mutableStateOf<Int?>(null)
    /**
     * Compose-backed flag set by onResume. When true, the feedback row shows the new-reply
     * subtitle in the highlight color.
     */
    private var hasFeedbackReply: Boolean by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                // Lifecycle-aware collection, so each new preferences emission recomposes
                // SettingsScreen with the current values.
                val preferences by getRateRepository().preferencesRepository.preferencesFlow
                    .collectAsStateWithLifecycle()
                // The latest rates can be null. The updatedAt value is then passed on as null, and
                // the footer falls back to the no-rates text.
                val rates by getRateRepository().rateRepository.latestRates
                    .collectAsStateWithLifecycle()
                SettingsScreen(
                    preferences,
                    SettingsFormat.formatUpdatedTime(rates?.updatedAt),
                )
            }
        }
    }

    /**
     * Runs every time the screen comes back to the foreground. This means the reply flag and the
     * deleted count are fresh after returning from the feedback inbox or the recently-deleted
     * screen. Both coroutines are tied to lifecycleScope and are cancelled along with the
     * activity.
     */
    override fun onResume() {
        super.onResume()

        // Check for feedback replies
        lifecycleScope.launch {
            getRateRepository().feedbackRepository.replyStatus.hasNewReply().let { hasReply ->
                hasFeedbackReply = hasReply
            }
        }

        // Load recently deleted count
        lifecycleScope.launch {
            // If the query fails, the error is reported and the count becomes null. This hides the
            // subtitle instead of keeping an earlier count.
            recentlyDeletedCount = try {
                // The database query runs on the IO dispatcher. The count is then assigned back in
                // the launching coroutine's context.
                withContext(Dispatchers.IO) {
                    getRateRepository().ledgerDatabase.query { dao ->
                        SettingsFormat.countDeletedItems(dao.deletedItems())
                    }
                }
            } catch (e: Exception) {
                reportError(e)
                null
            }
        }
    }

    @Composable
    private fun SettingsScreen(preferences: Preferences, ratesUpdatedText: String?) {
        val preferencesRepository = getRateRepository().preferencesRepository
        var decimalPickerOpen by rememberSaveable { mutableStateOf(false) }
        var defaultAmountPickerOpen by rememberSaveable { mutableStateOf(false) }
        var appearancePickerOpen by rememberSaveable { mutableStateOf(false) }
        // The order of this list fixes the mapping between dialog index and appearance mode. The
        // picker's labels, its selected index and its onSelect lookup all depend on it.
        val appearanceModes = listOf(Appearance.SYSTEM, Appearance.LIGHT, Appearance.DARK)
        // A plain lambda rather than a composable, so it uses getString instead of stringResource
        // and can be passed directly to map. Any mode other than LIGHT or DARK gets the system
        // label.
        val appearanceLabel: (Appearance) -> String = { appearanceMode ->
            getString(
                when (appearanceMode) {
                    Appearance.LIGHT -> R.string.set_appearance_light
                    Appearance.DARK -> R.string.set_appearance_dark
                    else -> R.string.set_appearance_system
                }
            )
        }

        // Builds the page title and its back action; the back action calls finish, which closes
        // this activity and returns to the previous screen.
        SettingsPage(
            stringResource(R.string.set_title),
            this::finish,
            stringResource(R.string.ledger_back_converter),
        ) {
            SettingsGroup(stringResource(R.string.set_section_calculator)) {
                item {
                    SettingsItem(
                        stringResource(R.string.conv_setting_layout),
                        { startActivityOf(ConverterLayoutActivity::class.java) },
                        stringResource(
                            if (preferences.converterLayout == ConverterLayout.PAIR) {
                                R.string.conv_layout_pair
                            } else {
                                R.string.conv_layout_rows
                            }
                        ),
                    )
                }
                item {
                    SettingsItem(
                        stringResource(R.string.set_decimal_places),
                        { decimalPickerOpen = true },
                        stringResource(R.string.set_decimal_value, preferences.decimalPlaces),
                    )
                }
                item {
                    SettingsItem(
                        stringResource(R.string.set_default_amount),
                        { defaultAmountPickerOpen = true },
                        formatDefaultAmount(preferences.defaultAmount),
                    )
                }
                item {
                    SettingsSwitch(
                        stringResource(R.string.set_show_sign),
                        preferences.showSign,
                        { enabled ->
                            preferencesRepository.setShowSign(enabled)
                            // The preference is saved first and then the toggle is logged with its
                            // new value.
                            Analytics.get().logToggle(
                                "switch_currency_sign_setting",
                                enabled
                            )
                        },
                    )
                }
                item {
                    SettingsSwitch(
                        stringResource(R.string.set_show_name),
                        preferences.showName,
                        { enabled -> preferencesRepository.setShowName(enabled) },
                    )
                }
                item {
                    SettingsSwitch(
                        stringResource(R.string.set_show_edit_button),
                        preferences.showEditButton,
                        { enabled -> preferencesRepository.setShowEditButton(enabled) },
                    )
                }
                item {
                    SettingsSwitch(
                        stringResource(R.string.set_show_splash),
                        preferences.showSplash,
                        { enabled -> preferencesRepository.setShowSplash(enabled) },
                    )
                }
                item {
                    SettingsSwitch(
                        stringResource(R.string.set_vibrate),
                        preferences.vibrate,
                        { enabled ->
                            preferencesRepository.setVibrate(enabled)
                            Analytics.get().logToggle(
                                "switch_vibrate_setting",
                                enabled
                            )
                        },
                    )
                }
                item {
                    SettingsItem(
                        stringResource(R.string.set_appearance),
                        { appearancePickerOpen = true },
                        appearanceLabel(preferences.appearance),
                    )
                }
                item {
                    SettingsItem(
                        stringResource(R.string.set_custom_rates),
                        {
                            Analytics.get().logEvent("click_manage_exchange_rates")
                            startActivityOf(ManageExchangeRatesActivity::class.java)
                        },
                        stringResource(R.string.set_count_kinds, SettingsFormat.customRateCount(preferences)),
                    )
                }
            }

            SettingsGroup(
                stringResource(R.string.set_section_convert),
                stringResource(R.string.set_shortcuts_footer),
            ) {
                item {
                    SettingsItem(
                        stringResource(R.string.set_section_shortcuts),
                        { startActivityOf(ShortcutsActivity::class.java) },
                        stringResource(
                            R.string.set_shortcuts_count,
                            preferences.shortcuts.count { it.enabled },
                        ),
                    )
                }
            }

            SettingsGroup(stringResource(R.string.set_section_ledger)) {
                item {
                    // Collected inside this item, so the row recomposes when the sync account
                    // changes. Any non-null account shows the on text, and null shows the off
                    // text.
                    val syncAccount by getRateRepository().syncRepository.accountFlow
                        .collectAsStateWithLifecycle()
                    SettingsItem(
                        stringResource(R.string.sync_title),
                        { SyncActivity.start(this@SettingsActivity) },
                        stringResource(if (syncAccount != null) R.string.sync_on else R.string.sync_off),
                        icon = AppIcons.sync,
                    )
                }
                item {
                    SettingsItem(
                        stringResource(R.string.set_accounts),
                        {
                            Analytics.get().logEvent("click_edit_account")
                            startActivityOf(AccountActivity::class.java)
                        },
                        icon = AppIcons.accounts,
                    )
                }
                item {
                    SettingsItem(
                        stringResource(R.string.set_tags),
                        {
                            Analytics.get().logEvent("click_edit_tags")
                            startActivityOf(AccountingTagActivity::class.java)
                        },
                        icon = AppIcons.tags,
                    )
                }
                item {
                    SettingsItem(
                        stringResource(R.string.set_descriptions),
                        {
                            Analytics.get().logEvent("click_accounting_description_view")
                            startActivityOf(AccountingDescriptionActivity::class.java)
                        },
                        icon = AppIcons.descriptions,
                    )
                }
                item {
                    SettingsItem(
                        stringResource(R.string.set_recently_deleted),
                        this@SettingsActivity::openRecentlyDeleted,
                        recentlyDeletedCount?.let { stringResource(R.string.set_count_items, it) },
                        icon = AppIcons.recentlyDeleted,
                    )
                }
            }

            SettingsGroup(stringResource(R.string.set_section_other)) {
                item {
                    SettingsItem(
                        stringResource(R.string.set_tutorial),
                        {
                            Analytics.get().logEvent("show_tutorial")
                            startActivityOf(TutorialActivity::class.java)
                        },
                    )
                }
                item {
                    SettingsItem(
                        stringResource(R.string.set_feedback),
                        this@SettingsActivity::sendFeedback,
                        if (hasFeedbackReply) stringResource(R.string.feedback_new_reply) else null,
                        subtitleColor = if (hasFeedbackReply) LocalAppColors.current.highlight else null,
                    )
                }
                item {
                    SettingsItem(
                        stringResource(R.string.set_about),
                        {
                            Analytics.get().logEvent("click_about_app")
                            startActivityOf(AboutActivity::class.java)
                        },
                    )
                }
            }

            // Falls back to the no-rates text when ratesUpdatedText is null.
            SettingsFooterText(
                stringResource(
                    R.string.set_rates_updated,
                    ratesUpdatedText ?: getString(R.string.conv_no_rates),
                ),
                Modifier.padding(start = 12.dp, top = 4.dp),
            )
        }

        // The options are built from 0..4, so each index equals the number of decimal places.
        // Picking the third entry gives index 2, which is saved as 2 places, and the stored value
        // is passed in directly as the selected index.
        if (decimalPickerOpen) {
            SettingsPickerDialog(
                stringResource(R.string.set_decimal_places),
                (0..4).map { getString(R.string.set_decimal_value, it) },
                preferences.decimalPlaces,
                { decimalPlaces ->
                    preferencesRepository.setDecimalPlaces(decimalPlaces)
                    Analytics.get().logValue(
                        "change_decimal_places_setting",
                        decimalPlaces.toString()
                    )
                    // The dialog closes only after the value is saved and logged. Dismissing it
                    // clears the flag without writing anything.
                    decimalPickerOpen = false
                },
                { decimalPickerOpen = false },
            )
        }

        // The selected index comes from indexOf, which returns -1 if the stored appearance is not
        // in appearanceModes.
        if (appearancePickerOpen) {
            SettingsPickerDialog(
                stringResource(R.string.set_appearance),
                appearanceModes.map(appearanceLabel),
                appearanceModes.indexOf(preferences.appearance),
                { index ->
                    preferencesRepository.setAppearance(appearanceModes[index])
                    // The chosen index is turned back into a mode through the same list that
                    // produced the labels.
                    appearancePickerOpen = false
                },
                { appearancePickerOpen = false },
            )
        }

        if (defaultAmountPickerOpen) {
            // The options come from Preferences.defaultAmountOptions. The chosen index is looked
            // up in this same list for both the save and the analytics value, which logs the raw
            // string, not the formatted label.
            val defaultAmounts = Preferences.defaultAmountOptions()
            SettingsPickerDialog(
                stringResource(R.string.set_default_amount),
                defaultAmounts.map { formatDefaultAmount(it) },
                defaultAmounts.indexOf(preferences.defaultAmount),
                { index ->
                    preferencesRepository.setDefaultAmount(defaultAmounts[index])
                    Analytics.get().logValue(
                        "change_default_value_setting",
                        defaultAmounts[index]
                    )
                    defaultAmountPickerOpen = false
                },
                { defaultAmountPickerOpen = false },
            )
        }
    }

    /**
     * An empty amount is shown with the none label. Any other string is shown exactly as stored.
     */
    private fun formatDefaultAmount(defaultAmount: String): String {
        return if (defaultAmount.isEmpty()) {
            getString(R.string.set_default_amount_none)
        } else {
            defaultAmount
        }
    }

    /**
     * Every repository in this class, whether preferences, rates, feedback, sync or the ledger
     * database, is reached through this application-wide accessor.
     */
    private fun getRateRepository() = RateApplication.appRepository()

    companion object

    /**
     * Starts the given activity class within this app using an explicit intent.
     */
    private fun startActivityOf(activity: Class<*>) {
        startActivity(
            Intent(
                this,
                activity,
            ),
        )
    }

    /**
     * The target is resolved by package name and a class-name string, so this class holds no
     * compile-time reference to it. If no such activity is registered, ActivityNotFoundException
     * is reported and the tap does nothing else.
     */
    private fun openRecentlyDeleted() {
        try {
            // Start RecentlyDeletedActivity by class name
            val intent =
                Intent().setClassName(
                    packageName,
                    "tiny.exchangerate.ui.accounting.deleted.RecentlyDeletedActivity",
                )
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            reportError(e)
        }
    }

    /**
     * Opens the feedback inbox first and then logs the click. The reply flag is checked again in
     * onResume when the user comes back.
     */
    private fun sendFeedback() {
        FeedbackInboxActivity.launch(this)
        Analytics.get().logEvent("click_feedback")
    }
}
