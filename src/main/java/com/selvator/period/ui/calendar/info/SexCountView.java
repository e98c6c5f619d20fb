/*
 * Frame layout that shows the amount of a day's SEX info record between minus and plus buttons.
 * setDate reloads the record, and a missing record or near-zero amount hides the view. A click
 * changes the in-memory count, saves it into the same record and publishes the info-updated event.
 * The view subscribes to that event while attached, so the publish also makes it reload and redraw
 * its own label.
 */
package com.selvator.period.ui.calendar.info;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.InfoDao;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.services.events.EventBus;
import com.selvator.period.services.events.EventListener;
import com.selvator.period.services.events.EventNames;

import java.util.HashMap;

import org.joda.time.LocalDate;

public final class SexCountView extends FrameLayout implements EventListener {
    /**
     * Fetched once, when the view is constructed.
     */
    private InfoDao infoDao = PeriodDatabase.Companion.getInstance().getInfoDao();
    private LocalDate date;
    private int sexCount;
    private HashMap viewCache;

    public SexCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults to today until setDate is called.
        this.date = new LocalDate();
        LayoutInflater.from(context).inflate(R.layout.info_sex_count, this, true);
    }

    public final void setDate(LocalDate date) {
        this.date = date;
        this.updateCount();
    }

    private final void updateCount() {
        Info infoRecord = this.infoDao.findInfo(InfoType.SEX, null, this.date);
        // An absent record or an amount below 0.001 counts as none.
        if (infoRecord == null || infoRecord.getAmount() < 0.001D) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);
        // The cast truncates the amount, so an amount of 2.7 shows as 2.
        this.sexCount = (int) infoRecord.getAmount();
        TextView sexCountLabel = (TextView) this.findCachedView(AppResources.ViewIds.sexCountLabel);
        sexCountLabel.setText(String.valueOf(this.sexCount));
        ((ImageView) this.findCachedView(AppResources.ViewIds.minusButton)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                SexCountView.this.decrementCount();
            }
        });
        ((ImageView) this.findCachedView(AppResources.ViewIds.plusButton)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                SexCountView.this.incrementCount();
            }
        });
    }

    private final void decrementCount() {
        // At a count of 1 the minus button does nothing, so the count never drops below 1 through
        // this button.
        if (this.sexCount <= 1) {
            return;
        }

        --this.sexCount;
        this.saveCount();
    }

    private final void incrementCount() {
        ++this.sexCount;
        this.saveCount();
    }

    /**
     * Re-reads the record instead of keeping one. If the record no longer exists, nothing is saved
     * and no event is published. The label is not set here; it is refreshed when the published
     * event comes back through onEvent.
     */
    private final void saveCount() {
        Info record = this.infoDao.findInfo(InfoType.SEX, null, this.date);
        if (record != null) {
            record.setAmount(this.sexCount);
            this.infoDao.save(record);
            EventBus.instance.publish(EventNames.instance.getInfoUpdatedEvent());
        }
    }

    @Override
    public void onEvent(String event) {
        // Reloads on any delivered event without checking its name.
        this.updateCount();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subscription lasts only while the view is attached, and is removed in
        // onDetachedFromWindow.
        EventBus.instance.subscribe(this, EventNames.instance.getInfoUpdatedEvent());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.instance.unsubscribe(this);
    }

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
