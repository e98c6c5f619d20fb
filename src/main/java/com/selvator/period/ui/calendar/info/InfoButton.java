/*
 * Toggle button built with a SMALL or LARGE layout chosen at construction, showing an icon tinted
 * with color and a title. The setters for icon, color, title and active only store values;
 * bindViews pushes them to the child views. For LARGE, bindViews also shows the selection image
 * and wires the click. A click flips active, rebinds and reports the new state to onToggle, which
 * starts as a no-op. Callers therefore set the properties first and then call bindViews.
 */
package com.selvator.period.ui.calendar.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.period.AppResources;
import com.selvator.period.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InfoButton extends FrameLayout {
    private boolean active;
    private String title;
    private int color;
    private Drawable icon;
    private final Size size;
    /**
     * Starts as the no-op listener, so toggle can invoke it without a null check before a real
     * listener is set.
     */
    private Function1<? super Boolean, Unit> onToggle;
    private HashMap viewCache;

    public InfoButton(Context context, Size size) {
        super(context);
        this.size = size;
        this.onToggle = NoOpToggleListener.INSTANCE;
        this.title = "";
        // Because size is final, the layout chosen here stays fixed for the button's lifetime.
        int layoutId = this.size == Size.SMALL ? R.layout.info_button_view_small : R.layout.info_button_view_large;
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    public final Size getSize() {
        return this.size;
    }

    /**
     * An unchecked cast narrows the stored wildcard type to Function1<Boolean, Unit> for callers.
     */
    public final Function1<Boolean, Unit> getOnToggle() {
        return (Function1<Boolean, Unit>) this.onToggle;
    }

    public final void setOnToggle(Function1<? super Boolean, Unit> onToggle) {
        this.onToggle = onToggle;
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * Does not update the selection image; bindViews has to be called afterwards for the change to
     * show.
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * SMALL buttons get no click listener here, so they never toggle through this path. Each call
     * on a LARGE button replaces its previous click listener.
     */
    public final void bindViews() {
        ((ImageView) this.findCachedView(AppResources.ViewIds.iconView)).setImageDrawable(this.icon);
        ((ImageView) this.findCachedView(AppResources.ViewIds.iconView)).setColorFilter(this.color);
        TextView labelView = (TextView) this.findCachedView(AppResources.ViewIds.labelView);
        labelView.setText(this.title);
        // The selectionView and button ids are looked up only for LARGE, so the small layout does
        // not need to contain them.
        if (this.size == Size.LARGE) {
            ImageView selectionView = (ImageView) this.findCachedView(AppResources.ViewIds.selectionView);
            selectionView.setVisibility(this.active ? View.VISIBLE : View.GONE);
            RelativeLayout button = (RelativeLayout) this.findCachedView(AppResources.ViewIds.button);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    InfoButton.this.toggle();
                }
            });
        }

    }

    /**
     * Ignores clicks while the view is not clickable. Otherwise it flips the state and rebinds
     * before notifying, so the listener and the selection image both see the updated state.
     */
    private final void toggle() {
        if (!this.isClickable()) {
            return;
        }

        this.active = !this.active;
        this.bindViews();
        this.onToggle.invoke(this.active);
    }

    /**
     * Creates the cache on first use; a child that is not found is looked up again on each call,
     * because the stored null reads as a miss.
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


    public enum Size {
        SMALL,
        LARGE
    }

    /**
     * Default listener that accepts the new state and does nothing with it.
     */
    static final class NoOpToggleListener implements Function1<Boolean, Unit> {
        public static final NoOpToggleListener INSTANCE = new NoOpToggleListener();

        NoOpToggleListener() {
        }

        @Override
        public Unit invoke(Boolean value) {
            this.onToggle(value);
            return Unit.INSTANCE;
        }

        public final void onToggle(boolean active) {
        }
    }
}
