/*
 * Shows this device's feedback threads on a Compose settings page and refetches them from the
 * feedback repository every time the screen resumes. The Launcher companion decides whether
 * callers land here or on the compose screen. One observable uiState moves between Loading, Failed
 * and Loaded. reload writes it from a lifecycle coroutine, and the content set in onCreate reads
 * it to show a placeholder, an error with retry, an empty note, or a card of ThreadRow entries.
 * Each successful fetch is also saved to FeedbackCache before it is shown. Rows open the thread
 * screen by id, and the header action opens the compose screen.
 */
package tiny.exchangerate.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope

import common.SettingsCaption
import common.SettingsPage
import common.dateText
import common.topicTitleRes

import feedback.FeedbackThread

import kotlinx.coroutines.launch

import theme.AppTheme
import theme.LocalAppColors

import tiny.exchangerate.R
import tiny.exchangerate.RateApplication

/**
 * Lists the feedback threads of this device, each marked when it has a new reply.
 * Tapping a row opens the thread.
 */
class FeedbackInboxActivity : androidx.appcompat.app.AppCompatActivity() {

    companion object Launcher {
        /**
         * Opens the inbox when the feedback store has a snapshot, else the compose screen.
         */
        fun launch(context: Context) {
            // The check reads the store at call time, so a device without a snapshot goes straight
            // to composing instead of this inbox.
            val hasSnapshot = RateApplication.instance.feedback.store.snapshot != null
            val target = if (hasSnapshot) FeedbackInboxActivity::class.java
            else FeedbackActivity::class.java
            context.startActivity(Intent(context, target))
        }
    }

    /**
     * Starts as Loading so the first frame shows the placeholder until the reload started in
     * onResume finishes. It is Compose state, so each assignment in reload recomposes the content
     * set in onCreate.
     */
    private val uiState = mutableStateOf<UiState>(UiState.Loading)

    /**
     * One feedback thread: topic and date, the latest message, and an accent label and dot
     * when the thread has a new reply. Tapping opens the conversation.
     */
    @Composable
    private fun ThreadRow(thread: FeedbackThread) {
        val colors = LocalAppColors.current
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Only the thread id travels in the intent; the thread screen gets everything
                    // else from it.
                    startActivity(FeedbackThreadActivity.createIntent(this@FeedbackInboxActivity, thread.id))
                }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the text column take all the width the optional dot does not need.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(topicTitleRes(thread.topic)),
                        color = colors.label,
                        fontSize = 13.sp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = dateText(this@FeedbackInboxActivity, thread.date),
                        color = colors.muted,
                        fontSize = 13.sp
                    )
                }
                // Only the newest message is shown, cut to two lines with an ellipsis so long
                // messages keep rows short.
                Text(
                    text = thread.messages.last().text,
                    color = colors.text,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // The same hasNewReply flag drives both this label and the trailing dot, so they
                // always appear together.
                if (thread.hasNewReply) {
                    Text(
                        text = stringResource(R.string.feedback_new_reply),
                        color = colors.accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W500
                    )
                }
            }
            if (thread.hasNewReply) {
                Box(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(colors.accent)
                )
            }
        }
    }

    private fun reload() {
        // The coroutine runs in lifecycleScope, so a fetch still in flight is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch {
            // Keeps an already loaded list on screen while refreshing.
            if (uiState.value !is UiState.Loaded) {
                uiState.value = UiState.Loading
            }
            val repo = RateApplication.instance.feedback.repository
            // A null result is treated as failure; anything else, including an empty list, counts
            // as loaded.
            val result = repo.fetchThreads()
            // A failure replaces even a list already on screen. For example, Loaded with three
            // threads followed by a null fetch switches to Failed and the rows disappear.
            uiState.value =
                if (result != null) {
                    // The list is saved to the cache before it is shown, so the cache holds
                    // whatever the screen displays after a successful fetch.
                    FeedbackCache.save(result)
                    UiState.Loaded(result)
                } else UiState.Failed
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                val colors = LocalAppColors.current
                SettingsPage(
                    stringResource(R.string.set_feedback),
                    ::finish,
                    actions = {
                        Text(
                            text = stringResource(R.string.feedback_new),
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .clickable {
                                    // The extra marks this launch as coming from the inbox;
                                    // Launcher.launch sends no such extra.
                                    startActivity(
                                        Intent(this@FeedbackInboxActivity, FeedbackActivity::class.java)
                                            .putExtra("from_inbox", true)
                                    )
                                }
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            color = colors.accent,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.W500
                        )
                    }
                ) {
                    SettingsCaption(
                        stringResource(R.string.feedback_mine),
                        Modifier.padding(start = 4.dp, top = 8.dp)
                    )

                    // Reading uiState.value here subscribes this content to it, so the branch is
                    // chosen again after every reload assignment.
                    when (val state = uiState.value) {
                        UiState.Loading -> {
                            // The ellipsis is a literal, not a string resource, and it shows on
                            // the first load or after a failure.
                            SettingsCaption("…", Modifier.padding(4.dp))
                        }
                        UiState.Failed -> {
                            SettingsCaption(
                                stringResource(R.string.feedback_load_failed),
                                Modifier.padding(horizontal = 4.dp)
                            )
                            // Retry calls reload directly. Because the state is Failed, reload
                            // first switches back to Loading before fetching.
                            Text(
                                text = stringResource(R.string.history_retry),
                                modifier = Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable(onClick = ::reload)
                                    .padding(horizontal = 4.dp, vertical = 8.dp),
                                color = colors.accent,
                                fontSize = 16.sp
                            )
                        }
                        is UiState.Loaded -> {
                            // An empty Loaded list gets a note instead of an empty card.
                            if (state.items.isEmpty()) {
                                SettingsCaption(
                                    stringResource(R.string.feedback_list_empty),
                                    Modifier.padding(horizontal = 4.dp)
                                )
                            } else {
                                // All rows share one rounded card, so they follow the list order
                                // with no separators between them.
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(colors.card)
                                ) {
                                    for (thread in state.items) {
                                        ThreadRow(thread)
                                    }
                                }
                            }
                        }
                    }

                    // The reply note sits outside the when, so it shows under every state.
                    SettingsCaption(
                        stringResource(R.string.feedback_reply_note),
                        Modifier.padding(horizontal = 4.dp, vertical = 4.dp)
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume covers the first display and every return, such as coming back
        // from a thread or from sending new feedback, so new-reply markers and new threads appear
        // without a manual refresh.
        reload()
    }
}
