package de.pellato.recorder

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

/**
 * The app's launcher shortcuts and the intent action each one launches with.
 */
 enum class Shortcut(val id: String, val label: Int, val icon: Int) {
    /**
     * Each action is derived from the id, so "last_take" launches with
     * "de.pellato.recorder.action.LAST_TAKE"; renaming an id changes both the shortcut and its
     * action.
     */
    LAST_TAKE("last_take", R.string.shortcut_last_take, R.drawable.ic_shortcut_last_take),
    STARRED("starred", R.string.library_tab_starred, R.drawable.ic_shortcut_starred),
    TUNER("tuner", R.string.screen_tuner, R.drawable.ic_shortcut_tuner);

    /** The intent action a launch of this shortcut delivers to [MainActivity]. */
    val action = "de.pellato.recorder.action.${id.uppercase()}"

    companion object {
        /**
         * The shortcut [intent] launches, if any. A launch also reports the
         * shortcut as used.
         */
        fun of(context: android.content.Context, intent: android.content.Intent?): Shortcut? =
            entries.firstOrNull { it.action == intent?.action }?.also {
                // Reached only when an entry's action matches; a null intent or any other action
                // reports nothing.
                ShortcutManagerCompat.reportShortcutUsed(context, it.id)
            }

        /**
         * Publishes the launcher's dynamic shortcuts. The call is best-effort:
         * a failure leaves the shortcuts unpublished.
         */
        fun publish(context: android.content.Context) {
            // Rank follows declaration order, so reordering the entries reorders the launcher's
            // shortcuts.
            val shortcuts = entries.mapIndexed { rank, shortcut ->
                val name = context.getString(shortcut.label)
                // This id must stay equal to the one reported in [of].
                ShortcutInfoCompat.Builder(context, shortcut.id)
                    .setShortLabel(name)
                    .setLongLabel(name)
                    .setIcon(IconCompat.createWithResource(context, shortcut.icon))
                    .setRank(rank)
                    .setIntent(
                        android.content.Intent(shortcut.action, null, context, MainActivity::class.java)
                            .addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    )
                    .build()
            }
            runCatching { ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts) }
        }
    }
}
