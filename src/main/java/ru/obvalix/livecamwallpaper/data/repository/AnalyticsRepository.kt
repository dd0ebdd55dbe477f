/*
 * Saves rating records to two Firebase Realtime Database nodes and logs events through Firebase
 * Analytics. Plain string events are wrapped as text values and passed to the typed path, which
 * turns the params into a Bundle. The database handles are created lazily, on the first rating
 * that is sent.
 */
package ru.obvalix.livecamwallpaper.data.repository

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue
import ru.obvalix.livecamwallpaper.domain.models.AppAnalytics
import ru.obvalix.livecamwallpaper.domain.repository.IAnalyticsRepository

class AnalyticsRepository(
    private val firebaseAnalytics: FirebaseAnalytics,
) : IAnalyticsRepository {

    companion object {
        private const val DB_REF_IMPORTANT_RATING = "rating_important"
        private const val DB_REF_SIMPLE_RATING = "rating_simple"
    }

    /**
     * Lazy, so FirebaseDatabase is first obtained when a rating is sent, not when the repository
     * is built.
     */
    private val fbDatabase by lazy { FirebaseDatabase.getInstance() }

    private val dbSimpleRating: DatabaseReference by lazy {
        fbDatabase.getReference(DB_REF_SIMPLE_RATING)
    }

    private val dbImportantRating: DatabaseReference by lazy {
        fbDatabase.getReference(DB_REF_IMPORTANT_RATING)
    }

    override fun sendSimpleRating(appAnalytics: AppAnalytics) {
        // push() makes a new child with a generated key, so each rating is added beside earlier
        // ones instead of replacing them.
        dbSimpleRating.push().setValue(appAnalytics)
    }

    override fun sendImportantRating(appAnalytics: AppAnalytics) {
        dbImportantRating.push().setValue(appAnalytics)
    }

    override fun logEvent(name: String, params: Map<String, String>) {
        logTypedEvent(
            name = name,
            params = params.mapValues { (_, value) -> AnalyticsValue.Text(value) }
        )
    }

    override fun logTypedEvent(name: String, params: Map<String, AnalyticsValue>) {
        // Analytics failures must never affect the caller
        try {
            firebaseAnalytics.logEvent(name, params.toAnalyticsBundle())
        } catch (e: RuntimeException) {
        }
    }
}
