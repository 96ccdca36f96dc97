package tiny.exchangerate.ui.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import c.s_2;

import c1.g0_2;
import c1.l6_2;
import c1.s6_2;
import c1.t_2;

import cd.l0_2;

import container.AppContainer;

import d0.e0_2;
import d0.i0_2;
import d0.j0_2;
import d0.k_2;
import d0.z2_2;

import dd.b1_2;

import formatting.RateFormatter;

import java.util.Objects;

import o1.l_2;

import prefs.AppSettings;
import prefs.ConverterLayout;
import prefs.SettingsStore;

import preview.ConverterModel;
import preview.ConverterModelBuilder;
import preview.PairModel;

import r3.i_2;

import rates.RatesState;

import rd.p_2;
import rd.q_2;

import t2.s0_2;

import theme.Theme;

import tiny.exchangerate.RateApplication;

import v1.j_2;

import v2.g_2;

import widgets.SettingsPages;
import widgets.SettingsWidgets;

public final class ConverterLayoutActivity extends i.b_2 {
    private static final ConverterLayoutActivity.Companion markerInstance = new ConverterLayoutActivity.Companion(null);
    public static final int DEFAULT_SPACING = 8;

    /**
     * Outermost content of the activity. Wraps the settings page in the app theme and passes along
     * the store, container and activity that the inner content needs.
     */
    private static final l0_2 settingsScaffold(SettingsStore viewModel, AppContainer appContainer,
            ConverterLayoutActivity activity, t_2 composer, int changed) {
        if (composer.F((changed & 3) != 2, changed & 1)) {
            if (c1.v_2.k()) {
                c1.v_2.o(56595948, changed, -1,
                        "tiny.exchangerate.ui.settings.ConverterLayoutActivity.onCreate.<anonymous> (ConverterLayoutActivity.kt:66)");
            }
            Theme.AppTheme(false,
                    l_2.d(155666831, true,
                    (p_2) (innerComposer, innerChanged) -> settingsContent(viewModel, appContainer, activity,
                    (t_2) innerComposer, (Integer) innerChanged), composer, 54),
                    composer, 48, 1);
            if (c1.v_2.k()) {
                c1.v_2.n();
            }
        } else {
            composer.C();
        }
        return l0_2.a;
    }

    private static final l0_2 settingsContent(SettingsStore viewModel, AppContainer appContainer,
            ConverterLayoutActivity activity, t_2 composer, int changed) {
        // When the composer reports that nothing has changed, the page is not rebuilt and the
        // previous output stays.
        if (composer.F((changed & 3) != 2, changed & 1)) {
            if (c1.v_2.k()) {
                c1.v_2.o(155666831, changed, -1,
                        "tiny.exchangerate.ui.settings.ConverterLayoutActivity.onCreate.<anonymous>.<anonymous> (ConverterLayoutActivity.kt:67)");
            }
            l6_2 settingsState = r5.a_2.b(viewModel.getSettings(), null, null, null, composer, 0, 7);
            l6_2 ratesState = r5.a_2.b(appContainer.getRatesRepository().getState(), null, null, null, composer, 0, 7);
            // Built again on every pass, so a change to the display format in settings shows up in
            // both previews straight away.
            RateFormatter.Config converterConfig = new RateFormatter.Config(
                    (Context) composer.m(AndroidCompositionLocals_androidKt.c()),
                    currentSettings(settingsState).getDisplayFormat());
            String title = a3.f_2.b(tiny.exchangerate.R.string.conv_setting_layout, composer, 6);
            // The finish callback is kept across passes and rebuilt only when the activity
            // instance changes, so the page gets the same callback object each time.
            boolean activityChanged = composer.k(activity);
            Object finishAction = composer.f();
            if (activityChanged || finishAction == t_2.a.a()) {
                finishAction = new FinishActivityFunction(activity);
                composer.O(finishAction);
            }
            SettingsPages.SettingsPage(title, (rd.a_2) (yd.f_2) finishAction, null, null, null,
                    l_2.d(-1003053885, true,
                    (q_2) (scope, pageComposer, pageChanged) -> settingsPage(appContainer, settingsState, viewModel,
                    converterConfig, ratesState, (i0_2) scope, (t_2) pageComposer, (Integer) pageChanged), composer, 54),
                    composer, 196608, 28);
            if (c1.v_2.k()) {
                c1.v_2.n();
            }
        } else {
            composer.C();
        }
        return l0_2.a;
    }

    private static final AppSettings currentSettings(l6_2 settingsState) {
        return (AppSettings) settingsState.getValue_2();
    }

    private static final RatesState currentRates(l6_2 ratesState) {
        return (RatesState) ratesState.getValue_2();
    }

