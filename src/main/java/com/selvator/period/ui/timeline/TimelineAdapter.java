package com.selvator.period.ui.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.InfoDao;
import com.selvator.period.db.dao.MenstruationDao;
import com.selvator.period.db.dao.NoteDao;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.model.Note;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.ui.calendar.CalendarMenuDialog;
import com.selvator.period.ui.calendar.info.InfoEditorFragment;
import com.selvator.period.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.ReadablePartial;

public final class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final Companion Companion = new Companion();
    private static final int VIEW_TYPE_TIMELINE = 0;
    private static final int VIEW_TYPE_LOAD_MORE = 1;
    private static final int LOAD_MORE_COUNT = 6;

    private final FragmentActivity activity;
    private final LayoutInflater inflater;
    private final Analytics preferences;
    private final MenstruationDao menstruationDao;
    private final InfoDao infoDao;
    private final NoteDao noteDao;
    private boolean hasMore;
    private final ArrayList<TimelineRecord> records;
    private List<? extends InfoType> infoTypes;
    private LocalDate earliestDate;
    private LocalDate defaultEndDate;
    private LocalDate loadEndDate;

    /**
     * Orders records from the newest date to the oldest.
     */
    private static final class DateComparator implements Comparator {
        public DateComparator() {
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareRecords((TimelineRecord) obj, (TimelineRecord) obj2);
        }

        public int compareRecords(TimelineRecord record1, TimelineRecord record2) {
            Intrinsics.checkParameterIsNotNull(record1, "record1");
            Intrinsics.checkParameterIsNotNull(record2, "record2");
            // Reversing the natural date order puts the latest date first.
            int compareTo = record1.getDate().compareTo((ReadablePartial) record2.getDate()) * -1;
            return compareTo;
        }
    }

    public TimelineAdapter(FragmentActivity activity) {
        super();
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        this.preferences = Analytics.Companion.getInstance();
        this.menstruationDao = PeriodDatabase.Companion.getInstance().getMenstruationDao();
        this.infoDao = PeriodDatabase.Companion.getInstance().getInfoDao();
        this.noteDao = PeriodDatabase.Companion.getInstance().getNoteDao();
        this.inflater = LayoutInflater.from((Context) this.activity);
        this.records = new ArrayList();
        this.infoTypes = (List) new ArrayList();
        // Periods are only looked up between ten years back and one year ahead of the day the
        // adapter is built.
        LocalDate minusYears = new LocalDate().minusYears(10);
        Intrinsics.checkExpressionValueIsNotNull(minusYears, "LocalDate().minusYears(10)");
        this.earliestDate = minusYears;
        LocalDate plusYears = new LocalDate().plusYears(1);
        Intrinsics.checkExpressionValueIsNotNull(plusYears, "LocalDate().plusYears(1)");
        this.defaultEndDate = plusYears;
        this.loadEndDate = this.defaultEndDate;
    }

    @Override
    public int getItemViewType(int i) {
        // The only position past the last record is the load-more row, and it exists only while
        // hasMore is set.
        return (this.hasMore && i >= this.records.size()) ? VIEW_TYPE_LOAD_MORE : VIEW_TYPE_TIMELINE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        switch (viewType) {
            case VIEW_TYPE_TIMELINE:
                View view = inflater.inflate(R.layout.timeline_item, parent, false);
                Context context = (Context) this.activity;
                Intrinsics.checkExpressionValueIsNotNull(view, "view");
                return (RecyclerView.ViewHolder) new TimelineViewHolder(context, view, new OpenEditDialogRef(this));
            case VIEW_TYPE_LOAD_MORE:
                View view2 = inflater.inflate(R.layout.load_more_view, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(view2, "view");
                return new LoadMoreViewHolder(view2);
            default:
                throw new IllegalStateException("Unknown type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        if (holder instanceof TimelineViewHolder) {
            Object obj = this.records.get(position);
            Intrinsics.checkExpressionValueIsNotNull(obj, "records[position]");
            TimelineRecord timelineRecord = (TimelineRecord) obj;
            TimelineRecord timelineRecord2 = position > 0 ? this.records.get(position - 1) : null;
            TimelineRecord timelineRecord3 = position < CollectionsKt.getLastIndex(this.records) ? this.records.get(position + 1) : null;
            ((TimelineViewHolder) holder).bind(timelineRecord, timelineRecord2, timelineRecord3);
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.getLoadMoreButton().setVisibility(View.VISIBLE);
            loadMoreViewHolder.getLoadMoreButton().setOnClickListener((View.OnClickListener) new LoadMoreClickListener());
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the load-more row when more periods can be loaded.
        int i = this.hasMore ? 1 : 0;
        return this.records.size() + i;
    }

    private final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private final TextView loadMoreButton;

        public LoadMoreViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            TextView textView = (TextView) view.findViewById(AppResources.ViewIds.loadMoreButton);
            Intrinsics.checkExpressionValueIsNotNull(textView, "view.loadMoreButton");
            this.loadMoreButton = textView;
        }

        public final TextView getLoadMoreButton() {
            return loadMoreButton;
        }
    }

    private final class LoadMoreClickListener implements View.OnClickListener {
        public LoadMoreClickListener() {
        }

        @Override
        public void onClick(View view) {
            Intrinsics.checkParameterIsNotNull(view, "v");
            // The button is hidden while loading, and the next bind makes it visible again.
            // INVISIBLE keeps its layout space.
            view.setVisibility(View.INVISIBLE);
            TimelineAdapter.this.loadRecords(TimelineAdapter.LOAD_MORE_COUNT);
        }
    }

    public final void refresh() {
        LocalDate plusYears = new LocalDate().plusYears(1);
        Intrinsics.checkExpressionValueIsNotNull(plusYears, "LocalDate().plusYears(1)");
        // The window restarts one year ahead of today, so the reload begins again from the newest
        // periods.
        this.loadEndDate = plusYears;
        // Reloads at least as many periods as there are rows now, and never fewer than
        // LOAD_MORE_COUNT. For example, 3 rows reload 6 periods and 20 rows reload 20.
        int max = Math.max(this.records.size(), LOAD_MORE_COUNT);
        this.records.clear();
        loadRecords(max);
        notifyDataSetChanged();
    }

    private final void loadRecords(int i) {
        // Asks for one more period than requested. An extra result is the only sign that older
        // periods remain. For example, a count of 6 returning 7 rows means more exist.
        List periods = this.menstruationDao.findBetween(this.earliestDate, this.loadEndDate, String.valueOf(i + 1));
        // The end date is captured before loadEndDate moves. Notes and infos are then read from
        // the new loadEndDate up to the old one (exclusive), so each batch covers only its own
        // window.
        LocalDate previousEndDate = this.loadEndDate;
        // Found no more than requested, so this is the oldest batch. The window is closed at
        // earliestDate and the load-more row disappears.
        if (periods.size() <= i) {
            this.hasMore = false;
            this.loadEndDate = this.earliestDate;
        } else {
            this.hasMore = true;
            Object obj = CollectionsKt.lastOrNull(periods);
            if (obj == null) {
                Intrinsics.throwNpe();
            }
            // The next batch ends the day after this period's toDate, and it is used as the lower
            // bound of this batch's note and info query.
            LocalDate plusDays2 = ((Menstruation) obj).getToDate().plusDays(1);
            Intrinsics.checkExpressionValueIsNotNull(plusDays2, "latestPeriod.toDate.plusDays(1)");
            this.loadEndDate = plusDays2;
            // Drops the extra probe row so exactly i periods are turned into records.
            periods = periods.subList(0, i);
        }
        LocalDate localDate = this.loadEndDate;
        Collection createRecords = createRecords(periods, this.noteDao.findBetween(localDate, previousEndDate), this.infoDao.findBetween(localDate, previousEndDate));
        this.records.addAll(createRecords);
        // New records are appended after the existing ones, so the whole list is re-sorted newest
        // first.
        Collections.sort((List) this.records, (Comparator) new TimelineAdapter.DateComparator());
        notifyDataSetChanged();
    }

    /**
     * Builds at most one record per date. A date that ends one period and starts another, or a
     * one-day period, gets both start and end set on the same record.
     */
    private final Collection createRecords(List<Menstruation> list, List<Note> list2, List<Info> list3) {
        Map linkedHashMap = new LinkedHashMap();
        LinkedHashSet<LocalDate> linkedHashSet = new LinkedHashSet();
        for (Menstruation menstruation : list) {
            LocalDate fromDate = menstruation.getFromDate();
            Object obj = (TimelineRecord) linkedHashMap.get(fromDate);
            if (obj == null) {
                obj = new TimelineRecord(menstruation.getFromDate(), false, false, false, null, null, 62, null);
                linkedHashMap.put(fromDate, obj);
            }
            TimelineRecord timelineRecord = (TimelineRecord) obj;
            timelineRecord.setPeriod(true);
            timelineRecord.setStart(true);
            LocalDate toDate2 = menstruation.getToDate();
            obj = (TimelineRecord) linkedHashMap.get(toDate2);
            if (obj == null) {
                obj = new TimelineRecord(menstruation.getToDate(), false, false, false, null, null, 62, null);
                linkedHashMap.put(toDate2, obj);
            }
            timelineRecord = (TimelineRecord) obj;
            timelineRecord.setPeriod(true);
            timelineRecord.setEnd(true);
            LocalDate fromDate2 = menstruation.getFromDate();
            // The loop includes both ends, so every day from fromDate to toDate is marked as a
            // period day.
            while (fromDate2.compareTo((ReadablePartial) menstruation.getToDate()) <= 0) {
                linkedHashSet.add(fromDate2);
                fromDate2 = fromDate2.plusDays(1);
                Intrinsics.checkExpressionValueIsNotNull(fromDate2, "date.plusDays(1)");
            }
        }
        for (Note note : list2) {
            LocalDate noteDate = note.getDate();
            Object obj = (TimelineRecord) linkedHashMap.get(noteDate);
            if (obj == null) {
                obj = new TimelineRecord(noteDate, false, false, false, null, null, 62, null);
                linkedHashMap.put(noteDate, obj);
            }
            TimelineRecord timelineRecord2 = (TimelineRecord) obj;
            timelineRecord2.setNote(note.getText());
            // A note date is flagged as a period day only if some period of this batch covers it.
            timelineRecord2.setPeriod(linkedHashSet.contains(noteDate));
        }
        Iterable<Info> iterable = list3;
        Map linkedHashMap2 = new LinkedHashMap();
        for (Object obj2 : iterable) {
            Info info = (Info) obj2;
            LocalDate date = info.getDate();
            Object obj3 = linkedHashMap2.get(date);
            if (obj3 == null) {
                obj3 = new ArrayList();
                linkedHashMap2.put(date, obj3);
            }
            ((List) obj3).add(obj2);
        }
        // Infos are grouped by date and then ordered by type before being attached, so every date
        // shows its icons in a fixed order.
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap2.entrySet()) {
            LocalDate localDate = (LocalDate) entry.getKey();
            List<Info> sortedInfos = CollectionsKt.sortedWith((Iterable) entry.getValue(), new InfoTypeComparator());
            Object obj3 = (TimelineRecord) linkedHashMap.get(localDate);
            if (obj3 == null) {
                obj3 = new TimelineRecord(localDate, false, false, false, null, null, 62, null);
                linkedHashMap.put(localDate, obj3);
            }
            TimelineRecord timelineRecord3 = (TimelineRecord) obj3;
            timelineRecord3.setInfos(sortedInfos);
            timelineRecord3.setPeriod(linkedHashSet.contains(localDate));
        }
        // The values come back in insertion order, and the caller sorts them by date afterwards.
        return linkedHashMap.values();
    }

    private final void openEditDialog(TimelineRecord timelineRecord) {
        // Period days open the calendar menu with the period option hidden. Other days open the
        // info editor for that date.
        if (timelineRecord.isPeriod()) {
            CalendarMenuDialog calendarMenuDialog = new CalendarMenuDialog(this.activity, timelineRecord.getDate());
            calendarMenuDialog.show();
            calendarMenuDialog.setPeriodVisible(false);
            return;
        }
        DialogUtils.showFragment((Fragment) InfoEditorFragment.Companion.newInstance(timelineRecord.getDate()), this.activity);
    }

    // Passes a clicked timeline record on to openEditDialog.
    private static final class OpenEditDialogRef implements Function1<TimelineRecord, Unit> {
        private final TimelineAdapter adapter;

        OpenEditDialogRef(TimelineAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public Unit invoke(TimelineRecord record) {
            adapter.openEditDialog(record);
            return Unit.INSTANCE;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
