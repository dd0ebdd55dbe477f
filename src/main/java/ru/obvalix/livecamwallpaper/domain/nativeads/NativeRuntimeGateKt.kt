/*
 * Parses the remote disabled flag: any non-null value except "false" disables.
 */
@file:JvmName("NativeRuntimeGateKt")

package ru.obvalix.livecamwallpaper.domain.nativeads

const val NATIVE_DISABLED_KEY = "native_ads_disabled"

fun nativeDisabledValue(raw: String?) = raw != null && raw != "false"
