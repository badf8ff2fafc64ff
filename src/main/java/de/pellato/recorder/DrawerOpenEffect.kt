/*
 * Suspends while the navigation drawer animates to its open state.
 */
package de.pellato.recorder

import androidx.compose.material3.DrawerState

internal suspend fun drawerOpenEffect(drawerState: DrawerState) {
    drawerState.open()
}
