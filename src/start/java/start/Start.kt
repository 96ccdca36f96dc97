package start

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import feedbackserver.FeedbackServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.LedgerRows
import testing.Screen

/**
 * Starts the app as Android would, with Robolectric as the host: the Application named in the
 * manifest, then one activity (the manifest's launcher, or -Dactivity=<class>, with -Daction=<action>
 * and extras -Dextra.<name>=<value>, where a value "int:5" or "bool:true" is an int or a boolean),
 * brought to resumed. Writes target/screens/<activity>.png and prints the texts on screen.
 * Not a test: run it with `mvn test -Dtest=Start` (README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The feedback screens talk to the stand-in server (stubs/), started here unless
        // -Dfeedback.server points elsewhere.
        if (System.getProperty("feedback.server") == null) {
            System.setProperty("feedback.server", FeedbackServer().start().address)
        }
        // -Dledger.sql=<file>: statements run on the ledger database first, so its screens and
        // widget have rows to show.
        System.getProperty("ledger.sql")?.let { file ->
            val statements = File(file).readLines().filter { !it.startsWith("--") }.joinToString("\n").split(";\n")
            LedgerRows.insert(app, *statements.filter { it.isNotBlank() }.map { it to emptyArray<Any?>() }.toTypedArray())
        }
        // -Dpref.<key>=<value>: a value in the app's "default" preferences, such as the current travel.
        val editor = app.getSharedPreferences("default", 0).edit()
        properties("pref.").forEach { (key, value) ->
            when (value) {
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putString(key, value as String)
            }
        }
        editor.commit()
        System.getProperty("widget")?.let { return showWidget(app, it) }
        val intent = System.getProperty("activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("action")?.let { intent.action = it }
        intent.putExtras(bundleOf(*properties("extra.").toList().toTypedArray()))
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        show(activity.window.decorView, type.simpleName)
    }

    /**
     * The system properties named prefix<name>, by name; a value "int:5" or "bool:true" is an int
     * or a boolean, anything else a string.
     */
    private fun properties(prefix: String): Map<String, Any> =
        System.getProperties().stringPropertyNames().filter { it.startsWith(prefix) }.associate { key ->
            val value = System.getProperty(key)
            key.removePrefix(prefix) to when {
                value.startsWith("int:") -> value.removePrefix("int:").toInt()
                value.startsWith("bool:") -> value.removePrefix("bool:").toBoolean()
                else -> value
            }
        }

    /** Writes target/screens/<name>.png and prints the texts on it. */
    private fun show(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
        Screen.texts(view).forEach { println("text: $it") }
    }

    /**
     * -Dwidget=<provider class>: places one widget of that provider, sends it the update Android
     * sends, and shows what it draws.
     */
    private fun showWidget(app: android.app.Application, provider: String) {
        // Robolectric hands an explicit broadcast to every receiver whose filter matches its action,
        // so the other widget providers are taken off for this run.
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }
            .filter { it is android.appwidget.AppWidgetProvider && it.javaClass.name != provider }
            .forEach { app.unregisterReceiver(it) }
        val manager = AppWidgetManager.getInstance(app)
        val id = 1
        shadowOf(manager).bindAppWidgetId(id, ComponentName(app, provider))
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClassName(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        )
        repeat(20) {
            Screen.settle()
            Thread.sleep(50)
        }
        val view = shadowOf(manager).getViewFor(id)
        view.measure(
            View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        show(view, provider.substringAfterLast('.'))
    }
}
