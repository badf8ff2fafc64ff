package de.pellato.recorder

/** Opens the navigation drawer. */
private suspend fun openDrawer(drawerState: androidx.compose.material3.DrawerState) { drawerState.open() }
