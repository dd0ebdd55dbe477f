/*
 * States a native ad preparation can report, including Disabled, Ready and Failed.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

enum class NativePreparation { Disabled, Idle, Preparing, Ready, Failed }
