/*
 * Renders one TimelineRecord as a timeline row: a date label, period status text, an optional
 * note, a row of InfoView icons, and a circle with connecting lines above and below it. bind
 * stores the record, fills the views, then calls updateLines with the neighbouring records the
 * adapter passes in. Clicks on the menu icon or the row hand the stored record to the listener
 * given at construction. Period days draw the circle in the period color and thicken a line only
 * when the neighbour on that side is inside the same period.
 */
package com.selvator.period.ui.timeline;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.services.AppLocale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class TimelineViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final View view;
    private final DateTimeFormatter dayFormatter;
    /**
     * Receives the bound record on click; the adapter passes one that opens its edit dialog.
     */
    private final Function1<? super TimelineRecord, Unit> itemClickListener;
    /**
     * Set by bind and read by the click listeners, so a click shows the record bound most
     * recently.
     */
    private TimelineRecord record;

    public TimelineViewHolder(Context context, View view, Function1<? super TimelineRecord, Unit> itemClickListener) {
        super(view);
        this.context = context;
        this.view = view;

        this.itemClickListener = itemClickListener;
        this.dayFormatter = createDayFormatter();
    }

    public final void bind(TimelineRecord record, TimelineRecord previous, TimelineRecord next) {
        this.record = record;

        String statusText = getStatusText(record);

        //Fill timeline data
        TextView dateView = (TextView) this.view.findViewById(AppResources.ViewIds.date);
        dateView.setText(formatDate(record));
        TextView statusView = (TextView) this.view.findViewById(AppResources.ViewIds.text);
        statusView.setText(statusText);
        // The status is empty for days that neither start nor end a period, and the view is then
        // removed from layout.
        statusView.setVisibility(statusText.length() == 0 ? View.GONE : View.VISIBLE);
        TextView noteView = (TextView) this.view.findViewById(AppResources.ViewIds.noteView);
        noteView.setText(record.getNote());
        noteView.setVisibility(record.getNote().length() == 0 ? View.GONE : View.VISIBLE);

        LinearLayout iconsContainer = (LinearLayout) this.view.findViewById(AppResources.ViewIds.iconsContainer);
        // Holders are recycled, so icons from the previously bound record must be cleared before
        // adding this record's; otherwise they would pile up.
        iconsContainer.removeAllViews();
        for (Info info : record.getInfos()) {
            InfoView infoView = new InfoView(this.context);
            infoView.bindInfo(info);
            iconsContainer.addView(infoView);
        }

        iconsContainer.setVisibility(record.getInfos().isEmpty() ? View.GONE : View.VISIBLE);

        ((ImageView) this.view.findViewById(AppResources.ViewIds.menu)).setOnClickListener(createMenuClickListener());
        ((LinearLayout) this.view.findViewById(AppResources.ViewIds.record)).setOnClickListener(createMenuClickListener());

        updateLines(previous, next);
    }

    /**
     * The list runs newest first, so previous is the later day above and next is the earlier day
     * below. For a period from Mar 1 to Mar 5 with a note on Mar 3, the Mar 3 row highlights both
     * lines. Mar 1 keeps a plain bottom line because the row below is an earlier period's end, so
     * the colored line never spans the gap between two periods.
     */
    private void updateLines(TimelineRecord previous, TimelineRecord next) {
        View lineTop = this.view.findViewById(AppResources.ViewIds.lineTop);
        lineTop.setVisibility(previous == null ? View.INVISIBLE : View.VISIBLE);
        View lineBottom = this.view.findViewById(AppResources.ViewIds.lineBottom);
        lineBottom.setVisibility(next == null ? View.INVISIBLE : View.VISIBLE);
        if (record.isPeriod()) {
            setCircleColor(R.color.period);

            // A start row above means the later neighbour begins a different period, so the line
            // is not colored.
            if (previous != null && previous.isPeriod() && !previous.isStart()) {
                highlightLine(lineTop, true);
            } else {
                highlightLine(lineTop, false);
            }

            if (next != null && next.isPeriod() && !next.isEnd()) {
                highlightLine(lineBottom, true);
            } else {
                highlightLine(lineBottom, false);
            }
        } else {
            setCircleColor(R.color.divider);

            highlightLine(lineTop, false);
            highlightLine(lineBottom, false);
        }
    }

    private void setCircleColor(int res) {
        ImageView imageView = (ImageView) this.view.findViewById(AppResources.ViewIds.circle);
        int color = ContextCompat.getColor(this.context, res);
        imageView.setColorFilter(color);
    }

    private void highlightLine(View lineView, boolean highlight) {
        int lineColor = highlight ? R.color.period : R.color.divider;
        // Highlighted lines are 2 dp wide and others 1 dp, converted to pixels with the date
        // picker library's helper.
        float lineWidth = (float) (highlight ? 2 : 1);
        lineView.setBackgroundColor(ContextCompat.getColor(this.context, lineColor));
        lineView.getLayoutParams().width = com.wdullaer.materialdatetimepicker.Utils.dpToPx(lineWidth, this.context.getResources());
    }

    private View.OnClickListener createMenuClickListener() {
        return new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function1<? super TimelineRecord, Unit> listener = TimelineViewHolder.this.itemClickListener;
                TimelineRecord clickedRecord = TimelineViewHolder.this.record;
                // record is null only if a click arrives before the first bind; the Kotlin runtime
                // call then throws.
                if (clickedRecord == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("record");
                }
                listener.invoke(clickedRecord);
            }
        };
    }

    private String getStatusText(TimelineRecord record) {
        String text;
        if (record.isStart() && record.isEnd()) {
            text = this.context.getString(R.string.timeline_period);
        } else if (record.isStart()) {
            text = this.context.getString(R.string.timeline_period_start);
        } else if (record.isEnd()) {
            text = this.context.getString(R.string.timeline_period_end);
        } else {
            text = "";
        }
        return text;
    }

    private String formatDate(TimelineRecord record) {
        String text;
        LocalDate date = record.getDate();
        // Compared against the current date at bind time, so today's row reads as today instead of
        // a formatted date.
        if (new LocalDate().equals(date)) {
            text = this.context.getString(R.string.calendar_today);
        } else {
            text = this.dayFormatter.print(date);
        }
        return text;
    }

    /**
     * Built once per holder. English puts the month first, as in "Mar 5"; other locales use "5
     * Mar".
     */
    private DateTimeFormatter createDayFormatter() {
        DateTimeFormatter formatter;

        if (AppLocale.getInstance().isEnglish()) {
            formatter = DateTimeFormat.forPattern("MMM d");
        } else {
            formatter = DateTimeFormat.forPattern("d MMM");
        }
        return formatter;
    }
}
