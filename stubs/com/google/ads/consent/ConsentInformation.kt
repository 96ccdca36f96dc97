/*
 * Stand-in for Google's consent SDK (not served here), with the members the calculator calls. It
 * cannot know where the user is, so isRequestLocationInEeaOrUnknown says yes and the consent flow
 * runs; the update reports an unknown status on the main thread.
 */
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus?)

    fun onFailedToUpdateConsentInfo(reason: String?)
}

class ConsentInformation private constructor() {
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        Handler(Looper.getMainLooper()).post { listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN) }
    }

    fun isRequestLocationInEeaOrUnknown(): Boolean = true

    companion object {
        private val instance = ConsentInformation()

        @JvmStatic
        fun getInstance(context: Context): ConsentInformation = instance
    }
}
