/*
 * Wraps the shared FirebaseRemoteConfig instance, registering in-code defaults once when the
 * single wrapper is first built and exposing two boolean flags that are read again on every
 * access. Callers get it through getInstance, then call fetch or fetchAndNotify to refresh the
 * values.
 */
package com.selvator.period.services

import com.selvator.period.services.analytics.Analytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfig private constructor() {
    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    private val userPrefs = UserSettings.getInstance()
    private val analytics = Analytics.instance

    init {
        remoteConfig.setDefaults(defaultValues())
    }

    fun fetch() {
        // Only downloads values without activating them, so the flag getters keep returning the
        // previously active values.
        remoteConfig.fetch()
    }

    fun fetchAndNotify(onCompleteListener: () -> Unit = {}) {
        // Activation makes fetched values visible to the getters; the listener runs on completion
        // whether the task succeeded or failed.
        remoteConfig.fetchAndActivate().addOnCompleteListener { onCompleteListener() }
    }

    val isActionBarCentered: Boolean
        get() = remoteConfig.getBoolean("action_bar_status_centered")

    val isPregnancyChanceHidden: Boolean
        get() = remoteConfig.getBoolean("pregnancy_chance_hidden")

    private fun defaultValues() = HashMap<String, Any>().apply {
        put("temp_variable", false)
    }

    companion object {
        private var instance: RemoteConfig? = null

        fun getInstance(): RemoteConfig {
            if (instance == null) {
                instance =
                    RemoteConfig()
            }
            return instance as RemoteConfig
        }
    }
}
