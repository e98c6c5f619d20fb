package com.selvator.period.utils

import android.app.Activity
import com.selvator.period.db.PeriodDatabase

/**
 * Whether the rate prompt may be offered: the store can be reached and the user has recorded at
 * least one whole cycle (two periods).
 */
object PromptConditions {

    fun areMet(activity: Activity): Boolean {
        return DeviceUtils.hasInternet(activity) &&
            PeriodDatabase.getInstance().menstruationDao.countMenstruations() >= 2
    }
}
