// Stand-in for the old Google Mobile Ads SDK (see AdView.kt).
package com.google.android.gms.ads

import android.os.Bundle

class AdRequest private constructor(val testDevices: Set<String>, val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val testDevices = linkedSetOf<String>()
        private val networkExtras = linkedMapOf<Class<*>, Bundle>()

        fun addTestDevice(deviceId: String) = apply { testDevices += deviceId }

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = apply { networkExtras[adapterClass] = extras }

        fun build() = AdRequest(testDevices, networkExtras)
    }
}
