package de.pellato.recorder

import android.content.res.Resources
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

import de.pellato.recorder.storage.StorageException
import de.pellato.recorder.storage.StorageFailure

/**
 * UI-Text, der lokalisierbar bleibt: die Übersetzung zum String passiert
 * erst an der UI-Grenze gegen [android.content.res.Resources].
 */
sealed interface Message {
    /** Schlichter Text; [args] sind `%1$s`-Formatargumente. */
    data class Text(@StringRes val text: Int, val args: List<Any> = emptyList()) : Message

    /** Plural; [count] steuert die Pluralregel, [args] zusätzliche Formatargumente. */
    data class Quantity(
        @PluralsRes val plural: Int,
        val count: Int,
        val args: List<Any> = emptyList(),
    ) : Message

    /**
     * Both factories only ever produce Text, never Quantity.
     */
    companion object {
        /** Fehlermeldung für eine [StorageFailure]. */
        fun of(failure: StorageFailure): Text = Text(failure.message)

        /**
         * Fehlermeldung für einen gefangenen Throwable: [StorageException] wird
         * semantisch übersetzt, ALLES andere zeigt [fallback].
         */
        fun of(error: Throwable, @StringRes fallback: Int): Message {
            // A plain cast, not a cause-chain search: a StorageException wrapped in another
            // throwable still shows fallback.
            val cause = error as? StorageException
            return cause?.let { of(it.failure) } ?: Text(fallback)
        }
    }
}

/**
 * Löst eine [Message] gegen die Ressourcen auf — `getString`/`getQuantityString`
 * nutzen die Locale dieser Resources.
 */
fun Message.resolve(resources: Resources): String = when (this) {
    is Message.Text -> resources.getString(text, *args.toTypedArray())
    is Message.Quantity -> resources.getQuantityString(
        plural,
        count,
        *(listOf(count) + args).toTypedArray(),
    )
}
