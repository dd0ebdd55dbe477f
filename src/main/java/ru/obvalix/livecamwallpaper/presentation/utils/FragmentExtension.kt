/*
 * Casts the fragment's host activity to Navigator, throwing if it doesn't implement it.
 */
package ru.obvalix.livecamwallpaper.presentation.utils

import androidx.fragment.app.Fragment
import ru.obvalix.livecamwallpaper.presentation.navigator.Navigator

fun Fragment.navigator(): Navigator {
    return requireActivity() as Navigator
}
