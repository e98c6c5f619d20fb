package com.selvator.period.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

object DeviceUtils {

    fun hasInternet(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** An ad is requested only when it can be loaded. */
    fun isAdAllowed(activity: Activity): Boolean = hasInternet(activity)
}
