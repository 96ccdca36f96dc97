/*
 * Shows whether ledger sync is on, which here means the sync repository's account flow holds an
 * account. One row shows that account's email, or a sign-in prompt when there is none. Tapping the
 * row calls signIn and shows a short toast when it returns false. Other screens open this page
 * through start.
 */
package tiny.exchangerate.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import components.SettingsGroup
import components.SettingsItem
import components.SettingsPage
import theme.AppTheme
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication

/** Ledger sync: whether it is on (an account is signed in), and signing in. */
class SyncActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val repository = RateApplication.appRepository().syncRepository
        setContent {
            AppTheme {
                // A null account means sync is off; the group title and the row text both follow
                // this value, so both change together when an account appears.
                val account by repository.accountFlow.collectAsStateWithLifecycle()
                // The close action goes through FinishSyncActivityFunction, which calls finish on
                // this activity.
                SettingsPage(stringResource(R.string.sync_title), FinishSyncActivityFunction(this), stringResource(R.string.set_title)) {
                    SettingsGroup(stringResource(if (account != null) R.string.sync_on else R.string.sync_off)) {
                        item {
                            SettingsItem(
                                account?.email ?: stringResource(R.string.sync_sign_in),
                                { if (!repository.signIn()) Toast.makeText(this@SyncActivity, R.string.sync_sign_in_failed, Toast.LENGTH_SHORT).show() },
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The intent carries no FLAG_ACTIVITY_NEW_TASK, so context should be an activity; the page
         * then opens on that activity's task.
         */
        fun start(context: Context) = context.startActivity(Intent(context, SyncActivity::class.java))
    }
}
