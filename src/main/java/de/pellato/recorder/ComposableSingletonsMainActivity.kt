/*
 * Holds shared composable content blocks for the main activity's screens: button labels, dialog
 * titles and bodies, toolbar and drawer icons, and one styled snackbar. Each is a property of a
 * composable function type that callers pass to Material 3 slot parameters, so every caller reads
 * the same object. Text is resolved through stringResource only when a block composes, so it
 * follows the current configuration's locale. Because the properties are internal vars,
 * reassigning one changes what every later reader composes.
 */
package de.pellato.recorder

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.DriveFileMove
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import de.pellato.recorder.ui.controlShape

object ComposableSingletonsMainActivity {

/**
 * The RowScope receiver matches slots such as a Material 3 button's content parameter, so this
 * block and the other RowScope ones can only be passed where a row-shaped content slot is
 * expected.
 */
internal var gotItLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.action_got_it
            )
        )
    }

/**
 * Formats the body string with the app name as its argument. The body resource needs a format
 * placeholder for the name to appear; if it has none, the extra argument is ignored.
 */
internal var keepAwakeBody: @Composable (() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.keep_awake_body,
                androidx.compose.ui.res.stringResource(R.string.app_name)
            )
        )
    }

internal var settingsLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.screen_settings
            )
        )
    }

/**
 * Dialog title paired with the body above; both read their text at composition.
 */
internal var keepAwakeTitle: @Composable (() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.keep_awake_title
            )
        )
    }

internal var notNowLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.action_not_now
            )
        )
    }

/**
 * Decorative icon with a null content description, so accessibility services skip it. The same
 * drawable appears later with a description for use where the icon stands alone.
 */
internal var keepAwakeIcon: @Composable (() -> Unit) = {
        Icon(
            painter = androidx.compose.ui.res.painterResource(
                R.drawable.ic_brightness_alert
            ),
            contentDescription = null
        )
    }

/**
 * Labelled through its content description because an icon-only action button has no visible text
 * for screen readers to announce.
 */
internal var deleteSelectedIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = androidx.compose.ui.res.stringResource(
                R.string.cd_delete_selected
            )
        )
    }

/**
 * Null description: used beside a text label that already names the action.
 */
internal var settingsIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = null
        )
    }

/**
 * The auto-mirrored icon flips horizontally in right-to-left layouts, so the arrow keeps pointing
 * in the reading direction.
 */
internal var moveSelectedIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.DriveFileMove,
            contentDescription = androidx.compose.ui.res.stringResource(
                R.string.cd_move_selected
            )
        )
    }

/**
 * Like the keep-awake body, this string takes the app name as a format argument.
 */
internal var supportText: @Composable (() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.drawer_support,
                androidx.compose.ui.res.stringResource(R.string.app_name)
            )
        )
    }

/**
 * ImageVector.vectorResource loads the drawable as a vector, so it must be a vector drawable
 * resource rather than a bitmap.
 */
internal var heartSmileIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_heart_smile),
            contentDescription = null
        )
    }

internal var graphicEqIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_graphic_eq),
            contentDescription = null
        )
    }

/**
 * Same drawable as the decorative icon earlier, but with a description here so it is announced
 * when shown alone as a status indicator.
 */
internal var screenKeptOnIcon: @Composable (() -> Unit) = {
        Icon(
            painter = androidx.compose.ui.res.painterResource(
                R.drawable.ic_brightness_alert
            ),
            contentDescription = androidx.compose.ui.res.stringResource(
                R.string.cd_screen_kept_on
            )
        )
    }

internal var deleteConfirmLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.action_delete
            )
        )
    }

internal var deleteOneTitle: @Composable (() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.delete_one_title
            )
        )
    }

internal var chooseFolderLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.action_choose_folder
            )
        )
    }

internal var cancelSelectionIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = androidx.compose.ui.res.stringResource(
                R.string.cd_cancel_selection
            )
        )
    }

/**
 * Same text as the other cancel label further down; each is a separate object, so changing one
 * does not change the other.
 */
internal var deleteCancelLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.action_cancel
            )
        )
    }

/**
 * Renders only data.visuals.message; no action button or dismiss control is drawn.
 * wrapContentWidth sizes the bar to its text instead of the full width. The border is applied
 * after that, so it outlines the wrapped width, and it uses the same controlShape as the container
 * so the outline follows the corners. The container is drawn at 88% alpha and the border colour at
 * 60%.
 */
internal var messageSnackbar: @Composable ((SnackbarData) -> Unit) = { data: SnackbarData ->
        Snackbar(
            modifier = Modifier
                .wrapContentWidth()
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f),
                    shape = controlShape
                ),
            shape = controlShape,
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.88f),
            contentColor = MaterialTheme.colorScheme.onSurface
        ) {
            // bodyMedium overrides the snackbar's default text style; colour still comes from
            // contentColor above.
            Text(
                text = data.visuals.message,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

internal var helpTitle: @Composable (() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.help_title
            )
        )
    }

internal var helpIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.HelpOutline,
            contentDescription = null
        )
    }

/**
 * Screen.SETTINGS.title is passed as a string resource id, so it must hold an Int resource id for
 * stringResource to resolve it.
 */
internal var settingsTitle: @Composable (() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                Screen.SETTINGS.title
            )
        )
    }

internal var deleteLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.action_delete
            )
        )
    }

/**
 * Auto-mirrored so the back arrow points toward the start edge in both layout directions.
 */
internal var backToLibraryIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(
                R.string.cd_back_to_library
            )
        )
    }

internal var menuIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Menu,
            contentDescription = androidx.compose.ui.res.stringResource(
                R.string.cd_menu
            )
        )
    }

/**
 * The RowScope receiver limits this label to row content slots such as a dialog's dismiss button.
 */
internal var bulkCancelLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(
                R.string.action_cancel
            )
        )
    }

}
