package widget

import androidx.compose.runtime.Composable

/** The top bar of the thread screen: components.TopBar. */
@Composable
fun TopBar(label: String, onBack: () -> Unit, title: String) = components.TopBar(label, onBack, title)
