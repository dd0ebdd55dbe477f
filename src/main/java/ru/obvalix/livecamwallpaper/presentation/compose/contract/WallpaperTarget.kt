/*
 * Lists which screens a wallpaper can be applied to: home, lock, or both.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

enum class WallpaperTarget { Home, Lock, Both }
