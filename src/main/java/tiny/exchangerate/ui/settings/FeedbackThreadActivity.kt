/*
 * Shows one feedback conversation, chosen by an id in the launching intent, as a list of message
 * bubbles with a reply box underneath. All three screens (loading, thread, error) are driven by
 * two Compose state fields, threadState and isSending, so any assignment to them redraws the UI.
 * onCreate first fills threadState from FeedbackCache so a cached thread appears at once. onResume
 * then fetches every thread, saves them to the cache and marks this thread read. sendFeedback
 * posts a reply, clears the draft on success and refetches the threads the same way.
 */
package tiny.exchangerate.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope

import feedback.FeedbackRepository
import feedback.SendResult

import inbox.FeedbackErrorItem
import inbox.FeedbackLoadingItem
import inbox.formatFeedbackTime
import inbox.statusLabelRes

import kotlinx.coroutines.launch

import theme.AppTheme
import theme.LocalAppColors

import tiny.exchangerate.R
import tiny.exchangerate.RateApplication

import widget.TopBar

class FeedbackThreadActivity : AppCompatActivity() {

    /**
     * Lazy because the intent can only be read once the activity exists; a missing extra gives an
     * empty id, which matches no thread, so the screen falls to the error item once loading ends.
     */
    private val threadId: String by lazy { getThreadIdFromIntent(this) }

    /**
     * Loaded holds the whole list of threads, not just this one, and the UI picks this thread out
     * by id; Error is set only by onResume, when a fetch fails and nothing was loaded before.
     */
    private var threadState by mutableStateOf<FeedbackUiState>(FeedbackUiState.Loading)

    /**
     * While true, the send text is greyed out and its click is disabled, so a second tap cannot
     * start a second send of the same draft.
     */
    private var isSending by mutableStateOf(false)

