package com.selvator.period.ui.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.selvator.period.AppResources;

import java.util.HashMap;

/**
 * ViewPager whose height follows the month grid of the page currently shown.
 */
public final class CalendarPager extends ViewPager {
    private HashMap viewCache;

    public CalendarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMeasureSpec2;
        CalendarGridView gridView;
        // ViewPager adds its pages while it measures, so a first measure without them (after the
        // view is rebuilt) runs super once to add them before the grid is looked up below.
        if (getChildCount() != 3) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // The current page's grid is only looked up when exactly three children are attached;
        // otherwise the parent's height spec passes through unchanged.
        if (getChildCount() == 3) {
            // Size the pager to the height of the grid of the current page
            gridView = (CalendarGridView) ((CalendarPager) findCachedViewById(AppResources.ViewIds.calendarViewPager)).findViewWithTag("gridView" + getCurrentItem());
            // Mode 0 is UNSPECIFIED, so the grid reports the height its own onMeasure derives from
            // the width.
            gridView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, 0));
            heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(gridView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec2 = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec2);
    }

    /**
     * Caches findViewById results by id. A null result is stored but reads back as null, so a
     * missing view is looked up again on every call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view2 = (View) this.viewCache.get(Integer.valueOf(i));
        if (view2 != null) {
            return view2;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
