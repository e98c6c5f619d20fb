package com.selvator.period.utils

import android.app.Activity
import android.content.Intent

object ActivityHelper {

    /** Starts the activity anew, so every screen reloads its data. */
    @JvmStatic
    fun restart(activity: Activity) {
        val intent = Intent(activity, activity.javaClass)
        activity.finish()
        activity.startActivity(intent)
    }

    @JvmStatic
    fun close(activity: Activity) {
        activity.finish()
    }
}
