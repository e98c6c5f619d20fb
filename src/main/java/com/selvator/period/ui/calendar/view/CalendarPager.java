package com.selvator.period.ui.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose height follows the month grid of the page currently shown.
 */
public final class CalendarPager extends ViewPager {
    public CalendarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pagerHeightSpec;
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
            gridView = (CalendarGridView) findViewWithTag("gridView" + getCurrentItem());
            // An UNSPECIFIED height lets the grid report the height its own onMeasure derives from
            // the width.
            gridView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pagerHeightSpec = MeasureSpec.makeMeasureSpec(gridView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        } else {
            pagerHeightSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, pagerHeightSpec);
    }
}
