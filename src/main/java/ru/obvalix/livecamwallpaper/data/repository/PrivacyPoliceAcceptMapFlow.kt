/*
 * Turns a Preferences flow into a Boolean flow. Each collect subscribes upstream with a wrapping
 * collector, so every snapshot yields the PRIVACY_POLICE flag.
 */
package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PrivacyPoliceAcceptMapFlow(
  private val upstream: Flow<Preferences>
) : Flow<Boolean> {

  override suspend fun collect(collector: FlowCollector<Boolean>) {
    upstream.collect(PrivacyPoliceAcceptMapCollector(collector))
  }
}
