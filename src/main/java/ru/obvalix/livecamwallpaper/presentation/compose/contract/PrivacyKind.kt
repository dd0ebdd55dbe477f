/*
 * Marks a privacy item as Required or Optional; there are no other kinds.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

enum class PrivacyKind { Required, Optional }