    /**
     * Lists the two layout choices in one column. Each choice has a selected flag, a select
     * callback and a live preview of that layout.
     */
    private static final l0_2 settingsPage(AppContainer appContainer, l6_2 settingsState, SettingsStore viewModel,
            RateFormatter.Config converterConfig, l6_2 ratesState, i0_2 $this$SettingsPage, t_2 composer,
            int changed) {
        boolean rowsSelected = false;
        if (composer.F((changed & 0x11) != 16, changed & 1)) {
            if (c1.v_2.k()) {
                c1.v_2.o(-1003053885, changed, -1,
                        "tiny.exchangerate.ui.settings.ConverterLayoutActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (ConverterLayoutActivity.kt:80)");
            }
            // Column holding the two layout choices
            v1.n_2 modifier = z2_2.r(v1.n_2.a_5, 0.0F, i_2.k(12), 0.0F, 0.0F, 13, null);
            s0_2 measurePolicy = e0_2.a(k_2.a.q(i_2.k(16)), v1.c_2.a.k(), composer, 6);
            int compositeKeyHash = Long.hashCode(c1.n_2.b(composer, 0));
            g0_2 localMap = composer.I();
            v1.n_2 materializedModifier = j_2.e(composer, modifier);
            g_2.a_2 nodeFactory = g_2.u;
            rd.a_2 constructor = nodeFactory.b();
            if (!Objects.nonNull(composer.x())) {
                c1.n_2.d();
            }
            composer.u();
            if (composer.o()) {
                composer.J(constructor);
            } else {
                composer.L();
            }
            t_2 updater = s6_2.b(composer);
            s6_2.f(updater, measurePolicy, nodeFactory.d());
            s6_2.f(updater, localMap, nodeFactory.f());
            s6_2.f(updater, compositeKeyHash, nodeFactory.c());
            s6_2.d(updater, nodeFactory.a());
            s6_2.f(updater, materializedModifier, nodeFactory.e());
            j0_2 columnScope = j0_2.a;
            String title2 = a3.f_2.b(tiny.exchangerate.R.string.conv_layout_pair, composer, 6);
            String summary = a3.f_2.b(tiny.exchangerate.R.string.set_layout_pair_detail, composer, 6);
            boolean selected = currentSettings(settingsState).getConverterLayout() == ConverterLayout.PAIR;
            // The select callback is rebuilt whenever the container, the settings state or the
            // store changes. Otherwise a cached callback could save through an old store.
            boolean pairInvalid = composer.k(appContainer) | composer.W(settingsState) | composer.k(viewModel);
            Object selectPair = composer.f();
            if (pairInvalid || selectPair == t_2.a.a()) {
                selectPair = (rd.a_2) () -> selectPairLayout(appContainer, viewModel, settingsState);
                composer.O(selectPair);
            }
            SettingsWidgets.LayoutOption(title2, summary, selected, (rd.a_2) selectPair,
                    l_2.d(-1239758108, true,
                    (p_2) (detailComposer, detailChanged) -> pairDetailContent(converterConfig, settingsState,
                    ratesState, (t_2) detailComposer, (Integer) detailChanged), composer, 54), composer,
                    24576);
            String title3 = a3.f_2.b(tiny.exchangerate.R.string.conv_layout_rows, composer, 6);
            String summary2 = a3.f_2.b(tiny.exchangerate.R.string.set_layout_rows_detail, composer, 6);
            // The flag starts false and is set only when the saved layout is ROWS. At most one of
            // the two options shows as selected.
            if (currentSettings(settingsState).getConverterLayout() == ConverterLayout.ROWS) {
                rowsSelected = true;
            }
            boolean rowsInvalid = composer.k(appContainer) | composer.W(settingsState) | composer.k(viewModel);
            Object selectRows = composer.f();
            if (rowsInvalid || selectRows == t_2.a.a()) {
                selectRows = (rd.a_2) () -> selectRowsLayout(appContainer, viewModel, settingsState);
                composer.O(selectRows);
            }
            SettingsWidgets.LayoutOption(title3, summary2, rowsSelected, (rd.a_2) selectRows,
                    l_2.d(352347483, true,
                    (p_2) (detailComposer, detailChanged) -> rowsDetailContent(converterConfig, settingsState,
                    ratesState, (t_2) detailComposer, (Integer) detailChanged), composer, 54), composer,
                    24576);
            composer.U();
            if (c1.v_2.k()) {
                c1.v_2.n();
            }
        } else {
            composer.C();
        }
        return l0_2.a;
    }

    private static final l0_2 selectPairLayout(AppContainer appContainer, SettingsStore viewModel,
            l6_2 settingsState) {
        saveLayoutChoice(appContainer, viewModel, settingsState, ConverterLayout.PAIR);
        return l0_2.a;
    }

