package de.pellato.recorder

import android.net.Uri

internal suspend fun RecorderViewModel.deleteDocument(uri: Uri) {
    if (uri == _playback.value.uri) stopPlayback()
    val deleted = store.delete(uri)
    // A failed delete leaves the star, note and recent entries untouched.
    if (!deleted) {
        _message.value = Message.Text(R.string.msg_not_deleted)
    } else {
        // Drop the take's identity so it can't linger as a ghost star / note / recent.
        starKey(uri)?.let { key ->
            _starred.value = stars.remove(key)
            _notes.value = noteStore.remove(key)
            _recents.value = recentStore.remove(key)
        }
    }
    refresh()
}
