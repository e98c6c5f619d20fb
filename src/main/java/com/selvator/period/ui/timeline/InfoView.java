/*
 * A FrameLayout that inflates the timeline info layout into itself and shows one tinted icon.
 * bindInfo looks up the icon view through findCachedView, sets the drawable for the info's subtype
 * and applies the color for its type as a color filter. The color and icon fields have getters and
 * setters, but bindInfo neither reads nor writes them.
 */
package com.selvator.period.ui.timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.utils.InfoResources;

import java.util.HashMap;

public final class InfoView extends FrameLayout {
    private HashMap viewCache;

    /**
     * A view containing Info icon
     * */

    public InfoView(Context context) {
        super(context);
        // With attachToRoot true, the inflated children become children of this view, which lets
        // findViewById in findCachedView reach the icon view.
        LayoutInflater.from(context).inflate(R.layout.timeline_info_view, this, true);
    }

    private int color;
    private Drawable icon;

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public final void bindInfo(Info info) {
        ImageView iconView = (ImageView) findCachedView(AppResources.ViewIds.iconView);
        iconView.setImageDrawable(InfoResources.INSTANCE.getSubtypeIcon(getContext(), info.getSubtype()));
        iconView.setColorFilter(InfoResources.INSTANCE.getTypeColor(getContext(), info.getType()));
    }

    /**
     * Creates the map on first use, then stores each findViewById result by id. A null result is
     * stored too, but get returns null for it, so that id is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View foundView = findViewById(id);
            this.viewCache.put(id, foundView);
            view = foundView;
        }
        return view;
    }
}
