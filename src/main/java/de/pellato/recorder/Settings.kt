package de.pellato.recorder

import android.content.Context
import androidx.core.content.edit

/** What the user set; [Settings.Store] keeps it across restarts. */
data class Settings(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val keepScreenOn: Boolean = false,
    val promptForFilename: Boolean = false,
    val saveAsFlac: Boolean = false,
    val starredFirst: Boolean = false,
    val listenBeforeRecording: Boolean = false,
    val tunerDisplay: TunerDisplay = TunerDisplay.NEEDLE,
    val bpm: Int = 120,
    val countInBars: Int = 1,
    val beatsPerBar: Int = 4,
    val visualMetronome: Boolean = true,
    val audioMetronome: Boolean = false,
    val inputGainDb: Int = 0,
    /** The library folder's tree URI, or null before one is chosen. */
    val folder: String? = null,
) {
    /** The settings in shared preferences. */
    class Store(context: Context) {
        private val prefs = context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)

        fun load(): Settings = Settings().let { d ->
            Settings(
                themeMode = ThemeMode.valueOf(prefs.getString("themeMode", d.themeMode.name)!!),
                keepScreenOn = prefs.getBoolean("keepScreenOn", d.keepScreenOn),
                promptForFilename = prefs.getBoolean("promptForFilename", d.promptForFilename),
                saveAsFlac = prefs.getBoolean("saveAsFlac", d.saveAsFlac),
                starredFirst = prefs.getBoolean("starredFirst", d.starredFirst),
                listenBeforeRecording = prefs.getBoolean("listenBeforeRecording", d.listenBeforeRecording),
                tunerDisplay = TunerDisplay.valueOf(prefs.getString("tunerDisplay", d.tunerDisplay.name)!!),
                bpm = prefs.getInt("bpm", d.bpm),
                countInBars = prefs.getInt("countInBars", d.countInBars),
                beatsPerBar = prefs.getInt("beatsPerBar", d.beatsPerBar),
                visualMetronome = prefs.getBoolean("visualMetronome", d.visualMetronome),
                audioMetronome = prefs.getBoolean("audioMetronome", d.audioMetronome),
                inputGainDb = prefs.getInt("inputGainDb", d.inputGainDb),
                folder = prefs.getString("folder", null),
            )
        }

        fun save(s: Settings) = prefs.edit {
            putString("themeMode", s.themeMode.name)
            putBoolean("keepScreenOn", s.keepScreenOn)
            putBoolean("promptForFilename", s.promptForFilename)
            putBoolean("saveAsFlac", s.saveAsFlac)
            putBoolean("starredFirst", s.starredFirst)
            putBoolean("listenBeforeRecording", s.listenBeforeRecording)
            putString("tunerDisplay", s.tunerDisplay.name)
            putInt("bpm", s.bpm)
            putInt("countInBars", s.countInBars)
            putInt("beatsPerBar", s.beatsPerBar)
            putBoolean("visualMetronome", s.visualMetronome)
            putBoolean("audioMetronome", s.audioMetronome)
            putInt("inputGainDb", s.inputGainDb)
            putString("folder", s.folder)
        }
    }
}
