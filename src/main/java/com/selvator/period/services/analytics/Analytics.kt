/*
 * Sends app events to Firebase Analytics and mirrors each one as a crash-report log line, with
 * collection switched by the user's stored analytics consent. init must run before any code reads
 * instance, because the lateinit property throws until it is set. logEvent builds a snake_case
 * event name from the category and action, and passes the label in a bundle.
 */
package com.selvator.period.services.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.selvator.period.services.CrashReporter
import com.selvator.period.services.UserSettings
import com.google.firebase.analytics.FirebaseAnalytics

class Analytics private constructor(private val context: Context) {
    private val userPrefs = UserSettings.getInstance()
    private val firebase = FirebaseAnalytics.getInstance(context)

    init {
        // Applies the saved consent at construction, so collection follows the stored choice from
        // the start.
        setCollectionEnabled(userPrefs.isAnalyticsAccepted)
    }

    fun trackScreen(activity: Activity?, screenName: AnalyticsScreen) {
        // The enum constant's name is the category, so the event name is that name in lower case
        // plus "_open"; the screen name sent to Firebase uses toString instead.
        logEvent(screenName.name, AnalyticsEvent.OPEN)

        if (activity != null) {
            firebase.setCurrentScreen(activity, screenName.toString(), null)
        }
    }

    fun logEvent(
        category: String,
        action: AnalyticsEvent,
        label: String = "",
        value: Long = 0L
    ) {
        sendEvent(category, action.name, label)
        CrashReporter.instance.logMessage("$category: ${action.name}: $label")
    }

    fun setCollectionEnabled(enabled: Boolean) {
        firebase.setAnalyticsCollectionEnabled(enabled)

        // The user id is set on every call, whether collection is being enabled or disabled.
        firebase.setUserId(userPrefs.userId)

        if (enabled) {
            // Crash reporting is started only when enabling; disabling does not stop it here.
            CrashReporter.instance.init(context)
        }
    }

    private fun sendEvent(category: String, action: String, label: String) {
        val categorySnake = category.toSnakeCase()
        var actionSnake = action.toSnakeCase()
        // Empty labels become "-" in the bundle, but the debug log below prints the raw label.
        val labelText = if (label.isEmpty()) "-" else label

        if (categorySnake.isNotEmpty()) {
            // Example: category "csv_export" and action "OPEN" give "csv_export_open"; an empty
            // category leaves just "open".
            actionSnake = "${categorySnake}_$actionSnake"
        }

        Log.d("Analytics", "$actionSnake $label")

        val params = Bundle()
        params.putString("label", labelText)

        firebase.logEvent(actionSnake, params)
    }

    companion object {
        lateinit var instance: Analytics

        fun init(context: Context): Analytics {
            instance = Analytics(context)
            return instance
        }
    }

    fun String.toSnakeCase(): String {
        if (this.isEmpty()) {
            return this
        }

        val regex = Regex(" ")
        // Splits on single spaces only, so "Main Screen" becomes "main_screen", while a double
        // space yields an empty word and a doubled underscore; trailing empty pieces are dropped.
        val words = this.toLowerCase().split(regex).dropLastWhile { it.isEmpty() }.toTypedArray()
        return StringBuilder(words[0])
            .let { stringBuilder ->
                for (i in 1 until words.size) {
                    stringBuilder.append("_").append(words[i])
                }
                stringBuilder
            }.toString()
    }
}