    private fun getRepository(): FeedbackRepository {
        return RateApplication.instance().appContainer().feedbackRepository()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Show the cached thread right away until the refresh in onResume finishes
        val cached = FeedbackCache.find(threadId)
        // Setting state before setContent means the first frame already shows the cached messages
        // instead of the loading item; the cached entry is wrapped as a one-thread list.
        if (cached != null) {
            threadState = FeedbackUiState.Loaded(listOf(cached))
        }
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                val colors = LocalAppColors.current
                // rememberSaveable keeps an unsent draft through configuration changes such as
                // rotation.
                var replyText by rememberSaveable { mutableStateOf("") }
                // Null while loading, after an error, or when the loaded threads contain no thread
                // with this id.
                val targetThread = (threadState as? FeedbackUiState.Loaded)?.threads
                    ?.firstOrNull { it.id == threadId }
                val listState = rememberLazyListState()
                // Keyed on the message count, so it reruns only when a message is added or a
                // different list arrives. For example, a send that takes the thread from 3 to 4
                // messages scrolls to index 3.
                LaunchedEffect(targetThread?.messages?.size) {
                    if (targetThread != null) {
                        listState.animateScrollToItem(targetThread.messages.lastIndex)
                    }
                }
                // The status bar, navigation bar and keyboard paddings keep content clear of the
                // system bars that edge-to-edge drawing puts behind the app, and keep the reply
                // row above the keyboard.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colors.background)
                        .statusBarsPadding()
                        .navigationBarsPadding()
                        .imePadding()
                ) {
                    // The trailing argument is the thread's status label, falling back to the
                    // feedback title when no thread is found.
                    TopBar(
                        stringResource(R.string.set_feedback),
                        ::finish,
                        targetThread?.let { stringResource(statusLabelRes(it.status)) }
                            ?: stringResource(R.string.set_feedback)
                    )
                    // weight(1f) gives the list all height left after the top bar and reply row,
                    // which keeps the reply row pinned at the bottom.
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // A thread, once found, wins over any state. With no thread, only Loading
                        // shows the spinner item, so Error and also a Loaded list lacking this id
                        // both show the error item.
                        if (targetThread != null) {
                            items(targetThread.messages) { message ->
                                Bubble(message.text, message.fromDeveloper, message.timestamp)
                            }
                        } else if (threadState == FeedbackUiState.Loading) {
                            item { FeedbackLoadingItem() }
                        } else {
                            item { FeedbackErrorItem() }
                        }
                    }
                    // Replying is offered only when the thread itself is on screen.
                    if (targetThread != null) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            OutlinedTextField(
                                value = replyText,
                                onValueChange = { replyText = it },
                                modifier = Modifier.weight(1f),
                                placeholder = {
                                    Text(
                                        text = stringResource(R.string.feedback_reply_hint),
                                        color = colors.textSecondary
                                    )
                                },
                                maxLines = 5,
                                shape = RoundedCornerShape(12.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = colors.textPrimary,
                                    unfocusedTextColor = colors.textPrimary,
                                    focusedContainerColor = colors.surface,
                                    unfocusedContainerColor = colors.surface,
                                    cursorColor = colors.accent,
                                    focusedBorderColor = colors.accent,
                                    unfocusedBorderColor = colors.border
                                )
                            )
                            Text(
                                text = stringResource(R.string.feedback_send),
                                modifier = Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable(enabled = !isSending) {
                                        // The draft is sent exactly as typed; checks for empty or
                                        // overlong text come back from the repository as results,
                                        // and the clearing callback runs only on success.
                                        sendFeedback(replyText) { replyText = "" }
                                    }
                                    .padding(horizontal = 12.dp, vertical = 12.dp),
                                color = if (isSending) colors.textSecondary else colors.accent,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Developer messages sit at the start on the surface colour and the user's at the end on the
     * bubble colour; the small header line shows the time, and for developer messages it is
     * prefixed by the developer label and an ideographic space.
     */
    @Composable
    private fun Bubble(text: String, fromDeveloper: Boolean, timestamp: Long) {
        val colors = LocalAppColors.current
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = if (fromDeveloper) Alignment.Start else Alignment.End
        ) {
            val prefix = if (fromDeveloper) stringResource(R.string.feedback_developer) + "\u3000" else ""
            Text(
                text = prefix + formatFeedbackTime(this@FeedbackThreadActivity, timestamp),
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                color = colors.textSecondary,
                fontSize = 12.sp
            )
            // Width is capped at 300dp so long messages wrap instead of spanning the screen.
            Text(
                text = text,
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (fromDeveloper) colors.surface else colors.bubble)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = colors.textPrimary,
                fontSize = 16.sp,
                lineHeight = 22.sp
            )
        }
    }

    private fun sendFeedback(text: String, onSent: () -> Unit) {
        // Set before launching, so the button is disabled in the same frame as the tap rather than
        // after the coroutine starts.
        isSending = true
        // lifecycleScope cancels this work if the activity is destroyed; in that case neither the
        // toast nor the refresh happens.
        lifecycleScope.launch {
            val result = getRepository().sendReply(threadId, text)
            // Reset before branching, so both the error and the success paths re-enable the
            // button.
            isSending = false
            // Any result other than the three named ones is shown as a generic failure.
            val errorRes = when (result) {
                SendResult.Success -> null
                SendResult.Empty -> R.string.feedback_empty
                SendResult.TooLong -> R.string.feedback_too_long
                else -> R.string.feedback_failed
            }
            // On failure the draft is left in the box so the user can edit it and retry.
            if (errorRes != null) {
                Toast.makeText(this@FeedbackThreadActivity, errorRes, Toast.LENGTH_SHORT).show()
                return@launch
            }
            onSent()
            val threads = getRepository().fetchThreads()
            // A failed refetch keeps whatever is on screen; the sent message then appears only on
            // a later successful fetch.
            threadState = if (threads != null) {
                FeedbackCache.save(threads)
                FeedbackUiState.Loaded(threads)
            } else {
                threadState
            }
        }
    }

    /**
     * Runs on every return to the foreground, including right after onCreate, so the cached view
     * is always followed by a network refresh.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val threads = getRepository().fetchThreads()
            val refreshed = if (threads != null) {
                FeedbackCache.save(threads)
                FeedbackUiState.Loaded(threads)
            } else {
                // On failure, loaded (possibly cached) content is kept, while Loading or Error
                // becomes Error so the spinner does not stay forever.
                threadState.let { if (it is FeedbackUiState.Loaded) it else FeedbackUiState.Error }
            }
            threadState = refreshed
            val thread = (threadState as? FeedbackUiState.Loaded)?.threads
                ?.firstOrNull { it.id == threadId }
            // The read mark is sent only for a thread flagged unread in the freshly assigned
            // state.
            if (thread?.hasUnread == true) {
                getRepository().markRead(threadId)
            }
        }
    }

    private fun getThreadIdFromIntent(activity: FeedbackThreadActivity): String {
        return activity.intent.getStringExtra("id").orEmpty()
    }

    /**
     * createIntent stores the id under the same "id" key that getThreadIdFromIntent reads, so the
     * two keys must change together.
     */
    companion object IntentLauncher {
        fun createIntent(context: Context, id: String): Intent {
            return Intent(context, FeedbackThreadActivity::class.java).putExtra("id", id)
        }
    }
}
