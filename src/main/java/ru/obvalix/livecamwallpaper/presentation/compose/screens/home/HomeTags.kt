/*
 * Holds the test tag strings for the home screen's parts, so the UI and UI tests use the same
 * identifiers.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.home

object HomeTags {
  const val Title: String = "home_title"

  const val Native: String = "native_home"

  const val NativeLoading: String = "native_home_loading"

  const val About: String = "home_about"
  const val Privacy: String = "home_privacy"
  const val Rate: String = "home_rate"

  const val Clear: String = "home_clear"

  const val MenuPopup: String = "home_menu_popup"

  const val Menu: String = "home_menu"

  const val List: String = "home_list"

  const val ClearDialog: String = "home_clear_dialog"
  const val ClearOk: String = "home_clear_ok"

  /**
   * Gives each future item its own tag, for example "fixture-01" becomes "future_fixture-01".
   */
  fun future(id: String): String = "future_$id"
}
