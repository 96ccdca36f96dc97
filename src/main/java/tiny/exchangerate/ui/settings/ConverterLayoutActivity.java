/*
 * Shows the screen where the user picks a converter layout, either pair or rows. onCreate gets the
 * settings store and container from the application and passes them to the Compose screen, which
 * calls the static helpers. currentSettings and currentRates read the present values of the State
 * holders. buildPreview renders a candidate layout without saving it. selectPairLayout and
 * selectRowsLayout persist the choice: they always mark in preferences that a choice was made, and
 * they change the stored settings only when the layout differs.
 */
package tiny.exchangerate.ui.settings;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.State;

import container.AppContainer;

import formatting.RateFormatter;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import prefs.AppSettings;
import prefs.ConverterLayout;
import prefs.SettingsStore;

import preview.ConverterModel;
import preview.ConverterModelBuilder;

import rates.RatesState;

import tiny.exchangerate.RateApplication;

public final class ConverterLayoutActivity extends AppCompatActivity {
    private static final ConverterLayoutActivity.Companion markerInstance = new ConverterLayoutActivity.Companion(null);
    public static final int DEFAULT_SPACING = 8;

    static final AppSettings currentSettings(State<AppSettings> settingsState) {
        return settingsState.getValue();
    }

    static final RatesState currentRates(State<RatesState> ratesState) {
        return ratesState.getValue();
    }

    /**
     * Returns Unit.INSTANCE, matching the result type of a Kotlin function, and does the same in
     * selectRowsLayout.
     */
    static final Unit selectPairLayout(AppContainer appContainer, SettingsStore viewModel,
            State<AppSettings> settingsState) {
        saveLayoutChoice(appContainer, viewModel, settingsState, ConverterLayout.PAIR);
        return Unit.INSTANCE;
    }

    static final Unit selectRowsLayout(AppContainer appContainer, SettingsStore viewModel,
            State<AppSettings> settingsState) {
        saveLayoutChoice(appContainer, viewModel, settingsState, ConverterLayout.ROWS);
        return Unit.INSTANCE;
    }

    private static final void saveLayoutChoice(AppContainer appContainer, SettingsStore viewModel,
            State<AppSettings> settingsState, ConverterLayout mode) {
        // The flag is written before the comparison, so picking the layout that is already active
        // still records that a choice was made.
        appContainer.getPreferences().putBoolean("converter_layout_chosen", true);
        // When the layout already equals mode, the store update is skipped. For example, tapping
        // ROWS while ROWS is set only writes the flag.
        if (currentSettings(settingsState).getConverterLayout() != mode) {
            // The store receives a transform of the current settings instead of a fixed value, so
            // only the layout field is replaced.
            viewModel.update(settings -> withLayout(mode, (AppSettings) settings));
        }
    }

    /**
     * Returns a copy of the settings given mode as its layout. Every other field keeps its current
     * value.
     */
    private static final AppSettings withLayout(ConverterLayout mode, AppSettings settings) {
        return settings.withConverterLayout(mode);
    }

    /**
     * Builds a throwaway preview model from the current settings and rates, with the layout
     * replaced by mode. Nothing here is saved.
     */
    static final ConverterModel buildPreview(RateFormatter.Config converterConfig, State<AppSettings> settingsState,
            State<RatesState> ratesState, ConverterLayout mode) {
        // Both states are read at call time, so each preview uses the latest settings and rates
        // with only the layout swapped.
        return ConverterModelBuilder.INSTANCE.build(withLayout(mode, currentSettings(settingsState)), currentRates(ratesState),
                converterConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge drawing is enabled before super.onCreate, ahead of any content being set.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        AppContainer appContainer = RateApplication.Companion.getContainer();
        SettingsStore viewModel = appContainer.getSettingsStore();
        // The container is passed too, because saving a choice writes to its preferences.
        ConverterLayoutScreenKt.showConverterLayout(this, viewModel, appContainer);
    }

    public ConverterLayoutActivity() {
        super();
    }

    private static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
            super();
        }
    }
}
