/*
 * The main screen keeps no state, so this class has no fields.
 */
package ru.obvalix.livecamwallpaper.presentation.kotea.main_screen

class MainScreenState
