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
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Binds one timeline row. The previous and next records are its newer and older neighbours in the
 * newest-first list.
 */
public final class TimelineViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final View view;
    private final DateTimeFormatter dayFormatter;
    private final Function1<TimelineRecord, Unit> itemClickListener;
    private TimelineRecord record;

    public TimelineViewHolder(Context context, View view, Function1<? super TimelineRecord, Unit> itemClickListener) {
        super(view);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(itemClickListener, "itemClickListener");
        this.context = context;
        this.view = view;

        this.itemClickListener = (Function1<TimelineRecord, Unit>) itemClickListener;
        this.dayFormatter = createDayFormatter();
    }

    public final void bind(TimelineRecord record, TimelineRecord previous, TimelineRecord next) {
        Intrinsics.checkParameterIsNotNull(record, "record");
        this.record = record;

        String statusText = getStatusText(record);

        //Fill timeline data
        TextView textView = (TextView) this.view.findViewById(AppResources.ViewIds.date);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.date");
        textView.setText(formatDate(record));
        TextView textView2 = (TextView) this.view.findViewById(AppResources.ViewIds.text);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "view.text");
        textView2.setText(statusText);
        TextView textView3 = (TextView) this.view.findViewById(AppResources.ViewIds.text);
        Intrinsics.checkExpressionValueIsNotNull(textView3, "view.text");
        // Days with no period start or end show no status line at all.
        textView3.setVisibility(statusText.length() == 0 ? View.GONE : View.VISIBLE);
        TextView textView4 = (TextView) this.view.findViewById(AppResources.ViewIds.noteView);
        Intrinsics.checkExpressionValueIsNotNull(textView4, "view.noteView");
        textView4.setText(record.getNote());
        TextView textView5 = (TextView) this.view.findViewById(AppResources.ViewIds.noteView);
        Intrinsics.checkExpressionValueIsNotNull(textView5, "view.noteView");
        // An empty note hides the note view instead of leaving a blank line.
        textView5.setVisibility(record.getNote().length() == 0 ? View.GONE : View.VISIBLE);

        LinearLayout linearLayout = (LinearLayout) this.view.findViewById(AppResources.ViewIds.iconsContainer);
        // Holders are recycled, so old icons must be removed before adding this record's icons, or
        // they pile up.
        linearLayout.removeAllViews();
        for (Info it : record.getInfos()) {
            InfoView anInfoIconView = new InfoView(this.context);
            anInfoIconView.bindInfo(it);
            ((LinearLayout) this.view.findViewById(AppResources.ViewIds.iconsContainer)).addView(anInfoIconView);
        }

        LinearLayout linearLayout2 = (LinearLayout) this.view.findViewById(AppResources.ViewIds.iconsContainer);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout2, "view.iconsContainer");
        // The icon row is hidden when the record has no infos.
        linearLayout2.setVisibility(record.getInfos().isEmpty() ? View.GONE : View.VISIBLE);

        ((ImageView) this.view.findViewById(AppResources.ViewIds.menu)).setOnClickListener(createMenuClickListener());
        ((LinearLayout) this.view.findViewById(AppResources.ViewIds.record)).setOnClickListener(createMenuClickListener());

        updateLines(previous, next);
    }

    private void updateLines(TimelineRecord previous, TimelineRecord next) {
        View view = this.view.findViewById(AppResources.ViewIds.lineTop);
        Intrinsics.checkExpressionValueIsNotNull(view, "view.lineTop");
        // The first row has no line above it and the last row none below, so the timeline does not
        // run past its ends.
        view.setVisibility(previous == null ? View.INVISIBLE : View.VISIBLE);
        View view2 = this.view.findViewById(AppResources.ViewIds.lineBottom);
        Intrinsics.checkExpressionValueIsNotNull(view2, "view.lineBottom");
        view2.setVisibility(next == null ? View.INVISIBLE : View.VISIBLE);
        if (record.isPeriod()) {
            setCircleColor(R.color.period);

            // The upper line is highlighted only when the newer neighbour is also a period day and
            // does not start a period. That is, the span continues past this row.
            if (previous != null && previous.isPeriod() && previous.isStart() == false) {
                View v1 = this.view.findViewById(AppResources.ViewIds.lineTop);
                Intrinsics.checkExpressionValueIsNotNull(v1, "view.lineTop");
                highlightLine(v1, true);
            } else {
                View v1 = this.view.findViewById(AppResources.ViewIds.lineTop);
                Intrinsics.checkExpressionValueIsNotNull(v1, "view.lineTop");
                highlightLine(v1, false);
            }

            // The lower line follows the same rule with the older neighbour: it must be a period
            // day that does not end a period.
            if (next != null && next.isPeriod() && next.isEnd() == false) {
                View v2 = this.view.findViewById(AppResources.ViewIds.lineBottom);
                Intrinsics.checkExpressionValueIsNotNull(v2, "view.lineBottom");
                highlightLine(v2, true);

            } else {
                View v2 = this.view.findViewById(AppResources.ViewIds.lineBottom);
                Intrinsics.checkExpressionValueIsNotNull(v2, "view.lineBottom");
                highlightLine(v2, false);
            }
        } else {
            setCircleColor(R.color.divider);

            View v1 = this.view.findViewById(AppResources.ViewIds.lineTop);
            Intrinsics.checkExpressionValueIsNotNull(v1, "view.lineTop");
            highlightLine(v1, false);

            View v2 = this.view.findViewById(AppResources.ViewIds.lineBottom);
            Intrinsics.checkExpressionValueIsNotNull(v2, "view.lineBottom");
            highlightLine(v2, false);
        }
    }

    private void setCircleColor(int res) {
        ImageView imageView = (ImageView) this.view.findViewById(AppResources.ViewIds.circle);
        int color = ContextCompat.getColor(this.context, res);
        imageView.setColorFilter(color);
    }

    private void highlightLine(View lineView, boolean highlight) {
        int lineColor = highlight ? R.color.period : R.color.divider;
        // Highlighted lines are width 2 and plain lines width 1, converted with the context's
        // resources before being set as the layout width.
        float lineWidth = (float) (highlight ? 2 : 1);
        lineView.setBackgroundColor(ContextCompat.getColor(this.context, lineColor));
        lineView.getLayoutParams().width = com.wdullaer.materialdatetimepicker.Utils.dpToPx(lineWidth, this.context.getResources());
    }

    /**
     * The record is read when the click happens, not when the listener is built, so a recycled
     * holder reports the record it currently shows.
     */
    private View.OnClickListener createMenuClickListener() {
        return new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function1<TimelineRecord, Unit> listener = TimelineViewHolder.this.itemClickListener;
                TimelineRecord clickedRecord = TimelineViewHolder.this.record;
                if (clickedRecord == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("record");
                }
                listener.invoke(clickedRecord);
            }
        };
    }

    private String getStatusText(TimelineRecord record) {
        String string;
        // A record that both starts and ends a period, as in a one-day period, gets the combined
        // label rather than either single one.
        if (record.isStart() && record.isEnd()) {
            string = this.context.getString(R.string.timeline_period);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.timeline_period)");
        } else if (record.isStart()) {
            string = this.context.getString(R.string.timeline_period_start);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.timeline_period_start)");
        } else if (record.isEnd()) {
            string = this.context.getString(R.string.timeline_period_end);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.timeline_period_end)");
        } else {
            string = "";
        }
        return string;
    }

    private String formatDate(TimelineRecord record) {
        String string;
        LocalDate date = record.getDate();
        // Today's date is shown as a word instead of a formatted date.
        if (Intrinsics.areEqual(new LocalDate(), (Object) date)) {
            string = this.context.getString(R.string.calendar_today);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.calendar_today)");
        } else {
            string = this.dayFormatter.print((ReadablePartial) date);
            Intrinsics.checkExpressionValueIsNotNull(string, "dayFormatter.print(date)");
        }
        return string;
    }

    private DateTimeFormatter createDayFormatter() {
        DateTimeFormatter forPattern;

        // English puts the month first, as in "Mar 5". Other locales get the day first, as in "5
        // Mar".
        if (AppLocale.getInstance().isEnglish()) {
            forPattern = DateTimeFormat.forPattern("MMM d");
            Intrinsics.checkExpressionValueIsNotNull(forPattern, "DateTimeFormat.forPattern(\"MMM d\")");
        } else {
            forPattern = DateTimeFormat.forPattern("d MMM");
            Intrinsics.checkExpressionValueIsNotNull(forPattern, "DateTimeFormat.forPattern(\"d MMM\")");
        }
        return forPattern;
    }
}
