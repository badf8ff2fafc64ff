package de.pellato.recorder.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import de.pellato.recorder.R

/**
 * Composable lambdas of the record screen that capture nothing, held once as singletons.
 */
object `ComposableSingletons$RecordScreenKt` {
  /**
   * The first argument is the group key by which Compose matches this lambda across
   * recompositions. Each entry needs its own key, so a copied entry must get a new one. Passing
   * false marks the instance as not tracked.
   */
  internal val `lambda$1878860416`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(1878860416,
      false) @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.record_choose_folder_prompt))
  } as @Composable (RowScope.() -> Unit)

  /**
   * Same text as the entries at 35 and 55, yet each keeps its own instance and key.
   */
  internal val `lambda$_750219823`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(-750219823,
      false) @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.action_done))
  } as @Composable (RowScope.() -> Unit)

  /**
   * Entries typed () -> Unit take no receiver, so they fit slots that have no RowScope.
   */
  internal val `lambda$1872356824`: @Composable (() -> Unit) = composableLambdaInstance(1872356824,
      false) @Composable {
    // stringResource resolves the id in the current composition, so one shared instance still
    // shows text for the active configuration.
    Text(text = stringResource(id = R.string.click_dialog_title))
  } as @Composable (() -> Unit)

  internal val `lambda$_1662500838`: @Composable (() -> Unit) = composableLambdaInstance(-1662500838,
      false) @Composable {
    Text(text = stringResource(id = R.string.time_signature_title))
  } as @Composable (() -> Unit)

  internal val `lambda$63750273`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(63750273,
      false) @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.action_done))
  } as @Composable (RowScope.() -> Unit)

  internal val `lambda$602231063`: @Composable (() -> Unit) = composableLambdaInstance(602231063,
      false) @Composable {
    Text(text = stringResource(id = R.string.tempo_title))
  } as @Composable (() -> Unit)

  internal val `lambda$_436916758`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(-436916758,
      false) @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.button_decrement))
  } as @Composable (RowScope.() -> Unit)

  internal val `lambda$697794835`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(697794835,
      false) @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.button_increment))
  } as @Composable (RowScope.() -> Unit)

  internal val `lambda$1672172478`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(1672172478,
      false) @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.action_done))
  } as @Composable (RowScope.() -> Unit)

  internal val `lambda$430525387`: @Composable (() -> Unit) = composableLambdaInstance(430525387,
      false) @Composable {
    Text(text = stringResource(id = R.string.save_take_title))
  } as @Composable (() -> Unit)

  internal val `lambda$240525338`: @Composable (() -> Unit) = composableLambdaInstance(240525338,
      false) @Composable {
    Text(text = stringResource(id = R.string.save_take_name_label))
  } as @Composable (() -> Unit)

  internal val `lambda$_1679417806`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(-1679417806,
      false) @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.action_save))
  } as @Composable (RowScope.() -> Unit)

  internal val `lambda$_1261529104`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(-1261529104,
      false) @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.action_cancel))
  } as @Composable (RowScope.() -> Unit)

  internal val `lambda$_1838878473`: @Composable (() -> Unit) = composableLambdaInstance(-1838878473,
      false) @Composable {
    Text(text = stringResource(id = R.string.level_title))
  } as @Composable (() -> Unit)

  internal val `lambda$352379720`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(352379720,
      false) @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.level_measure_again))
  } as @Composable (RowScope.() -> Unit)

  internal val `lambda$1316493212`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(1316493212,
      false) @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.action_cancel))
  } as @Composable (RowScope.() -> Unit)
}
