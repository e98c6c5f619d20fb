package com.selvator.period.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selvator.period.R

/**
 * Opens a screen over the main one in full_screen_container, on the back stack, as MainFragment
 * opens settings; closeFragment goes back.
 */
object DialogUtils {

    @JvmStatic
    fun showFragment(fragment: Fragment, activity: FragmentActivity) {
        val tag = fragment.javaClass.simpleName
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.full_screen_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    @JvmStatic
    fun closeFragment(fragment: Fragment) {
        fragment.fragmentManager?.popBackStack()
    }
}
