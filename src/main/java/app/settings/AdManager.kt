package app.settings

import ads.AdNetwork
import android.app.Activity
import ui.PreferenceStore

/**
 * When ads may show, and the premium state. The "ad" store holds the open counter and buy_donate
 * (premium, which the home widget reads too); the default store given to initialize holds
 * GDPR_consent_value, which chooses personalised ads. Ads go through the AdNetwork stand-in.
 */
class AdManager(private val adStorage: PreferenceStore) {
    private var defaultStorage: PreferenceStore? = null

    private val isPremium: Boolean
        get() = adStorage.getBoolean("buy_donate", false)

    fun incrementOpenAppTimes() = adStorage.putInt("open_app_times", adStorage.getInt("open_app_times") + 1)

    fun initialize(activity: Activity, defaultStorage: PreferenceStore) {
        this.defaultStorage = defaultStorage
    }

    fun shouldShowHomeAd() = !isPremium

    /** Every fifth opening of the app, for users who have not paid. */
    fun shouldShowInterstitial() = !isPremium && adStorage.getInt("open_app_times") % 5 == 0

    fun isInterstitialLoaded() = AdNetwork.interstitialLoaded

    fun showBanner(activity: Activity) =
        AdNetwork.loadBanner(activity, defaultStorage?.getBoolean("GDPR_consent_value", false) ?: false)

    fun hideBanner(activity: Activity) = AdNetwork.removeBanner(activity)

    fun showInterstitial(activity: Activity) = AdNetwork.showInterstitial(activity)

    fun updatePremiumStatus(activity: Activity, premium: Boolean) {
        adStorage.putBoolean("buy_donate", premium)
        if (premium) hideBanner(activity)
    }
}
