/*
 * Copies typed analytics params into an Android Bundle under their own keys, storing text as
 * String, integers as Long and decimals as Double.
 */
@file:JvmName("AnalyticsRepositoryKt")

package ru.obvalix.livecamwallpaper.data.repository

import android.os.Bundle
import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue

fun Map<String, AnalyticsValue>.toAnalyticsBundle(
	bundle: Bundle = Bundle(),
): Bundle {
	forEach { (key, value) ->
		when (value) {
			is AnalyticsValue.Text -> bundle.putString(key, value.value)
			is AnalyticsValue.Integer -> bundle.putLong(key, value.value)
			is AnalyticsValue.Decimal -> bundle.putDouble(key, value.value)
		}
	}
	// The given bundle is filled in place and returned, so a key already in a passed bundle is
	// overwritten.
	return bundle
}
