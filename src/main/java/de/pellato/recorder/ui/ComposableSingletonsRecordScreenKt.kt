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
internal object `ComposableSingletonsRecordScreen` {
  /**
   * The RowScope receiver only decides which slots accept this value; the body never uses it.
   */
  internal val `lambda$-1150099292`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.record_choose_folder_prompt))
      }
  /**
   * The done label also appears in two other values below, each its own instance, so changing that
   * wording means editing the string resource rather than one lambda.
   */
  internal val `lambda$-750219823`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_done))
      }
  internal val `lambda$1872356824`: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.click_dialog_title))
      }
  internal val `lambda$63750273`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_done))
      }
  internal val `lambda$-1662500838`: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.time_signature_title))
      }
  internal val `lambda$1672172478`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_done))
      }
  internal val `lambda$602231063`: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.tempo_title))
      }
  /**
   * Pairs with the increment label below; both are row-scoped, so they can serve as step button
   * contents.
   */
  internal val `lambda$-436916758`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.button_decrement))
      }
  internal val `lambda$697794835`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.button_increment))
      }
  internal val `lambda$-1679417806`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_save))
      }
  internal val `lambda$-1261529104`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_cancel))
      }
  internal val `lambda$430525387`: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.save_take_title))
      }
  /**
   * Plain () -> Unit, matching a label slot rather than a button row.
   */
  internal val `lambda$240525338`: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.save_take_name_label))
      }
  internal val `lambda$1316493212`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.action_cancel))
      }
  internal val `lambda$-1838878473`: @Composable () -> Unit =
      {
        Text(text = stringResource(id = R.string.level_title))
      }
  /**
   * The only row-scoped content here that uses level_measure_again.
   */
  internal val `lambda$352379720`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(id = R.string.level_measure_again))
      }
}
