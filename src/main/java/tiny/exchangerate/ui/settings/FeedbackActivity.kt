/*
 * Shows a feedback form where the user picks a category, writes a message and an email address,
 * and sends them. onCreate hands the Compose tree to buildScreen, which creates four saveable
 * states and passes them to the chip row, the text fields and the send action. The small read, set
 * and create helpers only touch those states. Sending runs in a coroutine on the remembered scope:
 * it calls the feedback service with device details, shows a toast for the result and, on success,
 * may open the inbox and then finishes. A sending flag disables the send action and blocks a
 * second send while one is running.
 */
package tiny.exchangerate.ui.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable

import components.SettingsPage
import components.SettingsText

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding

import androidx.compose.ui.text.font.FontWeight

import java.util.Locale

import androidx.compose.foundation.shape.RoundedCornerShape

import androidx.compose.ui.text.input.KeyboardType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import androidx.compose.foundation.text.KeyboardOptions

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.ConfigurationCompat

import of.DeviceInfo
import of.FeedbackCategory
import of.FeedbackResult
import of.FeedbackService

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import theme.AppColors
import theme.AppTheme
import theme.LocalAppColors

import tiny.exchangerate.R
import tiny.exchangerate.RateApplication

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors

class FeedbackActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		enableEdgeToEdge()
		super.onCreate(savedInstanceState)
		setContent {
			buildScreen(this)
		}
	}

	@Composable
	private fun buildScreen(activity: FeedbackActivity) {
		AppTheme {
			val colors = LocalAppColors.current
			// One scope is remembered, so recompositions reuse it for every send.
			val scope = rememberCoroutineScope()
			// rememberSaveable keeps these states in the saved instance state, so the chosen
			// category, the typed text and the sending flag survive rotation and activity
			// recreation.
			val categoryState = rememberSaveable { createCategoryState() }
			val messageState = rememberSaveable { createMessageState() }
			val emailState = rememberSaveable { createEmailState() }
			val sendingState = rememberSaveable { createSendingState() }
			// One colour set is built here and shared by both text fields, so they always look the
			// same.
			val fieldStyle = OutlinedTextFieldDefaults.colors(
				focusedTextColor = colors.textPrimary,
				unfocusedTextColor = colors.textPrimary,
				focusedContainerColor = colors.surface,
				unfocusedContainerColor = colors.surface,
				cursorColor = colors.accent,
				focusedBorderColor = colors.accent,
				unfocusedBorderColor = colors.border
			)
			val title = stringResource(R.string.set_feedback)
			// The actions slot holds the send label. It is not clickable and is drawn in the hint
			// colour while a send is running, and it turns back to the accent colour once the flag
			// clears.
			SettingsPage(
				title,
				// Back finishes the activity.
				activity::finish,
				actions = {
					val enabled = !isSending(sendingState)
					Text(
						stringResource(R.string.feedback_send),
						Modifier
							.clip(RoundedCornerShape(8.dp))
							.clickable(enabled) { sendFeedback(scope, sendingState, activity, categoryState, messageState, emailState) }
							.padding(horizontal = 12.dp, vertical = 10.dp),
						color = if (isSending(sendingState)) colors.textHint else colors.accent,
						fontSize = 17.sp,
						fontWeight = FontWeight.SemiBold
					)
				}
			) {
				buildSettingsPage(colors, messageState, fieldStyle, emailState, categoryState)
			}
		}
	}

	/**
	 * FEATURE is the chip that is selected when the screen first opens.
	 */
	private fun createCategoryState(): MutableState<FeedbackCategory> {
		return mutableStateOf(FeedbackCategory.FEATURE)
	}

	@Composable
	private fun buildSettingsPage(colors: AppColors, messageState: MutableState<String>, fieldStyle: TextFieldColors, emailState: MutableState<String>,
			categoryState: MutableState<FeedbackCategory>) {
		Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
			SettingsText(stringResource(R.string.feedback_category), Modifier.padding(start = 4.dp, top = 8.dp))
			// Row of category chips
			categoryRow(colors, categoryState)
			messageFields(colors, messageState, fieldStyle, emailState)
		}
	}

	/** The category chips in one row. */
	@Composable
	private fun categoryRow(colors: AppColors, categoryState: MutableState<FeedbackCategory>) {
		Row(
			Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(colors.surfaceVariant).padding(4.dp),
			horizontalArrangement = Arrangement.spacedBy(4.dp)
		) {
			// Each category is paired with its label, and the order of this list sets the order of
			// the chips from left to right.
			for ((option, textRes) in listOf(
				FeedbackCategory.FEATURE to R.string.feedback_feature,
				FeedbackCategory.BUG to R.string.feedback_bug,
				FeedbackCategory.OTHER to R.string.feedback_other
			)) {
				// The state holds a single value, so exactly one of the three chips is drawn as
				// selected.
				val selected = readCategory(categoryState) == option
				val textColor = if (selected) colors.textPrimary else colors.textSecondary
				// weight(1f) gives each of the three chips an equal share of the row width.
				Box(
					Modifier.weight(1f).clip(RoundedCornerShape(9.dp))
						.background(if (selected) colors.surface else colors.surfaceVariant)
						.clickable { onCategorySelected(option, categoryState) }
						.padding(vertical = 10.dp),
					contentAlignment = Alignment.Center
				) {
					Text(
						stringResource(textRes),
						color = textColor,
						fontSize = 15.sp,
						fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
						maxLines = 1
					)
				}
			}
		}
	}

	/** The message and email fields, and the notes under them. */
	@Composable
	private fun messageFields(colors: AppColors, messageState: MutableState<String>, fieldStyle: TextFieldColors, emailState: MutableState<String>) {
		Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
			// Reading the state here subscribes this composable, so each keystroke written by
			// onMessageChanged recomposes the field with the new text.
			val messageText = readMessage(messageState)
			// heightIn sets only a minimum height of 180 dp, so the message box can grow as the
			// text gets longer.
			OutlinedTextField(
				messageText,
				{ value: String -> onMessageChanged(messageState, value) },
				Modifier.fillMaxWidth().heightIn(min = 180.dp),
				placeholder = { Text(stringResource(R.string.feedback_message_hint), color = colors.textHint) },
				shape = RoundedCornerShape(12.dp),
				colors = fieldStyle
			)
			val emailText = readEmail(emailState)
			// The email field is single line and asks for the email keyboard. It does no checking
			// of its own, because validation comes back from the service as a result.
			OutlinedTextField(
				emailText,
				{ value: String -> onEmailChanged(emailState, value) },
				Modifier.fillMaxWidth(),
				placeholder = { Text(stringResource(R.string.feedback_email_hint), color = colors.textHint) },
				keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
				singleLine = true,
				shape = RoundedCornerShape(12.dp),
				colors = fieldStyle
			)
			SettingsText(stringResource(R.string.feedback_note), Modifier.padding(horizontal = 4.dp))
			SettingsText(stringResource(R.string.feedback_reply_note), Modifier.padding(horizontal = 4.dp))
		}
	}

	/**
	 * The change handlers only forward to the setters, and each write to a state triggers a
	 * recomposition.
	 */
	private fun onCategorySelected(category: FeedbackCategory, categoryState: MutableState<FeedbackCategory>) {
		setCategory(categoryState, category)
	}

	private fun createMessageState(): MutableState<String> {
		return mutableStateOf("")
	}

	private fun onMessageChanged(messageState: MutableState<String>, it: String) {
		setMessage(messageState, it)
	}

	private fun createEmailState(): MutableState<String> {
		return mutableStateOf("")
	}

	private fun onEmailChanged(emailState: MutableState<String>, it: String) {
		setEmail(emailState, it)
	}

	private fun setCategory(state: MutableState<FeedbackCategory>, value: FeedbackCategory) {
		state.value = value
	}

	private fun setMessage(state: MutableState<String>, value: String) {
		state.value = value
	}

	private fun setEmail(state: MutableState<String>, value: String) {
		state.value = value
	}

	private fun createSendingState(): MutableState<Boolean> {
		return mutableStateOf(false)
	}

	private fun sendFeedback(scope: CoroutineScope, sendingState: MutableState<Boolean>, activity: FeedbackActivity,
			categoryState: MutableState<FeedbackCategory>, messageState: MutableState<String>, emailState: MutableState<String>) {
		// The click handler is disabled while sending, but a tap can still arrive before that
		// recomposition lands. This check stops such a tap from starting a second request.
		if (isSending(sendingState)) {
			return
		}
		// The flag is set before the launch, so the send action is disabled during the whole
		// request.
		setSending(sendingState, true)
		scope.launch {
			// The category, message and email are read when the coroutine runs, so whatever values
			// the states hold at that moment are the ones sent.
			val result = activity.getFeedbackService().send(
				readCategory(categoryState),
				readMessage(messageState),
				readEmail(emailState),
				activity.buildDeviceInfo()
			)
			// The flag is cleared before the result is handled, so after any outcome other than
			// Sent the user can edit the form and send again.
			setSending(sendingState, false)
			// Each result maps to one toast message. The data carried by Failed is not shown to
			// the user.
			val messageRes = when (result) {
				FeedbackResult.Sent -> R.string.feedback_sent
				FeedbackResult.Empty -> R.string.feedback_empty
				FeedbackResult.TooLong -> R.string.feedback_too_long
				FeedbackResult.InvalidEmail -> R.string.feedback_invalid_email
				is FeedbackResult.Failed -> R.string.feedback_failed
			}
			Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show()
			// Only Sent leaves the screen. Every other result keeps the form open with its text
			// intact.
			if (result == FeedbackResult.Sent) {
				// If the extra is false or missing, the inbox is started before this activity
				// finishes. If the extra is true, the activity only finishes.
				if (!activity.intent.getBooleanExtra("from_inbox", false)) {
					activity.startActivity(Intent(activity, FeedbackInboxActivity::class.java))
				}
				activity.finish()
			}
		}
	}

	/**
	 * These readers return state.value. When called during composition they subscribe to changes,
	 * and when called in the coroutine they read the current value once.
	 */
	private fun readCategory(state: MutableState<FeedbackCategory>): FeedbackCategory {
		return state.value
	}

	private fun isSending(state: MutableState<Boolean>): Boolean {
		return state.value
	}

	private fun readMessage(state: MutableState<String>): String {
		return state.value
	}

	private fun readEmail(state: MutableState<String>): String {
		return state.value
	}

	private fun setSending(state: MutableState<Boolean>, value: Boolean) {
		state.value = value
	}

	private fun buildDeviceInfo(): DeviceInfo {
		// The OS string takes the form "Android 14 (SDK 34)", built from the release name and the
		// API level.
		val osVersion = "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
		val device = Build.MANUFACTURER + " " + Build.MODEL
		// The first locale of the current configuration is used, and Locale.getDefault is the
		// fallback when that lookup gives null.
		val locale = ConfigurationCompat.getLocales(resources.configuration).get(0)
		val languageTag = (locale ?: Locale.getDefault()).toLanguageTag()
		// The platform and app version strings are passed exactly as written here.
		return DeviceInfo("android", "5.0.7", osVersion, device, languageTag)
	}

	/**
	 * The service is fetched from the application's dependency container each time a send starts.
	 */
	private fun getFeedbackService(): FeedbackService {
		return RateApplication.instance().di.feedbackService()
	}

	companion object
}
