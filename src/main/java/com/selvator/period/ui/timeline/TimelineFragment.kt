/*
 * Shows a list of timeline entries and toggles a "no data" view when the list is empty. After the
 * adapter is created, the fragment refreshes once and then subscribes to the menstruation, note
 * and info update events. Each event refreshes the adapter again and recomputes the empty view,
 * and the subscription ends when the view is destroyed.
 */
package com.selvator.period.ui.timeline

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvator.period.AppResources
import com.selvator.period.R
import com.selvator.period.services.events.EventBus
import com.selvator.period.services.events.EventListener
import com.selvator.period.services.events.EventNames

class TimelineFragment : Fragment(), EventListener {

  private lateinit var adapter: TimelineAdapter

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ) = inflater.inflate(R.layout.timeline_fragment, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val layoutManager = LinearLayoutManager(context)
    // Requires the host context to be a FragmentActivity, or this cast throws.
    adapter = TimelineAdapter(context as FragmentActivity)
    val recyclerView =
      view.findViewById<RecyclerView>(AppResources.ViewIds.recyclerView)
    recyclerView.adapter = adapter
    recyclerView.layoutManager = layoutManager
    recyclerView.setNestedScrollingEnabled(false)

    // The adapter must already be assigned here, because it is a lateinit field read during the
    // refresh.
    updateEmptyViewIfAttached()
    // Any of these three events triggers the same refresh through onEvent.
    EventBus.instance
        .subscribeAll(
            this, EventNames.instance.menstruationUpdatedEvent,
        EventNames.instance.noteUpdatedEvent, EventNames.instance.infoUpdatedEvent
    )
  }

  private fun updateEmptyViewIfAttached() {
    // Skips the initial refresh when the fragment's context is not an Activity.
    if (context !is Activity) {
      return
    }
    adapter.refresh()
    // Requires the fragment's view to exist; the non-null assertion throws otherwise.
    val noDataView = view!!.findViewById<LinearLayout>(AppResources.ViewIds.noDataView)
    // The refresh runs first so the count reflects current data; for example, zero items shows the
    // empty view.
    noDataView.visibility = if ((getItemCount() == 0)) View.VISIBLE else View.GONE
  }

  private fun getItemCount(): Int {
    return adapter.itemCount
  }

  /**
   * Same as the initial update but without the context check, and it is used for event-driven
   * refreshes.
   */
  private fun refreshEmptyView() {
    adapter.refresh()
    val noDataView = view!!.findViewById<LinearLayout>(AppResources.ViewIds.noDataView)
    noDataView.visibility = if (getItemCount() == 0) View.VISIBLE else View.GONE
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Unsubscribing here stops later events from reaching refreshEmptyView, which needs the view.
    EventBus.instance.unsubscribe(this)
  }

  /**
   * The event name is ignored; every subscribed event causes a full refresh.
   */
  override fun onEvent(event: String) {
    refreshEmptyView()
  }
}
