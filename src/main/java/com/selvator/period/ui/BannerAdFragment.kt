/*
 * Hosts a banner ad inside the bannerContainer of its layout and logs ad events to analytics.
 * onViewCreated builds the AdView and sizes the container. onResume resumes the AdView and, until
 * a load succeeds, checks device consent and requests an ad. onPause and onDestroyView pause and
 * destroy the AdView. Requests are non-personalized when the user has not accepted targeted ads.
 * Missing consent, a failed load or a thrown error hides the container; the next onResume shows it
 * again and retries.
 */
package com.selvator.period.ui

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.selvator.period.utils.requireView
import com.selvator.period.R
import com.selvator.period.services.CrashReporter
import com.selvator.period.services.UserSettings
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import com.selvator.period.utils.DeviceUtils
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView


class BannerAdFragment : Fragment() {

    // The AdView that draws banner ads.
    private lateinit var adView: AdView

    // Whether an ad request has succeeded
    private var adLoaded = false

    private val analytics: Analytics = Analytics.instance

    // Shared preferences with app data
    private val prefs: UserSettings = UserSettings.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.banner_fragment, container, false)
    }

    /**
     * Builds the AdView in code and gives the container full width and the ad size's height in
     * pixels, so the space already matches the banner before any ad arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adSize = adSize

        adView = AdView(context)
        adView.adUnitId = getString(R.string.banner_ad_unit_id)
        requireView().findViewById<FrameLayout>(R.id.bannerContainer).addView(
            adView
        )
        requireView().findViewById<FrameLayout>(R.id.bannerContainer).layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            adSize.getHeightInPixels(context)
        )
    }

    override fun onResume() {
        super.onResume()
        adView.resume()
        // Visibility is restored on every resume, so a container hidden after a failure or a
        // consent refusal is shown again together with the retry below.
        requireView().findViewById<FrameLayout>(R.id.bannerContainer).visibility = View.VISIBLE
        if (!adLoaded)
            loadAdIfAllowed()
    }

    private fun loadAdIfAllowed() {
        // Assumes the fragment's context is an Activity; the cast throws otherwise.
        val activity = context as Activity
        // Only if allowed by device consent
        if (DeviceUtils.isAdAllowed(activity)) {
            requestAd()
        } else {
            requireView().findViewById<FrameLayout>(R.id.bannerContainer).visibility = View.GONE
        }
    }

    private fun requestAd() {
        try {
            val adRequest = AdRequest.Builder()
            if (!prefs.isTargetedAdsAccepted) {
                // consent not given to show targeted ads,
                // make them non-personalized by adding an extra
                addNpaExtras(adRequest)
            }
            // The listener is set before loadAd so it receives this request's callbacks.
            addTestDeviceIds(adRequest)
            adView.adListener = BannerAdListener()
            adView.loadAd(adRequest.build())
        } catch (t: Throwable) {
            CrashReporter.instance.logException(t)
            requireView().findViewById<FrameLayout>(R.id.bannerContainer).visibility = View.GONE
        }
    }

    private fun addTestDeviceIds(adRequest: AdRequest.Builder) {
        adRequest.addTestDevice(testDeviceIdOne)
        adRequest.addTestDevice(testDeviceIdTwo)
        adRequest.addTestDevice(testDeviceIdThree)
        adRequest.addTestDevice(testDeviceIdFour)
        adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
    }

    /** Returns the banner ad size based on screen width or SMART_BANNER when there is no activity  */
    private val adSize: AdSize
        get() {
            val activity = activity
            return if (activity != null) {
                val display = activity.windowManager.defaultDisplay
                val outMetrics = DisplayMetrics()
                @Suppress("DEPRECATION")
                display.getMetrics(outMetrics)
                val density = outMetrics.density
                // Width in dp is pixel width divided by density. For example, 1080 px at density
                // 2.625 gives 411 dp, which is passed for a portrait anchored adaptive banner.
                val adWidth = (outMetrics.widthPixels / density).toInt()
                AdSize.getPortraitAnchoredAdaptiveBannerAdSize(
                    activity, adWidth
                )
            } else AdSize.SMART_BANNER
        }

    private fun addNpaExtras(builder: AdRequest.Builder) {
        val extras = Bundle()
        // The "npa" value "1" in the AdMob network extras requests non-personalized ads.
        extras.putString("npa", "1")
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }

    override fun onPause() {
        super.onPause()
        adView.pause()
    }

    override fun onDestroyView() {
        // Releases the AdView when the view goes away; the next onViewCreated builds a new one.
        adView.destroy()
        super.onDestroyView()
    }

    private inner class BannerAdListener : AdListener() {

        /**
         * Keeps adLoaded false so the next onResume retries, hides the empty container and logs
         * the error code as the event detail.
         */
        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            adLoaded = false
            requireView().findViewById<FrameLayout>(R.id.bannerContainer).visibility = View.GONE
            analytics.logEvent(
                getAdTag(),
                AnalyticsEvent.FAILURE,
                errorCode.toString()
            )
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            adLoaded = true
            analytics.logEvent(getAdTag(), AnalyticsEvent.LOAD)
        }

        override fun onAdClosed() {
            super.onAdClosed()
            analytics.logEvent(getAdTag(), AnalyticsEvent.CLOSE)
        }

        override fun onAdOpened() {
            super.onAdOpened()
            analytics.logEvent(getAdTag(), AnalyticsEvent.OPEN)
        }

        override fun onAdClicked() {
            super.onAdClicked()
            analytics.logEvent(getAdTag(), AnalyticsEvent.CLICK)
        }
    }

    companion object {

        private val testDeviceIdOne = "F884D6DA4F2F5255B6062411CC009220"
        private val testDeviceIdTwo = "DDA3C63F4C6093B9428D4624EAEEA2AA"
        private val testDeviceIdThree = "D39DA983EAB8CF32303FE0AE8BA53FE1"
        private val testDeviceIdFour = "1B4FA021D3672B70C81C060DE95AB4A1"
        private const val BANNER_TAG = "banner"
        private const val AD_TAG = "ad"
        /**
         * Every ad event from this fragment is logged under this tag.
         */
        fun getAdTag(): String {
            return AD_TAG
        }
    }
}
