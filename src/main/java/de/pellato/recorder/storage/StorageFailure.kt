/*
 * Lists every failure the library-folder code can report, each paired with the string resource the
 * UI shows for it. StorageException carries one of these through thrown work, and its own message
 * is only the constant's name, so the user-facing text has to come from
 * stringResource(failure.message).
 */
package de.pellato.recorder.storage

import androidx.annotation.StringRes
import de.pellato.recorder.R

/** What went wrong in the library folder, each with the text shown for it. */
enum class StorageFailure(@StringRes val message: Int) {
    /**
     * Each entry's resource ID is resolved by the caller, for example through stringResource in
     * the library screen when a listing carries an error.
     */
    CANNOT_CREATE_FILE(R.string.error_cannot_create_file),
    CANNOT_OPEN_NEW_FILE(R.string.error_cannot_open_new_file),
    CANNOT_READ_FILE(R.string.error_cannot_read_file),
    CANNOT_WRITE_FILE(R.string.error_cannot_write_file),
    CANNOT_WRITE_INTO_FOLDER(R.string.error_cannot_write_into_folder),
    COPY_NOT_CREATED(R.string.error_copy_not_created),
    COPY_NOT_WRITTEN(R.string.error_copy_not_written),
    COPY_UNREADABLE(R.string.error_copy_unreadable),
    DECODED_TO_SILENCE(R.string.error_decoded_to_silence),
    FILE_HAS_NO_AUDIO(R.string.error_file_has_no_audio),
    FILE_TRUNCATED(R.string.error_file_truncated),
    FOLDER_UNREACHABLE(R.string.error_folder_unreachable),
    FOLDER_UNREADABLE(R.string.error_folder_unreadable),
    FOLDERS_CANNOT_MOVE(R.string.error_folders_cannot_move),
    NO_DECODER(R.string.error_no_decoder),
    NO_FOLDER_CHOSEN(R.string.error_no_folder_chosen),
    NORMALISE_WAV_ONLY(R.string.error_normalise_wav_only),
    NOTHING_SELECTED(R.string.error_nothing_selected),
    ORIGINAL_NOT_REMOVED(R.string.error_original_not_removed),
    SELECTION_TOO_SHORT(R.string.error_selection_too_short),
    TRIM_WAV_ONLY(R.string.error_trim_wav_only),
}

/** A [StorageFailure] thrown through the store's work. */
class StorageException(val failure: StorageFailure) : Exception(failure.name)
