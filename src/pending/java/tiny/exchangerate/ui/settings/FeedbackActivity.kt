package tiny.exchangerate.ui.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import c1.s6_2
import c1.t_2
import c1.v_2
import c1.x0_2

import components.SettingsPage
import components.SettingsText

import d0.i0_2
import d0.k_2
import d0.m3_2
import d0.p3_2
import d0.q3_2
import d0.r_2
import d0.s3_2
import d0.z2_2

import j3.s_2

import java.util.Locale

import k0.g_2

import k3.z_2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import l0.d3_2

import o1.l_2

import of.DeviceInfo
import of.FeedbackCategory
import of.FeedbackResult
import of.FeedbackService

import r3.i_2
import r3.y_2

import theme.AppColors
import theme.AppTheme
import theme.LocalAppColors

import tiny.exchangerate.R
import tiny.exchangerate.RateApplication

import v1.n_2

import x.h0_2

import z0.g7_2
import z0.n7_2
import z0.qc_2
import z0.xb_2

class FeedbackActivity : i.b_2() {

	override fun onCreate(savedInstanceState: Bundle?) {
		c.s_2.b(this, null, null, 3, null)
		super.onCreate(savedInstanceState)
		d.b_2.b(this, null, l_2.b(-955248640, true) { composer: t_2, changed: Int ->
			buildRoot(composer, changed)
		}, 1, null)
	}

	private fun buildRoot(composer: t_2, changed: Int) {
		if (composer.F((changed and 3) != 2, changed and 1)) {
			if (v_2.k()) {
				v_2.o(-955248640, changed, -1, "tiny.exchangerate.ui.settings.FeedbackActivity.onCreate.<anonymous> (FeedbackActivity.kt:58)")
			}
			AppTheme(
				false,
				l_2.d(-2051961629, true, { screenComposer: t_2, screenChanged: Int ->
					buildScreen(this, screenComposer, screenChanged)
				}, composer, 54),
				composer,
				48,
				1
			)
			if (v_2.k()) {
				v_2.n()
			}
		} else {
			composer.C()
		}
	}

