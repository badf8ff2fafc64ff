package de.pellato.recorder

import android.content.res.Resources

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
