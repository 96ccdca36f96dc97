/*
 * Stand-in for an ad network (ads are not rebuilt here): it takes every request and never fills
 * one, so no ad shows and no interstitial is ever loaded.
 */
package ads

import android.app.Activity

object AdNetwork {
    val interstitialLoaded = false

    fun loadBanner(activity: Activity, personalized: Boolean) {}

    fun removeBanner(activity: Activity) {}

    fun showInterstitial(activity: Activity) {}
}
