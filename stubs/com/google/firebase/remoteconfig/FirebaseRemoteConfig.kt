// Stand-in for Firebase Remote Config (not served here). Defaults come from the XML resource given
// to setDefaultsAsync; "remote" values come from a local JSON object file named by the system
// property `firebase.remoteconfig.file` (none by default), read by fetch and applied by activate,
// with source VALUE_SOURCE_REMOTE. A fetch that finds changed keys tells the update listeners.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private val defaults = mutableMapOf<String, String>()
    private var fetched: Map<String, String>? = null
    private var fetchedAt = 0L
    private var active: Map<String, String> = emptyMap()
    private val listeners = CopyOnWriteArrayList<ConfigUpdateListener>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = FirebaseApp.getInstance().applicationContext.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        val read = mutableMapOf<String, String>()
        parser.use {
            while (it.next() != XmlPullParser.END_DOCUMENT) {
                when (it.eventType) {
                    XmlPullParser.START_TAG -> tag = it.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = it.text.trim()
                        "value" -> key?.let { name -> read[name] = it.text.trim() }
                    }
                    XmlPullParser.END_TAG -> {
                        if (it.name == "entry" && key != null) read.putIfAbsent(key!!, "")
                        if (it.name == "entry") key = null
                        tag = null
                    }
                }
            }
        }
        synchronized(this) { defaults.putAll(read) }
        return Tasks.forResult(null)
    }

    /** Reads the remote file unless the last read is younger than the given interval. */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void?> {
        val changed: Set<String>
        synchronized(this) {
            val now = System.currentTimeMillis()
            val previous = fetched
            if (previous != null && now - fetchedAt < minimumFetchIntervalInSeconds * 1000) return Tasks.forResult(null)
            val path = System.getProperty(FILE_PROPERTY)
            // A missing or unreadable file, or text that is not a JSON object, throws straight out
            // of fetch here, whereas the real fetch reports such failures through a failed Task.
            val json = if (path.isNullOrBlank()) JSONObject() else JSONObject(File(path).readText())
            val values = json.keys().asSequence().associateWith { json.get(it).toString() }
            fetched = values
            fetchedAt = now
            changed = if (previous == null) emptySet() else (values.keys + previous.keys).filterTo(mutableSetOf()) { values[it] != previous[it] }
        }
        if (changed.isNotEmpty()) listeners.forEach { it.onUpdate(ConfigUpdate(changed)) }
        return Tasks.forResult(null)
    }

    /** Makes the last fetched values the active ones; true when that changed them. */
    fun activate(): Task<Boolean> = synchronized(this) {
        val next = fetched ?: return Tasks.forResult(false)
        val changed = next != active
        active = next
        Tasks.forResult(changed)
    }

    fun fetchAndActivate(): Task<Boolean> {
        fetch(settings.minimumFetchIntervalInSeconds)
        return activate()
    }

    /**
     * This throws IllegalArgumentException when the active or default value is not one of the
     * listed words. The real getBoolean never throws: it falls back to the default, and then to
     * false.
     */
    fun getBoolean(key: String): Boolean = value(key).asBoolean()

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = synchronized(this) { (defaults.keys + active.keys).associateWith(::value) }

    /**
     * The real SDK calls onError when its realtime connection or fetch fails. Here onError is
     * never called. Updates arrive only when a later fetch in this process finds changed keys, and
     * the first fetch sends none.
     */
    fun addOnConfigUpdateListener(listener: ConfigUpdateListener): ConfigUpdateListenerRegistration {
        listeners += listener
        return ConfigUpdateListenerRegistration { listeners -= listener }
    }

    private fun value(key: String): FirebaseRemoteConfigValue = synchronized(this) {
        active[key]?.let { return Value(it, VALUE_SOURCE_REMOTE) }
        defaults[key]?.let { return Value(it, VALUE_SOURCE_DEFAULT) }
        Value("", VALUE_SOURCE_STATIC)
    }

    private class Value(private val raw: String, override val source: Int) : FirebaseRemoteConfigValue {
        override fun asString(): String = raw

        override fun asBoolean(): Boolean = when (raw.lowercase()) {
            "1", "true", "t", "yes", "y", "on" -> true
            "", "0", "false", "f", "no", "n", "off" -> false
            else -> throw IllegalArgumentException("[Value: $raw] cannot be interpreted as a boolean.")
        }
    }

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1
        const val VALUE_SOURCE_REMOTE = 2
        const val FILE_PROPERTY = "firebase.remoteconfig.file"

        internal val instance by lazy { FirebaseRemoteConfig() }
    }
}

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.instance

interface FirebaseRemoteConfigValue {
    val source: Int

    fun asString(): String

    fun asBoolean(): Boolean
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 43_200L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()

class ConfigUpdate(val updatedKeys: Set<String>)

interface ConfigUpdateListener {
    fun onUpdate(configUpdate: ConfigUpdate)

    fun onError(error: FirebaseRemoteConfigException)
}

fun interface ConfigUpdateListenerRegistration {
    fun remove()
}

class FirebaseRemoteConfigException(message: String) : Exception(message)
