package of

/** What is sent with each message about the device it comes from. */
data class DeviceInfo(
    val platform: String,
    val appVersion: String,
    val osVersion: String,
    val device: String,
    val locale: String,
)

enum class FeedbackCategory { FEATURE, BUG, OTHER }

sealed class FeedbackResult {
    object Sent : FeedbackResult()
    object Empty : FeedbackResult()
    object TooLong : FeedbackResult()
    object InvalidEmail : FeedbackResult()
    object Failed : FeedbackResult()
}

/** The one feedback client sends new messages too. */
typealias FeedbackService = feedback.FeedbackRepository
