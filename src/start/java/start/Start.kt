package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import feedbackserver.FeedbackServer
import testing.Screen
import tiny.exchangerate.RateApplication
import tiny.exchangerate.ledger.LedgerDatabase
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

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
            // Opening it once through the app creates its tables.
            kotlin.concurrent.thread { RateApplication.get().database.transaction { _ -> } }.join()
            val db = app.openOrCreateDatabase(LedgerDatabase.FILE_NAME, 0, null)
            File(file).readLines().filter { !it.startsWith("--") }.joinToString("\n").split(";\n")
                .filter { it.isNotBlank() }.forEach(db::execSQL)
            db.close()
        }
        // -Dpref.<key>=<value>: a value in the app's "default" preferences, such as the current travel.
        System.getProperties().stringPropertyNames().filter { it.startsWith("pref.") }.forEach { key ->
            val value = System.getProperty(key)
            val editor = app.getSharedPreferences("default", 0).edit()
            when {
                value.startsWith("int:") -> editor.putInt(key.removePrefix("pref."), value.removePrefix("int:").toInt())
                value.startsWith("bool:") -> editor.putBoolean(key.removePrefix("pref."), value.removePrefix("bool:").toBoolean())
                else -> editor.putString(key.removePrefix("pref."), value)
            }
            editor.commit()
        }
        System.getProperty("widget")?.let { return showWidget(app, it) }
        val intent = System.getProperty("activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("action")?.let { intent.action = it }
        System.getProperties().stringPropertyNames().filter { it.startsWith("extra.") }.forEach { key ->
            val name = key.removePrefix("extra.")
            val value = System.getProperty(key)
            when {
                value.startsWith("int:") -> intent.putExtra(name, value.removePrefix("int:").toInt())
                value.startsWith("bool:") -> intent.putExtra(name, value.removePrefix("bool:").toBoolean())
                else -> intent.putExtra(name, value)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${type.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
        Screen.texts(root).forEach { println("text: $it") }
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
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/${provider.substringAfterLast('.')}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
        Screen.texts(view).forEach { println("text: $it") }
    }
}
