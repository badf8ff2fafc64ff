package de.pellato.recorder

import android.net.Uri

import de.pellato.recorder.storage.Folder

/** Moves every take listed in the [MovePicker] into [destination]. */
internal suspend fun RecorderViewModel.confirmMove(picker: MovePicker, destination: Folder) {
    var moved = 0
    var error: Message? = null
    // A failed move does not stop the loop; later takes are still tried and only the last error is
    // kept.
    for (uri in picker.uris) {
        // Capture the star key before the move changes the URI.
        val oldKey = starKey(uri)
        val result = store.move(uri, destination.uri)
        if (result.isSuccess) {
            val newUri = result.getOrNull() as Uri
            moved++
            val newKey = starKey(newUri)
            // Keys are renamed only when both exist and differ, so star, note and recent entries
            // follow the take.
            if (oldKey != null && newKey != null && oldKey != newKey) {
                _starred.value = stars.rename(oldKey, newKey)
                _notes.value = noteStore.rename(oldKey, newKey)
                _recents.value = recentStore.rename(oldKey, newKey)
            }
            // Follow whatever moved: stop its playback, and reload the open
            // take from its new URI.
            if (_playback.value.uri == uri) stopPlayback()
            if (_openTake.value?.take?.uri == uri) {
                store.take(newUri)?.let { fresh ->
                    _openTake.value = OpenTake(fresh, _openTake.value?.peaks, false)
                }
            }
        }
        result.exceptionOrNull()?.let { error = Message.of(it, R.string.msg_not_moved) }
    }
    // All failed shows the error, some failed counts only the moved takes, otherwise the
    // destination is named.
    _message.value = when {
        error != null && moved == 0 -> error
        error != null -> Message.Quantity(R.plurals.msg_moved_partly, moved)
        moved == 1 -> Message.Text(R.string.msg_moved_one, listOf(destination.name))
        else -> Message.Quantity(R.plurals.msg_moved_many, moved, listOf(destination.name))
    }
    refresh()
    // Reload the starred list if it has been loaded.
    if (_starredTakes.value != null) loadStarred()
}
