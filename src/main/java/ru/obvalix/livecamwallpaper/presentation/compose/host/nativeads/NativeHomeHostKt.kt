@file:JvmName("NativeHomeHostKt")

package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePreparation

/** Preparation state shared by hosts that never prepare native ads. */
internal val DisabledNativePreparation: StateFlow<NativePreparation> =
    MutableStateFlow(NativePreparation.Disabled)
