package tiny.exchangerate.ui.settings

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import components.SettingsPage
import container.AppContainer
import formatting.RateFormatter
import prefs.AppSettings
import prefs.ConverterLayout
import prefs.SettingsStore
import rates.RatesState
import theme.AppTheme
import tiny.exchangerate.R
import widgets.LayoutOption
import widgets.PairPreview
import widgets.RowsPreview

/** The composable parts of ConverterLayoutActivity, which sets them as its content. */
fun showConverterLayout(activity: ConverterLayoutActivity, viewModel: SettingsStore, appContainer: AppContainer) =
    activity.setContent { settingsScaffold(viewModel, appContainer, activity) }

/**
 * Outermost content of the activity. Wraps the settings page in the app theme and passes along
 * the store, container and activity that the inner content needs.
 */
@Composable
private fun settingsScaffold(viewModel: SettingsStore, appContainer: AppContainer, activity: ConverterLayoutActivity) {
    AppTheme {
        settingsContent(viewModel, appContainer, activity)
    }
}

@Composable
private fun settingsContent(viewModel: SettingsStore, appContainer: AppContainer, activity: ConverterLayoutActivity) {
    val settingsState = viewModel.preferencesFlow.collectAsStateWithLifecycle()
    val ratesState = appContainer.ratesRepository.state.collectAsStateWithLifecycle()
    val converterConfig = RateFormatter.Config(LocalContext.current)
    // The finish callback is kept across passes and rebuilt only when the activity instance
    // changes, so the page gets the same callback object each time.
    @Suppress("UNCHECKED_CAST")
    val finishAction = remember(activity) { FinishActivityFunction(activity) as () -> Unit }
    SettingsPage(stringResource(R.string.conv_setting_layout), finishAction) {
        settingsPage(appContainer, settingsState, viewModel, converterConfig, ratesState)
    }
}

/**
 * Lists the two layout choices in one column. Each choice has a selected flag, a select
 * callback and a live preview of that layout.
 */
@Composable
private fun settingsPage(
    appContainer: AppContainer,
    settingsState: State<AppSettings>,
    viewModel: SettingsStore,
    converterConfig: RateFormatter.Config,
    ratesState: State<RatesState>,
) {
    // Column holding the two layout choices
    Column(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        LayoutOption(
            stringResource(R.string.conv_layout_pair),
            stringResource(R.string.set_layout_pair_detail),
            ConverterLayoutActivity.currentSettings(settingsState).converterLayout == ConverterLayout.PAIR,
            { ConverterLayoutActivity.selectPairLayout(appContainer, viewModel, settingsState) },
        ) {
            // The preview is built with the layout forced to PAIR, whichever layout is saved. Each
            // option therefore always previews itself. The builder may give no pair, for example
            // when it has nothing to show; no preview is drawn then.
            ConverterLayoutActivity.buildPreview(converterConfig, settingsState, ratesState, ConverterLayout.PAIR).pair
                ?.let { PairPreview(it) }
        }
        // At most one of the two options shows as selected.
        LayoutOption(
            stringResource(R.string.conv_layout_rows),
            stringResource(R.string.set_layout_rows_detail),
            ConverterLayoutActivity.currentSettings(settingsState).converterLayout == ConverterLayout.ROWS,
            { ConverterLayoutActivity.selectRowsLayout(appContainer, viewModel, settingsState) },
        ) {
            // Preview shows at most the first four rows
            RowsPreview(ConverterLayoutActivity.buildPreview(converterConfig, settingsState, ratesState, ConverterLayout.ROWS).rows.take(4))
        }
    }
}