    private static final l0_2 pairDetailContent(RateFormatter.Config converterConfig, l6_2 settingsState,
            l6_2 ratesState, t_2 composer, int changed) {
        if (composer.F((changed & 3) != 2, changed & 1)) {
            if (c1.v_2.k()) {
                c1.v_2.o(-1239758108, changed, -1,
                        "tiny.exchangerate.ui.settings.ConverterLayoutActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ConverterLayoutActivity.kt:83)");
            }
            // The preview is built with the layout forced to PAIR, whichever layout is saved. Each
            // option therefore always previews itself.
            PairModel renderModel = buildPreview(converterConfig, settingsState, ratesState, ConverterLayout.PAIR)
                    .getPair();
            // The builder may give no pair, for example when it has nothing to show. In that case
            // no preview is drawn. Each branch opens its own group key, and the shared N() call
            // closes whichever group was opened.
            if (renderModel == null) {
                composer.X(-1209950938);
            } else {
                composer.X(-1209950937);
                SettingsWidgets.PairPreview(renderModel, composer, 0);
            }
            composer.N();
            if (c1.v_2.k()) {
                c1.v_2.n();
            }
        } else {
            composer.C();
        }
        return l0_2.a;
    }

    private static final l0_2 selectRowsLayout(AppContainer appContainer, SettingsStore viewModel,
            l6_2 settingsState) {
        saveLayoutChoice(appContainer, viewModel, settingsState, ConverterLayout.ROWS);
        return l0_2.a;
    }

    private static final l0_2 rowsDetailContent(RateFormatter.Config converterConfig, l6_2 settingsState,
            l6_2 ratesState, t_2 composer, int changed) {
        if (composer.F((changed & 3) != 2, changed & 1)) {
            if (c1.v_2.k()) {
                c1.v_2.o(352347483, changed, -1,
                        "tiny.exchangerate.ui.settings.ConverterLayoutActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ConverterLayoutActivity.kt:87)");
            }
            // Preview shows at most the first four rows
            SettingsWidgets.RowsPreview(dd.v_2.G0(
                    buildPreview(converterConfig, settingsState, ratesState, ConverterLayout.ROWS).getRows(), 4),
                    composer, 0);
            if (c1.v_2.k()) {
                c1.v_2.n();
            }
        } else {
            composer.C();
        }
        return l0_2.a;
    }

    /**
     * The chosen flag is written on every tap, even when the tapped layout is already the saved
     * one. The settings are updated only when the layout actually differs, which avoids a needless
     * write and an extra pass.
     */
    private static final void saveLayoutChoice(AppContainer appContainer, SettingsStore viewModel,
            l6_2 settingsState, ConverterLayout mode) {
        appContainer.getPreferences().putBoolean("converter_layout_chosen", true);
        if (currentSettings(settingsState).getConverterLayout() != mode) {
            viewModel.update(settings -> withLayout(mode, (AppSettings) settings));
        }
    }

    /**
     * Returns a copy of the settings given mode as its layout. The mask decides which of the other
     * fields keep their current values, so it must stay in step with the position of the layout
     * argument.
     */
    private static final AppSettings withLayout(ConverterLayout mode, AppSettings settings) {
        return AppSettings.copy$default(settings, null, null, 0, 0, false, false, false, false, null, null, null,
                null, null, mode, 0, false, 0.0, false, 0.0, null, false, false, null, null, false, 33529855, null);
    }

    /**
     * Builds a throwaway preview model from the current settings and rates, with the layout
     * replaced by mode. The input text is empty. Nothing here is saved.
     */
    private static final ConverterModel buildPreview(RateFormatter.Config converterConfig, l6_2 settingsState,
            l6_2 ratesState, ConverterLayout mode) {
        return ConverterModelBuilder.INSTANCE.build(AppSettings.copy$default(currentSettings(settingsState), null,
                null, 0, 0, false, false, false, false, null, null, null, null, null, mode, 0, false, 0.0, false, 0.0,
                null, false, false, null, null, false, 33529855, null), currentRates(ratesState), "", null,
                b1_2.d(), converterConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        s_2.b(this, null, null, 3, null);
        super.onCreate(savedInstanceState);
        // The container comes from the application, and the same settings store is shared with the
        // rest of the app. This activity only reads the store and sends updates to it.
        AppContainer appContainer = RateApplication.Companion.getContainer();
        SettingsStore viewModel = appContainer.getSettingsStore();
        d.b_2.b(this, null,
                l_2.b(56595948, true,
                (p_2) (composer, changed) -> settingsScaffold(viewModel, appContainer, this, (t_2) composer,
                ((Integer) changed).intValue())), 1,
                null);
    }

    public ConverterLayoutActivity() {
        super();
    }

    private static final class Companion {
        public Companion(sd.k_2 marker) {
            this();
        }

        private Companion() {
            super();
        }
    }
}
