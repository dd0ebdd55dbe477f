/*
 * Returns the back stack to the home screen.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import androidx.navigation.NavHostController

internal suspend fun popToHome(nav: NavHostController) {
    // Home itself stays; if it is absent from the stack, nothing is popped.
    nav.popBackStack(MainRoutes.Home, inclusive = false)
}
