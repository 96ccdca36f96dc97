/*
 * Chooses a light or dark colour set from the saved appearance setting and hands it to the
 * composables below through LocalAppColors. It does this inside a Material colour scheme whose
 * primary colour is that set's accent. AppTheme reads the setting by collecting the settings
 * store's flow, so changing the appearance recomposes the theme with the other set. Screens read
 * their colours as LocalAppColors.current inside AppTheme.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import config.Appearance
import tiny.exchangerate.RateApplication

/** The colours the newer screens read, one set for light and one for dark. */
data class AppColors(
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val card: Color,
    val divider: Color,
    val border: Color,
    val accent: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val textHint: Color,
    val bubble: Color,
    val highlight: Color,
) {
    /**
     * These are shorter names for the three text colours and return the same values, so editing
     * textPrimary, textSecondary or textMuted changes them too.
     */
    val text get() = textPrimary
    val label get() = textSecondary
    val muted get() = textMuted
}

/**
 * The colours are ARGB with alpha in the top byte, so the three text colours are black at
 * decreasing opacity; textHint equals textMuted in both sets.
 */
private val LightColors = AppColors(
    background = Color(0xFFF2F2F7), surface = Color.White, surfaceVariant = Color(0xFFE4E4EA),
    card = Color.White, divider = Color(0x1F000000), border = Color(0xFFC7C7CC),
    accent = Color(0xFF1E5F74), textPrimary = Color(0xDE000000),
    textSecondary = Color(0x8A000000), textMuted = Color(0x61000000), textHint = Color(0x61000000),
    bubble = Color(0xFFD6EAF0), highlight = Color(0xFFD84315),
)

/**
 * The dark set mirrors the light one field for field, with white text at reduced opacity.
 */
private val DarkColors = AppColors(
    background = Color(0xFF000000), surface = Color(0xFF1C1C1E), surfaceVariant = Color(0xFF2C2C2E),
    card = Color(0xFF1C1C1E), divider = Color(0x33FFFFFF), border = Color(0xFF48484A),
    accent = Color(0xFF7CC4DA), textPrimary = Color(0xFFFFFFFF),
    textSecondary = Color(0xB3FFFFFF), textMuted = Color(0x80FFFFFF), textHint = Color(0x80FFFFFF),
    bubble = Color(0xFF1E4E5E), highlight = Color(0xFFFF8A65),
)

/**
 * A read outside any AppTheme gets the light set. Being static, a new provided value recomposes
 * everything under the provider rather than tracking individual readers.
 */
val LocalAppColors = staticCompositionLocalOf { LightColors }

/** Light or dark as the appearance setting says, or as the device is. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // A single flag picks both the colour set and the Material scheme, so the two always agree on
    // light or dark.
    val darkTheme = appearanceIsDark()
    val colors = if (darkTheme) DarkColors else LightColors
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme(primary = colors.accent) else lightColorScheme(primary = colors.accent),
    ) {
        CompositionLocalProvider(LocalAppColors provides colors, content = content)
    }
}

/**
 * Reaches the store through the application instance. collectAsState starts from the StateFlow's
 * current value, so the first frame already uses the saved appearance.
 */
@Composable
private fun appearanceIsDark(): Boolean =
    when (RateApplication.instance.settingsStore.preferencesFlow.collectAsState().value.appearance) {
        Appearance.LIGHT -> false
        Appearance.DARK -> true
        // Follows the device setting and updates when the device switches between light and dark.
        Appearance.SYSTEM -> isSystemInDarkTheme()
    }
