/*
 * Builds a device summary for feedback text, measures the screen height in dp and reports whether
 * a network connection is active or being set up. The app's version name comes from the package
 * manager.
 */
package app.calculator

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

fun getDeviceInfo(context: Context): String {
    // trimIndent strips the shared indent, so each line starts at its label.
    return """
        SDK: ${Build.VERSION.SDK_INT}
        Device: ${Build.MODEL}
        Version: ${getAppVersionName(context)}
        ---------------------------------------



    """.trimIndent()
}


fun getScreenHeightDp(activity: Activity): Float {
    val displayMetrics = activity.resources.displayMetrics
    // Divides pixels by density: 1920px at density 3.0 gives 640dp.
    return displayMetrics.heightPixels / displayMetrics.density
}

private fun getAppVersionName(context: Context): String {
    val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    return pInfo.versionName
}

fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting
}

/** The calls the calculator and its presenter make. */
object NetworkUtils {
    fun isOnline(context: Context) = isNetworkAvailable(context)

    fun getFeedbackInfo(context: Context) = getDeviceInfo(context)

    fun getScreenHeight(activity: Activity) = getScreenHeightDp(activity)
}
