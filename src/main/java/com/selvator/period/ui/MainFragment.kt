/*
 * Hosts the app's main tabbed screen: a ViewPager whose pages come from TabsAdapter, with a
 * TabLayout bound to it and given icon-only tabs. A remote config flag decides whether a fourth
 * settings page exists, and both the adapter and the tab icons read it so page positions match the
 * tab constants. PageChangeListener reports each selected tab to analytics. It also uses
 * currentPage to notice when the user leaves the statistics tab. A settings button in the action
 * bar child fragment opens settings as a separate screen on the back stack.
 */
package com.selvator.period.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selvator.period.utils.requireView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.selvator.period.AppResources
import com.selvator.period.R
import com.selvator.period.services.RemoteConfig
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsScreen
import com.selvator.period.ui.calendar.CalendarFragment
import com.selvator.period.ui.settings.SettingsFragment
import com.selvator.period.ui.statistics.StatisticsFragment
import com.selvator.period.ui.timeline.TimelineFragment
import com.selvator.period.utils.RateAppHelper
import com.google.android.material.tabs.TabLayout


class MainFragment : Fragment() {

  private val remoteConfig = RemoteConfig.getInstance()
  private val analytics = Analytics.instance

  private lateinit var tabsAdapter: TabsAdapter

  /**
   * Created once per MainFragment and handed to the adapter, so the pager always shows this same
   * calendar instance.
   */
  private val calendarFragment = CalendarFragment()

  /**
   * Holds the previously selected page index, starting at CALENDAR_TAB, so the listener can tell
   * which tab was just left.
   */
  private var currentPage = 0

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.main_fragment, container, false)
    // The layout must declare an ActionBarFragment under this tag in the child fragment manager;
    // the cast expects it to be there.
    val actionBarFragment =
        childFragmentManager.findFragmentByTag("action_bar_fragment") as ActionBarFragment
    actionBarFragment.setOnSettingsClick { openSettingsScreen() }

    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    tabsAdapter = createTabsAdapter()
    val viewPager = requireView().findViewById<ViewPager>(AppResources.ViewIds.viewpager)
    viewPager.adapter = tabsAdapter
    viewPager.addOnPageChangeListener(PageChangeListener())
    val tabLayout = requireView().findViewById<TabLayout>(AppResources.ViewIds.tabsLayout)
    // Runs before setTabIcons because setupWithViewPager rebuilds the tabs from the adapter and
    // would drop icons set earlier.
    tabLayout.setupWithViewPager(viewPager)
    setTabIcons()
    selectInitialTab()
  }

  private fun selectInitialTab() {
    val viewPager = requireView().findViewById<ViewPager>(AppResources.ViewIds.viewpager)
    viewPager.currentItem = CALENDAR_TAB
  }

  private fun setTabIcons() {
    val tabLayout = requireView().findViewById<TabLayout?>(AppResources.ViewIds.tabsLayout)
    tabLayout?.let { nonNullTabLayout ->
      nonNullTabLayout.getTabAt(CALENDAR_TAB)?.setIcon(R.drawable.ic_today_white_color)
      nonNullTabLayout.getTabAt(STATISTICS_TAB)?.setIcon(R.drawable.ic_timeline_white_24dp)
      nonNullTabLayout.getTabAt(TIMELINE_TAB)?.setIcon(R.drawable.ic_subject_white_24dp)
      // Same flag as createTabsAdapter, so a settings icon is only set when a settings page exists
      // at SETTINGS_TAB.
      if (remoteConfig.isActionBarCentered) {
        nonNullTabLayout.getTabAt(SETTINGS_TAB)?.setIcon(R.drawable.ic_settings_white_color)
      }
    }
  }

  /**
   * Insertion order fixes page positions and must follow the tab constants: calendar 0, statistics
   * 1, timeline 2, settings 3. With the flag off there are only three pages, so position 3 never
   * occurs.
   */
  private fun createTabsAdapter(): TabsAdapter {
    val adapter = TabsAdapter(childFragmentManager)
    adapter.addFragment(calendarFragment)
    adapter.addFragment(StatisticsFragment())
    adapter.addFragment(TimelineFragment())
    if (remoteConfig.isActionBarCentered) {
      adapter.addFragment(SettingsFragment())
    }
    return adapter
  }

  private fun openSettingsScreen() {
    // Replaces the host-level full screen container rather than a pager page, and adds to the back
    // stack so Back returns to the tabs.
    fragmentManager?.let { fragmentManager ->
      fragmentManager.beginTransaction()?.let { transaction ->
        transaction.replace(R.id.full_screen_container, SettingsFragment(), SettingsFragment.companion.tag)
        transaction.addToBackStack(SettingsFragment.companion.tag)
        transaction.commit()
        analytics.trackScreen(activity, AnalyticsScreen.SETTINGS)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    val viewPager = requireView().findViewById<ViewPager>(AppResources.ViewIds.viewpager)
    viewPager.clearOnPageChangeListeners()
  }

  /**
   * Serves the exact fragment instances it was given, in the order added, rather than creating new
   * ones per position.
   */
  private class TabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
      fragments.add(fragment)
    }

    /**
     * No titles, so the tabs show only the icons from setTabIcons.
     */
    override fun getPageTitle(position: Int): CharSequence? {
      return null
    }

    override fun getItem(position: Int): Fragment {
      return fragments[position]
    }

    override fun getCount(): Int {
      return fragments.size
    }
  }

  private inner class PageChangeListener : ViewPager.OnPageChangeListener {

    /**
     * Runs on the activity only while attached; any analytics or rating prompt is skipped
     * otherwise.
     */
    override fun onPageSelected(position: Int) {
      activity?.let { activity ->

      if (position == CALENDAR_TAB) {
        analytics.trackScreen(activity, AnalyticsScreen.CALENDAR)

      } else if (position == STATISTICS_TAB) {
        analytics.trackScreen(activity, AnalyticsScreen.STATISTICS)
      } else if (position == TIMELINE_TAB) {
        analytics.trackScreen(activity, AnalyticsScreen.TIMELINE)
      } else if (position == SETTINGS_TAB) {
        analytics.trackScreen(activity, AnalyticsScreen.SETTINGS)
      }

      // Triggered when the user leaves the statistics tab
      if (currentPage == STATISTICS_TAB) {
        RateAppHelper(activity, "historyFragment").maybePrompt()
      }

      // Stored last so the check above still sees the tab being left; moving from 1 to 2 can
      // prompt, moving from 0 to 1 cannot.
      currentPage = position}
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
  }

  companion object {
    val TAG = MainFragment::class.java.canonicalName

    /**
     * Pager positions; they must match the order in createTabsAdapter.
     */
    private const val CALENDAR_TAB = 0

    private const val STATISTICS_TAB = 1

    private const val TIMELINE_TAB = 2

    private const val SETTINGS_TAB = 3
  }
}
