/*
 * Builds a newest-first list of day records for a RecyclerView from periods, notes and infos read
 * through the database DAOs, paging back in time by batches of periods. loadRecords requests one
 * more period than asked for, moves loadEndDate back, reads notes and infos for just the window it
 * moved across, merges everything per date in createRecords, then appends and re-sorts the whole
 * list. While hasMore is true a trailing load-more row is shown, and its click loads six more
 * periods; refresh resets the window and reloads at least as many as were shown. Clicking a record
 * opens either a calendar menu or an info editor for its date.
 */
package com.selvator.period.ui.timeline;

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

import org.joda.time.LocalDate;

public final class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_TIMELINE = 0;
    private static final int VIEW_TYPE_LOAD_MORE = 1;
    /**
     * Number of periods fetched per load-more click, and the minimum refresh reloads.
     */
    private static final int LOAD_MORE_COUNT = 6;

    private final FragmentActivity activity;
    private final LayoutInflater inflater;
    private final Analytics analytics;
    private final MenstruationDao menstruationDao;
    private final InfoDao infoDao;
    private final NoteDao noteDao;
    /**
     * True when the last load found more periods than it kept; it adds the extra load-more row to
     * getItemCount.
     */
    private boolean hasMore;
    /**
     * Every loaded record, re-sorted newest first after each load and read by position in
     * onBindViewHolder.
     */
    private final ArrayList<TimelineRecord> records;
    private List<? extends InfoType> infoTypes;
    /**
     * Lower bound of every query, ten years before the adapter was created.
     */
    private LocalDate earliestDate;
    private LocalDate defaultEndDate;
    /**
     * Upper bound for the next batch. It moves earlier after each load and becomes earliestDate
     * once nothing older remains.
     */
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

        /**
         * Negating compareTo reverses the natural date order; equal dates give 0 and keep their
         * list order.
         */
        public int compareRecords(TimelineRecord record1, TimelineRecord record2) {
            return record1.getDate().compareTo(record2.getDate()) * -1;
        }
    }

    public TimelineAdapter(FragmentActivity activity) {
        super();
        this.activity = activity;
        this.analytics = Analytics.Companion.getInstance();
        this.menstruationDao = PeriodDatabase.Companion.getInstance().getMenstruationDao();
        this.infoDao = PeriodDatabase.Companion.getInstance().getInfoDao();
        this.noteDao = PeriodDatabase.Companion.getInstance().getNoteDao();
        this.inflater = LayoutInflater.from(this.activity);
        this.records = new ArrayList();
        this.infoTypes = new ArrayList();
        this.earliestDate = new LocalDate().minusYears(10);
        this.defaultEndDate = new LocalDate().plusYears(1);
        this.loadEndDate = this.defaultEndDate;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a position at or past the end of records, which exists only while hasMore is true,
        // is the load-more row. With 6 records and more to load, positions 0–5 are timeline rows
        // and 6 is the load-more row.
        return (this.hasMore && position >= this.records.size()) ? VIEW_TYPE_LOAD_MORE : VIEW_TYPE_TIMELINE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_TIMELINE:
                View view = inflater.inflate(R.layout.timeline_item, parent, false);
                return new TimelineViewHolder(this.activity, view, new OpenEditDialogRef(this));
            case VIEW_TYPE_LOAD_MORE:
                View loadMoreView = inflater.inflate(R.layout.load_more_view, parent, false);
                return new LoadMoreViewHolder(loadMoreView);
            default:
                throw new IllegalStateException("Unknown type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each record gets its list neighbours for drawing connecting lines. previous is null at
        // position 0 and next is null for the last record, even when a load-more row follows it.
        if (holder instanceof TimelineViewHolder) {
            TimelineRecord record = this.records.get(position);
            TimelineRecord previous = position > 0 ? this.records.get(position - 1) : null;
            TimelineRecord next = position < this.records.size() - 1 ? this.records.get(position + 1) : null;
            ((TimelineViewHolder) holder).bind(record, previous, next);
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            // The click listener hides the button, so it is made visible again whenever this row
            // is bound.
            loadMoreViewHolder.getLoadMoreButton().setVisibility(View.VISIBLE);
            loadMoreViewHolder.getLoadMoreButton().setOnClickListener(new LoadMoreClickListener());
        }
    }

    @Override
    public int getItemCount() {
        int loadMoreRows = this.hasMore ? 1 : 0;
        return this.records.size() + loadMoreRows;
    }

    private final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private final TextView loadMoreButton;

        public LoadMoreViewHolder(View view) {
            super(view);
            this.loadMoreButton = (TextView) view.findViewById(AppResources.ViewIds.loadMoreButton);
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
            // Hides the clicked button before loading; the button returns when the row is bound
            // again.
            view.setVisibility(View.INVISIBLE);
            TimelineAdapter.this.loadRecords(TimelineAdapter.LOAD_MORE_COUNT);
        }
    }

    public final void refresh() {
        this.loadEndDate = new LocalDate().plusYears(1);
        // Reads the count before clearing. The current record count, but never less than 6,
        // becomes the number of periods to reload, so 14 shown records ask for 14 periods.
        int count = Math.max(this.records.size(), LOAD_MORE_COUNT);
        this.records.clear();
        loadRecords(count);
        notifyDataSetChanged();
    }

    private final void loadRecords(int count) {
        // Asks for count + 1 periods. Getting more than count is how the code learns that older
        // periods remain, without a separate count query.
        List<Menstruation> periods = this.menstruationDao.findBetween(this.earliestDate, this.loadEndDate, String.valueOf(count + 1));
        // The end date is captured before loadEndDate moves. Notes and infos are then read from
        // the new loadEndDate up to the old one (exclusive), so each batch covers only its own
        // window.
        LocalDate previousEndDate = this.loadEndDate;
        // Count or fewer periods means everything down to earliestDate is loaded, so notes and
        // infos are read all the way down to it.
        if (periods.size() <= count) {
            this.hasMore = false;
            this.loadEndDate = this.earliestDate;
        } else {
            this.hasMore = true;
            // Here periods holds at least count + 1 rows, so lastOrNull returns a row and the null
            // check never fires.
            Menstruation lastPeriod = CollectionsKt.lastOrNull(periods);
            if (lastPeriod == null) {
                Intrinsics.throwNpe();
            }
            // The new bound is the day after the dropped extra period ends. With count 6 and a 7th
            // period ending on the 10th, notes and infos from the 11th up to the old end are read
            // now.
            this.loadEndDate = lastPeriod.getToDate().plusDays(1);
            // Drops the extra probe row so exactly count periods are turned into records.
            periods = periods.subList(0, count);
        }
        Collection<TimelineRecord> newRecords = createRecords(periods, this.noteDao.findBetween(this.loadEndDate, previousEndDate), this.infoDao.findBetween(this.loadEndDate, previousEndDate));
        this.records.addAll(newRecords);
        // New records are appended after the old ones and come out of createRecords in insertion
        // order, so the full list is sorted again.
        Collections.sort(this.records, new TimelineAdapter.DateComparator());
        notifyDataSetChanged();
    }

    /**
     * Merges the three lists into one record per date, kept in a LinkedHashMap. A period from Mar
     * 1 to Mar 5 with a note on Mar 3 yields Mar 1 (start), Mar 5 (end) and Mar 3 (period, with
     * note). A one-day period hits the same record twice and gets both start and end.
     */
    private final Collection<TimelineRecord> createRecords(List<Menstruation> periods, List<Note> notes, List<Info> infos) {
        Map<LocalDate, TimelineRecord> recordsByDate = new LinkedHashMap<>();
        LinkedHashSet<LocalDate> periodDays = new LinkedHashSet();
        for (Menstruation menstruation : periods) {
            LocalDate fromDate = menstruation.getFromDate();
            TimelineRecord record = recordsByDate.get(fromDate);
            if (record == null) {
                record = new TimelineRecord(menstruation.getFromDate(), false, false, false, "", Collections.emptyList());
                recordsByDate.put(fromDate, record);
            }
            record.setPeriod(true);
            record.setStart(true);
            LocalDate toDate = menstruation.getToDate();
            record = recordsByDate.get(toDate);
            if (record == null) {
                record = new TimelineRecord(menstruation.getToDate(), false, false, false, "", Collections.emptyList());
                recordsByDate.put(toDate, record);
            }
            record.setPeriod(true);
            record.setEnd(true);
            LocalDate date = menstruation.getFromDate();
            // Inclusive walk over the period's days. Notes and infos on those days are marked as
            // period even though they are neither start nor end; if toDate is before fromDate, no
            // days are added.
            while (date.compareTo(menstruation.getToDate()) <= 0) {
                periodDays.add(date);
                date = date.plusDays(1);
            }
        }
        for (Note note : notes) {
            LocalDate noteDate = note.getDate();
            TimelineRecord record = recordsByDate.get(noteDate);
            if (record == null) {
                record = new TimelineRecord(noteDate, false, false, false, "", Collections.emptyList());
                recordsByDate.put(noteDate, record);
            }
            // A second note on the same date replaces the first one's text.
            record.setNote(note.getText());
            // Uses periodDays, which needs every period in the batch processed before any note or
            // info.
            record.setPeriod(periodDays.contains(noteDate));
        }
        // Groups infos by date first, so each date gets its own list sorted by type order.
        Map<LocalDate, List<Info>> infosByDate = new LinkedHashMap<>();
        for (Info info : infos) {
            LocalDate date = info.getDate();
            List<Info> dateInfos = infosByDate.get(date);
            if (dateInfos == null) {
                dateInfos = new ArrayList<>();
                infosByDate.put(date, dateInfos);
            }
            dateInfos.add(info);
        }
        for (Map.Entry<LocalDate, List<Info>> entry : infosByDate.entrySet()) {
            LocalDate date = entry.getKey();
            List<Info> sortedInfos = CollectionsKt.sortedWith(entry.getValue(), new InfoTypeComparator());
            TimelineRecord record = recordsByDate.get(date);
            if (record == null) {
                record = new TimelineRecord(date, false, false, false, "", Collections.emptyList());
                recordsByDate.put(date, record);
            }
            record.setInfos(sortedInfos);
            record.setPeriod(periodDays.contains(date));
        }
        return recordsByDate.values();
    }

    private final void openEditDialog(TimelineRecord timelineRecord) {
        // Period days open the calendar menu with its period option hidden, set after show().
        // Other days go straight to the info editor fragment for that date.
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
}
