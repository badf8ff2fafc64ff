/*
 * Sets up a Compose activity that reads theme settings from a view model, matches the system bar
 * icon contrast to the app theme, and passes an optional launch shortcut to the root composable.
 * The shortcut lives in Compose state, so clearing it through the consume callback recomposes the
 * UI.
 */
package de.pellato.recorder

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.pellato.recorder.ui.TitleTrackTheme
import de.pellato.recorder.ui.isDark

class MainActivity : AppCompatActivity() {

    /** Shortcut that launched the activity, if any. */
    val shortcut = mutableStateOf<Shortcut?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        Shortcut.publish(this)
        // The shortcut is read from the intent only on a fresh start, so a recreated activity,
        // such as after rotation, does not apply the same launch intent again.
        if (savedInstanceState == null) {
            shortcut.value = Shortcut.of(this, intent)
        }

        setContent {
            val view = LocalView.current
            val vm: RecorderViewModel = viewModel()
            val settings by vm.settings.collectAsStateWithLifecycle()
            val dark = settings.themeMode.isDark()

            // Status/nav bar icon colour must track the *app* theme, not the system
            // theme (the app may be in light mode on a dark system, or vice versa).
            SideEffect {
                val controller = WindowCompat.getInsetsController(window, view)
                // When dark is false the bars are marked light, which draws dark icons that stay
                // readable.
                controller.isAppearanceLightStatusBars = !dark
                controller.isAppearanceLightNavigationBars = !dark
            }

            TitleTrackTheme(settings.themeMode) {
                // Setting the state to null makes AppRoot receive null on the next recomposition,
                // so each shortcut is handled once.
                AppRoot(vm, settings, shortcut.value) { shortcut.value = null }
            }
        }
    }

}

@Composable
private fun AppRoot(
    vm: RecorderViewModel,
    settings: Settings,
    shortcut: Shortcut?,
    onConsumeShortcut: () -> Unit,
) {
}
