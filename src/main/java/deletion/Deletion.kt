package deletion

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import common.IconKind
import storage.LedgerDao

/**
 * One row of the recently deleted screen. A travel shows its flag, other rows an icon; travelId is
 * the deleted travel a record brings back with it.
 */
data class DeletedItem(
    val type: LedgerDao.EntityType,
    val id: String,
    val title: String,
    val subtitle: String?,
    val daysLeft: Int,
    val icon: IconKind? = null,
    val flag: String? = null,
    val travelId: String? = null,
)

/** The screen's sections (title resource and rows); Compose state, so setting them redraws. */
class DeletedViewModel : ViewModel() {
    var sections: List<Pair<Int, List<DeletedItem>>> by mutableStateOf(emptyList())
    var isLoaded: Boolean by mutableStateOf(false)
}
