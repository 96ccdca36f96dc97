package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import common.IconKind

/** The icons of the settings screen's ledger rows; accounts, tags and descriptions as the ledger shows them. */
object AppIcons {
    val sync = Icons.Filled.Refresh
    val accounts = IconKind.CARD.icon
    val tags = IconKind.TAG.icon
    val descriptions = IconKind.NOTE.icon
    val recentlyDeleted = Icons.Filled.Delete
}
