package testing

import android.app.Activity
import android.graphics.Picture
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/** Reads and drives what a window shows, Compose or views, as a user would. */
object Screen {
    /**
     * Robolectric empties the main thread's Choreographer between tests, dropping the frame callback
     * Compose's UI dispatchers wait on; they would wait for good. Call before a test drives Compose.
     */
    fun reviveFrames() {
        val type = AndroidUiDispatcher::class.java
        fun <T> field(owner: Any?, name: String): T =
            type.getDeclaredField(name).apply { isAccessible = true }.get(owner).let {
                @Suppress("UNCHECKED_CAST")
                it as T
            }
        val main = field<Lazy<CoroutineContext>>(null, "Main\$delegate")
        val contexts = listOfNotNull(main.takeIf { it.isInitialized() }?.value, field<ThreadLocal<CoroutineContext>>(null, "currentThread").get())
        for (dispatcher in contexts.map { it[ContinuationInterceptor] as AndroidUiDispatcher }.distinct()) {
            if (field(dispatcher, "scheduledFrameDispatch")) {
                dispatcher.choreographer.postFrameCallback(field<Choreographer.FrameCallback>(dispatcher, "dispatchCallback"))
            }
        }
    }

    /** Lets frames, recompositions and posted work run. */
    fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /** Settles until the condition holds, for work that runs on other threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            settle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    fun texts(activity: Activity): List<String> = texts(drawn(activity))

    /**
     * Compose lays out again while drawing, and Robolectric draws no window on its own, so the
     * window is drawn before it is read.
     */
    private fun drawn(activity: Activity): View = activity.window.decorView.also { view ->
        val picture = Picture()
        view.draw(picture.beginRecording(maxOf(view.width, 1), maxOf(view.height, 1)))
        picture.endRecording()
    }

    fun texts(root: View): List<String> = buildList {
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is ViewRootForTest) nodes(view).forEach { node: SemanticsNode -> text(node)?.let { add(it) } }
            if (view is TextView && view.text.isNotBlank()) add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
    }

    /** Taps the node showing exactly this text (the first, or the index-th), or what it is part of. */
    fun click(activity: Activity, text: String, index: Int = 0) {
        val node = windows(activity).flatMap(::roots).flatMap(::nodes).filter { text(it) == text }[index]
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types into the text field showing this text (its value or its placeholder). */
    fun type(activity: Activity, field: String, value: String) {
        generateSequence(node(activity, field)) { it.parent }.first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }

    /** Whether the switch in the row showing this text is on. */
    fun isOn(activity: Activity, text: String): Boolean {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        return all(node(activity, text).parent!!).firstNotNullOf { it.config.getOrNull(SemanticsProperties.ToggleableState) } == ToggleableState.On
    }

    private fun node(activity: Activity, text: String): SemanticsNode =
        roots(drawn(activity)).flatMap(::nodes).first { text(it) == text }

    private fun text(node: SemanticsNode): String? =
        (node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }
            ?: node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text })?.takeIf { it.isNotBlank() }

    private fun nodes(root: ViewRootForTest): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        return all(root.semanticsOwner.unmergedRootSemanticsNode)
    }

    /** The activity's window first, then the other windows shown, such as its dialogs, each drawn. */
    private fun windows(activity: Activity): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val all = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null))
        @Suppress("UNCHECKED_CAST")
        val others = (all as List<View>).filter { it !== activity.window.decorView }.onEach { view ->
            val picture = Picture()
            view.draw(picture.beginRecording(maxOf(view.width, 1), maxOf(view.height, 1)))
            picture.endRecording()
        }
        return listOf(drawn(activity)) + others
    }

    private fun roots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