	private fun buildScreen(activity: FeedbackActivity, composer: t_2, changed: Int) {
		if (composer.F((changed and 3) != 2, changed and 1)) {
			if (v_2.k()) {
				v_2.o(-2051961629, changed, -1, "tiny.exchangerate.ui.settings.FeedbackActivity.onCreate.<anonymous>.<anonymous> (FeedbackActivity.kt:59)")
			}
			// This runs only inside AppTheme's content, so the theme's colors are the ones read
			// here.
			val colors = composer.m(LocalAppColors) as AppColors
			// The scope is created only when the stored value equals the sentinel, so
			// recompositions reuse one scope for every send.
			var cachedScope = composer.f()
			if (cachedScope === t_2.a.a()) {
				cachedScope = x0_2.i(hd.j_2.w, composer)
				composer.O(cachedScope)
			}
			val scope = cachedScope as CoroutineScope
			var categoryFactory = composer.f()
			if (categoryFactory === t_2.a.a()) {
				categoryFactory = { createCategoryState() }
				composer.O(categoryFactory)
			}
			val categoryState = r1.f_2.l(emptyArray<Any>(), categoryFactory as () -> MutableState<FeedbackCategory>, composer, 48) as MutableState<FeedbackCategory>
			var messageFactory = composer.f()
			if (messageFactory === t_2.a.a()) {
				messageFactory = { createMessageState() }
				composer.O(messageFactory)
			}
			val messageState = r1.f_2.l(emptyArray<Any>(), messageFactory as () -> MutableState<String>, composer, 48) as MutableState<String>
			var emailFactory = composer.f()
			if (emailFactory === t_2.a.a()) {
				emailFactory = { createEmailState() }
				composer.O(emailFactory)
			}
			val emailState = r1.f_2.l(emptyArray<Any>(), emailFactory as () -> MutableState<String>, composer, 48) as MutableState<String>
			var sendingFactory = composer.f()
			if (sendingFactory === t_2.a.a()) {
				sendingFactory = { createSendingState() }
				composer.O(sendingFactory)
			}
			val sendingState = r1.f_2.l(emptyArray<Any>(), sendingFactory as () -> MutableState<Boolean>, composer, 48) as MutableState<Boolean>
			// One field style is shared by the message and email fields so both use the same text,
			// surface, accent and border colors.
			val fieldStyle = g7_2.a.h(
				colors.textPrimary, colors.textPrimary, 0L, 0L, colors.surface, colors.surface, 0L, 0L, colors.accent, 0L, null,
				colors.accent, colors.border,
				0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
				0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
				0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
				composer, 0, 0, 0, 0, 3072, 2147477196, 4095
			)
			val title = a3.f_2.b(R.string.set_feedback, composer, 6)
			val activityChanged = composer.k(activity)
			var onBack = composer.f()
			if (activityChanged || onBack === t_2.a.a()) {
				// Back finishes the activity; the reference is rebuilt if the activity instance
				// changes.
				onBack = activity::finish
				composer.O(onBack)
			}
			SettingsPage(
				title,
				onBack as () -> Unit,
				null,
				null,
				l_2.d(-362345042, true, { _: q3_2, actionComposer: t_2, actionChanged: Int ->
					if (actionComposer.F((actionChanged and 0x11) != 16, actionChanged and 1)) {
						if (v_2.k()) {
							v_2.o(-362345042, actionChanged, -1, "tiny.exchangerate.ui.settings.FeedbackActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (FeedbackActivity.kt:93)")
						}
						val label = a3.f_2.b(R.string.feedback_send, actionComposer, 6)
						val modifier = a2.f_2.a(n_2.a_5, g_2.c(i_2.k(8f)))
						// The button is disabled while a send is running, and its color changes to
						// the hint color to match.
						val enabled = !isSending(sendingState)
						// The click handler is rebuilt when any captured state, the scope or the
						// activity changes, so it never sends through an older set of objects.
						val invalid = actionComposer.W(sendingState) or actionComposer.k(scope) or actionComposer.k(activity) or
							actionComposer.W(categoryState) or actionComposer.W(messageState) or actionComposer.W(emailState)
						var onClick = actionComposer.f()
						if (invalid || onClick === t_2.a.a()) {
							// All inputs are passed in so the handler reads them at send time
							// rather than capturing their values now.
							onClick = { sendFeedback(scope, sendingState, activity, categoryState, messageState, emailState) }
							actionComposer.O(onClick)
						}
						qc_2.j(
							label,
							z2_2.o(h0_2.q(modifier, enabled, null, null, null, onClick as () -> Unit, 14, null), i_2.k(12f), i_2.k(10f)),
							if (isSending(sendingState)) colors.textHint else colors.accent,
							null, y_2.h(17), null, s_2.x.a(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, actionComposer, 1597440, 0, 262056
						)
						if (v_2.k()) {
							v_2.n()
						}
					} else {
						actionComposer.C()
					}
				}, composer, 54),
				l_2.d(1070844695, true, { _: i0_2, pageComposer: t_2, pageChanged: Int ->
					buildSettingsPage(colors, messageState, fieldStyle, emailState, categoryState, pageComposer, pageChanged)
				}, composer, 54),
				composer,
				221184,
				12
			)
			if (v_2.k()) {
				v_2.n()
			}
		} else {
			composer.C()
		}
	}

	/**
	 * FEATURE is the preselected category when the screen opens.
	 */
	private fun createCategoryState(): MutableState<FeedbackCategory> {
		return mutableStateOf(FeedbackCategory.FEATURE)
	}

	private fun buildSettingsPage(colors: AppColors, messageState: MutableState<String>, fieldStyle: xb_2, emailState: MutableState<String>,
			categoryState: MutableState<FeedbackCategory>, composer: t_2, changed: Int) {
		if (composer.F((changed and 0x11) != 16, changed and 1)) {
			if (v_2.k()) {
				v_2.o(1070844695, changed, -1, "tiny.exchangerate.ui.settings.FeedbackActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (FeedbackActivity.kt:96)")
			}
			val categoryTitle = a3.f_2.b(R.string.feedback_category, composer, 6)
			SettingsText(categoryTitle, z2_2.r(n_2.a_5, i_2.k(4f), i_2.k(8f), 0f, 0f, 12, null), composer, 48, 0)
			// Row of category chips
			val rowModifier = z2_2.n(x.j_2.d(a2.f_2.a(d0.v3_2.h(n_2.a_5, 0f, 1, null), g_2.c(i_2.k(12f))), colors.surfaceVariant, null, 2, null), i_2.k(4f))
			val rowPolicy = m3_2.b(k_2.a.q(i_2.k(4f)), v1.c_2.a.l(), composer, 6)
			val rowKeyHash = c1.n_2.b(composer, 0).hashCode()
			val rowLocals = composer.I()
			val rowMaterialized = v1.j_2.e(composer, rowModifier)
			val rowNode = v2.g_2.u
			val rowFactory = rowNode.b()
			if (composer.x() == null) {
				c1.n_2.d()
			}
			composer.u()
			if (composer.o()) {
				composer.J(rowFactory)
			} else {
				composer.L()
			}
			val rowUpdater = s6_2.b(composer)
			s6_2.f(rowUpdater, rowPolicy, rowNode.d())
			s6_2.f(rowUpdater, rowLocals, rowNode.f())
			s6_2.f(rowUpdater, rowKeyHash, rowNode.c())
			s6_2.d(rowUpdater, rowNode.a())
			s6_2.f(rowUpdater, rowMaterialized, rowNode.e())
			val rowScope = s3_2.a
			composer.X(1724376325)
			// The list order fixes the chip order in the row; each chip pairs a category with its
			// label.
			for ((option, textRes) in listOf(
				FeedbackCategory.FEATURE to R.string.feedback_feature,
				FeedbackCategory.BUG to R.string.feedback_bug,
				FeedbackCategory.OTHER to R.string.feedback_other
			)) {
				// Exactly one chip is selected at a time, since it is compared against the single
				// stored category.
				val selected = readCategory(categoryState) == option
				val chipModifier = x.j_2.d(a2.f_2.a(p3_2.a(rowScope, n_2.a_5, 1.0f, false, 2, null), g_2.c(i_2.k(9f))),
					if (selected) colors.surface else colors.surfaceVariant, null, 2, null)
				// The ordinal is part of the check so each chip's handler stays bound to its own
				// category.
				val invalid = composer.W(categoryState) or composer.h(option.ordinal)
				var onSelect = composer.f()
				if (invalid || onSelect === t_2.a.a()) {
					onSelect = { onCategorySelected(option, categoryState) }
					composer.O(onSelect)
				}
				val boxModifier = z2_2.p(h0_2.q(chipModifier, false, null, null, null, onSelect as () -> Unit, 15, null), 0f, i_2.k(10f), 1, null)
				val boxPolicy = r_2.i(v1.c_2.a.e(), false)
				val boxKeyHash = c1.n_2.b(composer, 0).hashCode()
				val boxLocals = composer.I()
				val boxMaterialized = v1.j_2.e(composer, boxModifier)
				val boxNode = v2.g_2.u
				val boxFactory = boxNode.b()
				if (composer.x() == null) {
					c1.n_2.d()
				}
				composer.u()
				if (composer.o()) {
					composer.J(boxFactory)
				} else {
					composer.L()
				}
				val boxUpdater = s6_2.b(composer)
				s6_2.f(boxUpdater, boxPolicy, boxNode.d())
				s6_2.f(boxUpdater, boxLocals, boxNode.f())
				s6_2.f(boxUpdater, boxKeyHash, boxNode.c())
				s6_2.d(boxUpdater, boxNode.a())
				s6_2.f(boxUpdater, boxMaterialized, boxNode.e())
				val optionLabel = a3.f_2.b(textRes, composer, 0)
				// The selected chip uses primary text and a different weight; the others use
				// secondary text.
				val textColor = if (selected) colors.textPrimary else colors.textSecondary
				val textSize = y_2.h(15)
				qc_2.j(
					optionLabel, null, textColor, null, textSize, null,
					if (selected) s_2.x.a() else s_2.x.c(), null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer, 24576, 24576, 245674
				)
				composer.U()
			}
			composer.N()
			composer.U()
			// Message and email start empty and hold whatever the user types, with no trimming.
			val messageText = readMessage(messageState)
			val messageModifier = z2_2.r(d0.v3_2.k(d0.v3_2.h(n_2.a_5, 0f, 1, null), i_2.k(180f), 0f, 2, null), 0f, i_2.k(8f), 0f, 0f, 13, null)
			val messageShape = g_2.c(i_2.k(12f))
			val messageChanged = composer.W(messageState)
			var onMessageChange = composer.f()
			if (messageChanged || onMessageChange === t_2.a.a()) {
				onMessageChange = { value: String -> onMessageChanged(messageState, value) }
				composer.O(onMessageChange)
			}
			n7_2.f(
				messageText, onMessageChange as (String) -> Unit, messageModifier, false, false, null, null,
				l_2.d(370758928, true, { hintComposer: t_2, hintChanged: Int ->
					if (hintComposer.F((hintChanged and 3) != 2, hintChanged and 1)) {
						if (v_2.k()) {
							v_2.o(370758928, hintChanged, -1, "tiny.exchangerate.ui.settings.FeedbackActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous> (FeedbackActivity.kt:111)")
						}
						qc_2.j(
							a3.f_2.b(R.string.feedback_message_hint, hintComposer, 6), null, colors.textHint, null, 0L, null,
							null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, hintComposer, 0, 0, 262138
						)
						if (v_2.k()) {
							v_2.n()
						}
					} else {
						hintComposer.C()
					}
				}, composer, 54),
				null, null, null, null, null, false, null, null, null, false, 0, 0, null, messageShape, fieldStyle, composer,
				12583296, 0, 0, 2097016
			)
			val emailText = readEmail(emailState)
			val emailModifier = d0.v3_2.h(n_2.a_5, 0f, 1, null)
			val emailKeyboard = d3_2(0, null, z_2.b.c(), 0, null, null, null, 123, null)
			val emailShape = g_2.c(i_2.k(12f))
			val emailChanged = composer.W(emailState)
			var onEmailChange = composer.f()
			if (emailChanged || onEmailChange === t_2.a.a()) {
				onEmailChange = { value: String -> onEmailChanged(emailState, value) }
				composer.O(onEmailChange)
			}
			n7_2.f(
				emailText, onEmailChange as (String) -> Unit, emailModifier, false, false, null, null,
				l_2.d(902426055, true, { hintComposer: t_2, hintChanged: Int ->
					if (hintComposer.F((hintChanged and 3) != 2, hintChanged and 1)) {
						if (v_2.k()) {
							v_2.o(902426055, hintChanged, -1, "tiny.exchangerate.ui.settings.FeedbackActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous> (FeedbackActivity.kt:114)")
						}
						qc_2.j(
							a3.f_2.b(R.string.feedback_email_hint, hintComposer, 6), null, colors.textHint, null, 0L, null, null,
							null, 0L, null, null, 0L, 0, false, 0, 0, null, null, hintComposer, 0, 0, 262138
						)
						if (v_2.k()) {
							v_2.n()
						}
					} else {
						hintComposer.C()
					}
				}, composer, 54),
				null, null, null, null, null, false, null, emailKeyboard, null, true, 0, 0, null, emailShape, fieldStyle, composer,
				12583296, 12779520, 0, 1933176
			)
			SettingsText(a3.f_2.b(R.string.feedback_note, composer, 6), z2_2.p(n_2.a_5, i_2.k(4f), 0f, 2, null), composer, 48, 0)
			SettingsText(a3.f_2.b(R.string.feedback_reply_note, composer, 6), z2_2.p(n_2.a_5, i_2.k(4f), 0f, 2, null), composer, 48, 0)
			if (v_2.k()) {
				v_2.n()
			}
		} else {
			composer.C()
		}
	}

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
		// A send already in flight makes a second tap a no-op; together with the disabled button
		// this keeps one request per press.
		if (isSending(sendingState)) {
			return
		}
		// Sending is set before launching, so a tap landing before the coroutine starts still hits
		// the guard above.
		setSending(sendingState, true)
		scope.launch {
			// Category, message and email are read inside the coroutine, so they are the values at
			// the time it runs, not at the tap. They are sent as typed; empty, too long and bad
			// email cases come back as results rather than being checked here.
			val result = activity.getFeedbackService().send(
				readCategory(categoryState),
				readMessage(messageState),
				readEmail(emailState),
				activity.buildDeviceInfo()
			)
			// Sending is cleared for every result, so after any result other than Sent the form
			// stays open with its text and can be sent again.
			setSending(sendingState, false)
			val messageRes = when (result) {
				FeedbackResult.Sent -> R.string.feedback_sent
				FeedbackResult.Empty -> R.string.feedback_empty
				FeedbackResult.TooLong -> R.string.feedback_too_long
				FeedbackResult.InvalidEmail -> R.string.feedback_invalid_email
				is FeedbackResult.Failed -> R.string.feedback_failed
			}
			Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show()
			// The screen closes only on Sent; every other result leaves the user on the form with
			// a toast.
			if (result == FeedbackResult.Sent) {
				// With the "from_inbox" extra set to true, no inbox screen is started and
				// finishing alone leaves this screen. When the extra is absent it defaults to
				// false and the inbox is opened first.
				if (!activity.intent.getBooleanExtra("from_inbox", false)) {
					activity.startActivity(Intent(activity, FeedbackInboxActivity::class.java))
				}
				// Finish comes after startActivity, so the inbox replaces this screen instead of
				// stacking on top of it.
				activity.finish()
			}
		}
	}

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

	/**
	 * Builds the device details sent with each message, e.g. "Android 14 (SDK 34)" for the OS, and
	 * manufacturer and model joined by one space.
	 */
	private fun buildDeviceInfo(): DeviceInfo {
		val osVersion = "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
		val device = Build.MANUFACTURER + " " + Build.MODEL
		val locale = k4.e_2.a(resources.configuration).c(0)
		// When the lookup gives null, the JVM default locale is used, so a language tag such as
		// "en-US" is always sent.
		val languageTag = (locale ?: Locale.getDefault()).toLanguageTag()
		return DeviceInfo("android", "5.0.7", osVersion, device, languageTag)
	}

	/**
	 * The service is looked up from the application on each send rather than held by the activity.
	 */
	private fun getFeedbackService(): FeedbackService {
		return RateApplication.instance().di.feedbackService()
	}

	companion object
}
