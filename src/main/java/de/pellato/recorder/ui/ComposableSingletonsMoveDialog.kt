/*
 * Supplies the fixed pieces of the move dialog as shared lambdas, so callers don't build them
 * again on each recomposition. The label lambdas use a RowScope receiver so they match Material3
 * button content slots. The hint lambda uses LazyItemScope so it can go straight into a lazy list
 * item.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.pellato.recorder.R

/**
 * Fixed content lambdas of the move dialog: button labels, row icons and the empty-list hint.
 */
object ComposableSingletonsMoveDialog {
  /**
   * Reads its text from the action_move_here string resource, so the label follows the app's
   * locale.
   */
  internal val moveHereLabel:
      @Composable RowScope.() -> Unit =
      {
        Text(
            text = stringResource(R.string.action_move_here),
        )
      }

  internal val cancelLabel:
      @Composable RowScope.() -> Unit =
      {
        Text(
            text = stringResource(R.string.action_cancel),
        )
      }

  /**
   * Passes a null content description, so accessibility services skip this 20dp icon.
   */
  internal val upIcon: @Composable () -> Unit =
      {
          Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, modifier = Modifier.size(20.dp))
      }

  /**
   * Tints the icon with the brandFill colour from the theme's colour scheme. It has the same 20dp
   * size as the up icon.
   */
  internal val folderIcon: @Composable () -> Unit =
      {
          Icon(imageVector = Icons.Default.Folder, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.brandFill)
      }

  /**
   * Shows the no-subfolders message in small body text at 70% opacity. The vertical padding of
   * 12dp gives it space inside the list.
   */
  internal val noSubfoldersHint:
      @Composable LazyItemScope.() -> Unit =
      {
        Text(
            text =
                stringResource(R.string.move_no_subfolders),
            style =
                MaterialTheme.typography.bodySmall,
            color =
                MaterialTheme.colorScheme.onSurface.copy(
                    alpha = 0.7f,
                ),
            modifier = Modifier.padding(vertical = 12.dp),
        )
      }
}
