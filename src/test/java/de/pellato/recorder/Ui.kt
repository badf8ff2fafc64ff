package de.pellato.recorder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import de.pellato.recorder.stubs.FolderDocumentsProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** MainActivity as the user meets it, read and pressed through its Compose semantics in every window. */
class Ui(intent: Intent? = null) {
    init {
        // The view models' factory keeps the first test's application in a static; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Frames wait for the clock instead of moving it, so that running animations let the looper go idle.
        ShadowChoreographer.setPaused(true)
    }

    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity get() = controller.get()
    val vm: RecorderViewModel get() = ViewModelProvider(activity)[RecorderViewModel::class.java]

    init { show() }

    /** Lets the app run, then draws each window as a screen would; Compose lays out lazy lists while it draws. */
    fun show(rounds: Int = 20) = repeat(rounds) {
        Host.settle(1)
        windows().filter { it.width > 0 && it.height > 0 }.forEach { it.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(it.width, it.height, android.graphics.Bitmap.Config.ARGB_8888))) }
    }

    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    private fun nodes(): List<SemanticsNode> = buildList {
        fun walk(node: SemanticsNode) { add(node); node.children.forEach(::walk) }
        fun find(v: View) {
            if (v is RootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        windows().forEach(::find)
    }

    private fun SemanticsNode.words() = listOfNotNull(
        config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
        config.getOrNull(SemanticsProperties.EditableText)?.text,
        config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    )

    /** Every text and description shown, one per line. */
    fun text(): String = nodes().flatMap { it.words() }.filter { it.isNotBlank() }.joinToString("\n")

    fun shows(word: String) = nodes().any { node -> node.words().any { it == word } }

    /** Waits until [word] shows; the screen's text tells what showed instead. */
    fun waitFor(word: String) {
        val end = System.currentTimeMillis() + 10_000
        while (!shows(word)) {
            check(System.currentTimeMillis() < end) { "\"$word\" is not shown in:\n" + text() }
            show(1)
        }
    }

    /** Presses the control that shows [word]: the [nth] from the end when several do, as dialogs stand above; [press] may be a long one. */
    fun click(word: String, nth: Int = 1, press: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>> = SemanticsActions.OnClick) {
        waitFor(word)
        fun SemanticsNode.pressable(): SemanticsNode? = if (config.getOrNull(press) != null) this else parent?.pressable()
        val node = nodes().filter { node -> node.words().any { it == word } }.mapNotNull { it.pressable() }.reversed().getOrNull(nth - 1)
        checkNotNull(node) { "nothing to press at $word" }.config[press].action!!.invoke()
        show()
    }

    /** Sets the [nth] slider or slider thumb shown, counted from the top, to [value]. */
    fun slide(nth: Int, value: Float) {
        nodes().filter { it.config.getOrNull(SemanticsActions.SetProgress) != null }[nth].config[SemanticsActions.SetProgress].action!!.invoke(value)
        show()
    }

    /** Presses the drawer row that shows [word], or the about row, which shows no label, when [word] is null. */
    fun clickDrawerRow(word: String?) {
        click(activity.getString(R.string.cd_open_drawer))
        if (word != null) return click(word)
        fun SemanticsNode.blank(): Boolean = words().all { it.isBlank() } && children.all { it.blank() }
        nodes().last { it.config.getOrNull(SemanticsProperties.Selected) != null && it.config.getOrNull(SemanticsActions.OnClick) != null && it.blank() }
            .config[SemanticsActions.OnClick].action!!.invoke()
        show()
    }

    /** Waits for [word], then types [text] into the topmost field: the open dialog's. */
    fun type(word: String, text: String) {
        waitFor(word)
        val node = nodes().last { node -> node.config.getOrNull(SemanticsActions.SetText) != null }
        node.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(text))
        show()
    }

    /** Answers the system folder picker with the stand-in provider's folder. */
    fun answerFolderPicker() {
        val shadow = shadowOf(activity)
        val picker = shadow.nextStartedActivityForResult
        check(picker.intent.action == Intent.ACTION_OPEN_DOCUMENT_TREE)
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(FolderDocumentsProvider.treeUri))
        show()
    }
}
