/*
 * Builds an AppStandbyState from two system-service queries: the usage stats service gives the
 * app's standby bucket, which is mapped onto AppStandbyState.StandbyBucket, and the activity
 * service gives the background-restriction flag. Each query is a ServiceCallback handed to
 * SystemServiceHelper.execute with a service name, an action label and a key.
 */
package com.yandex.metrica.impl.standby

import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import com.yandex.metrica.DoNotInline

@DoNotInline
@TargetApi(Build.VERSION_CODES.P)
object AppStandbyBucketProvider {
    /**
     * The bucket query runs before the restriction check because the named arguments are evaluated
     * in the order written.
     */
    @JvmStatic
    fun getStandbyState(context: Context, standbyConfig: StandbyConfig): AppStandbyState = AppStandbyState(
        standbyBucket = SystemServiceHelper.execute(
            callback = object : ServiceCallback {
                override fun call(service: Any): Any? {
                    // The cast relies on execute passing the object fetched for
                    // USAGE_STATS_SERVICE.
                    val usageStatsManager = service as UsageStatsManager
                    val bucket = usageStatsManager.appStandbyBucket

                    // The runtime check backs up the TargetApi annotation, which only silences
                    // lint and does not stop calls on older devices.
                    if (SystemServiceHelper.hasApiLevel(Build.VERSION_CODES.P)) {
                        // The restricted bucket only exists from API 30 on
                        if (SystemServiceHelper.hasApiLevel(Build.VERSION_CODES.R) &&
                            bucket == UsageStatsManager.STANDBY_BUCKET_RESTRICTED
                        ) {
                            return AppStandbyState.StandbyBucket.RESTRICTED
                        }
                        // Each platform constant maps one-to-one onto an enum value.
                        if (bucket == UsageStatsManager.STANDBY_BUCKET_ACTIVE) {
                            return AppStandbyState.StandbyBucket.ACTIVE
                        }
                        if (bucket == UsageStatsManager.STANDBY_BUCKET_WORKING_SET) {
                            return AppStandbyState.StandbyBucket.WORKING_SET
                        }
                        if (bucket == UsageStatsManager.STANDBY_BUCKET_FREQUENT) {
                            return AppStandbyState.StandbyBucket.FREQUENT
                        }
                        if (bucket == UsageStatsManager.STANDBY_BUCKET_RARE) {
                            return AppStandbyState.StandbyBucket.RARE
                        }
                    }
                    // Reached below API 28 or for any bucket value not matched above, so
                    // standbyBucket can be null.
                    return null
                }
            },
            context = context,
            serviceName = Context.USAGE_STATS_SERVICE,
            action = "getting app standby bucket",
            serviceKey = "usageStatsManager"
        ),
        isBackgroundRestrictionsEnabled = SystemServiceHelper.execute(
            callback = BackgroundRestrictionCheck,
            context = context,
            serviceName = Context.ACTIVITY_SERVICE,
            action = "getting is background restricted",
            serviceKey = "activityManager"
        )
    )

    private object BackgroundRestrictionCheck : ServiceCallback {
        // The Boolean result is returned boxed as Any?.
        override fun call(service: Any): Any? = (service as ActivityManager).isBackgroundRestricted
    }
}
