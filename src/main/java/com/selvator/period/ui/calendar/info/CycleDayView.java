/*
 * Frame layout that inflates cycle_day_view and shows a cycle day number in a CanvasTextView, at
 * text size 26 in the symptoms colour. setCycleDay stores the number and pushes it as the view's
 * text. findCachedView looks up a child by id once and keeps it in a map for later calls.
 */
package com.selvator.period.ui.calendar.info;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.selvator.period.AppResources;
import com.selvator.period.R;

import java.util.HashMap;

public final class CycleDayView extends FrameLayout {
    /**
     * Starts at 0, so the view shows "0" until setCycleDay is called.
     */
    private int cycleDay;
    private HashMap viewCache;

    public CycleDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation attaches the children to this layout and has to come before any findCachedView
        // lookup.
        LayoutInflater.from(this.getContext()).inflate(R.layout.cycle_day_view, this, true);
        ((CanvasTextView) this.findCachedView(AppResources.ViewIds.cycleDayImage)).setTextSize(26);
        ((CanvasTextView) this.findCachedView(AppResources.ViewIds.cycleDayImage)).setText(String.valueOf(this.cycleDay));
        ((CanvasTextView) this.findCachedView(AppResources.ViewIds.cycleDayImage)).setColor(ContextCompat.getColor(context, R.color.symptoms));
    }

    public final int getCycleDay() {
        return this.cycleDay;
    }

    public final void setCycleDay(int cycleDay) {
        this.cycleDay = cycleDay;
        ((CanvasTextView) this.findCachedView(AppResources.ViewIds.cycleDayImage)).setText(String.valueOf(cycleDay));
    }

    /**
     * Creates the cache on first use. A missing child is stored as null, and because get then
     * returns null it is looked up again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
