/*
 * Settings row view with a title, an optional description and an arrow; its whole area runs a
 * replaceable click action. The constructor inflates the row layout into this view and attaches
 * one click listener. setTitleAndDescription fills in the texts and looks up child views through a
 * small cache keyed by id.
 */
package com.selvator.period.ui.settings.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.period.AppResources;
import com.selvator.period.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SettingsArrowView extends RelativeLayout {
    private HashMap viewCache;
    private Function0<Unit> onArrowClick;

    public SettingsArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.onArrowClick = (Function0<Unit>) NoOpAction.INSTANCE;
        // With attachToRoot true, inflate returns this view itself, so the listener below covers
        // the whole row.
        View view = LayoutInflater.from(context).inflate(R.layout.settings_arrow_view, (ViewGroup) this, true);
        view.setOnClickListener((OnClickListener) new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The action is read through the getter at click time, so an action set after
                // construction is the one that runs.
                getOnArrowClick().invoke();
            }
        });
    }

    public final Function0<Unit> getOnArrowClick() {
        return this.onArrowClick;
    }

    public final void setOnArrowClick(Function0<Unit> onArrowClick) {
        this.onArrowClick = onArrowClick;
    }

    public final void setTitleAndDescription(String title) {
        // Passing an empty description hides the description view.
        this.setTitleAndDescription(title, "");
    }

    public final void setTitleAndDescription(String title, String description) {
        TextView label = (TextView) this.findCachedView(AppResources.ViewIds.label);
        label.setText((CharSequence) title);
        CharSequence descriptionText = (CharSequence) description;
        boolean isEmpty;
        if (descriptionText.length() == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        if (isEmpty) {
            TextView descriptionView = (TextView) this.findCachedView(AppResources.ViewIds.descriptionView);
            // GONE rather than INVISIBLE, so the hidden description takes no layout space.
            descriptionView.setVisibility(View.GONE);
        } else {
            TextView descriptionView = (TextView) this.findCachedView(AppResources.ViewIds.descriptionView);
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView = (TextView) this.findCachedView(AppResources.ViewIds.descriptionView);
            descriptionView.setText(descriptionText);
        }

    }

    /**
     * Creates the map on first use and stores each lookup under its id. A null result is stored
     * too, so an id that findViewById does not find is looked up again on every call.
     */
    public View findCachedView(int id) {
        View found;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        if ((view = (View) this.viewCache.get(id)) == null) {
            found = this.findViewById(id);
            this.viewCache.put(id, found);
            view = found;
        }

        return view;
    }
}
