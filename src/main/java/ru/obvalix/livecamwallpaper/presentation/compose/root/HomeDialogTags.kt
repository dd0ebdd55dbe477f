/*
 * String constants that name the home dialogs and their controls; every value differs.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

object HomeDialogTags {
    const val About = "about_dialog"
    const val AboutClose = "about_close"
    const val Reset = "clear_reset"
    const val Confirm = "clear_confirm"
    const val Cancel = "clear_cancel"
    const val Clearing = "clear_running"
}
