/*
 * Holds fixed composable lambdas that each emit one Text showing a localized string resource, for
 * titles, field labels and button contents elsewhere in the record screen. Values typed
 * RowScope.() -> Unit fit row-scoped content slots, while plain () -> Unit values fit unscoped
 * slots such as dialog titles or text field labels. None of them captures state, so one instance
 * can be reused on every composition. stringResource runs at composition time, so the text follows
 * the current configuration.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.pellato.recorder.R

// Shared, non-capturing slot contents (titles and button labels) used by the record screen.
internal object ComposableSingletonsRecordScreen {
  /**
   * The RowScope receiver only decides which slots accept this value; the body never uses it.
   */
  internal val chooseFolderPromptLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.record_choose_folder_prompt))
      }
  /**
   * The done label also appears in two other values below, each its own instance, so changing that
   * wording means editing the string resource rather than one lambda.
   */
  internal val clickDialogDoneLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_done))
      }
  internal val clickDialogTitle: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.click_dialog_title))
      }
  internal val timeSignatureDoneLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_done))
      }
  internal val timeSignatureTitle: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.time_signature_title))
      }
  internal val tempoDoneLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_done))
      }
  internal val tempoTitle: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.tempo_title))
      }
  /**
   * Pairs with the increment label below; both are row-scoped, so they can serve as step button
   * contents.
   */
  internal val decrementLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.button_decrement))
      }
  internal val incrementLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.button_increment))
      }
  internal val saveLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_save))
      }
  internal val saveCancelLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_cancel))
      }
  internal val saveTakeTitle: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.save_take_title))
      }
  /**
   * Plain () -> Unit, matching a label slot rather than a button row.
   */
  internal val saveTakeNameLabel: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.save_take_name_label))
      }
  internal val levelCancelLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_cancel))
      }
  internal val levelTitle: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.level_title))
      }
  /**
   * The only row-scoped content here that uses level_measure_again.
   */
  internal val measureAgainLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.level_measure_again))
      }
}
