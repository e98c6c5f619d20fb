package com.selvator.period.ui.timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.utils.InfoResources;

import java.util.HashMap;

/**
 * Small icon view for one info. It inflates its own layout into itself.
 */
public final class InfoView extends FrameLayout {
    private HashMap viewCache;

    /**
     * A view containing Info icon
     * */

    public InfoView(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        LayoutInflater.from(context).inflate(R.layout.timeline_info_view, this, true);
    }

    private int color;
    private Drawable icon;

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int i) {
        this.color = i;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    /**
     * The icon comes from the info's subtype and the tint from its type.
     */
    public final void bindInfo(Info info) {
        Intrinsics.checkParameterIsNotNull(info, "info");
        ImageView imageView = (ImageView) findCachedView(AppResources.ViewIds.iconView);
        InfoResources infoResources = InfoResources.INSTANCE;
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        imageView.setImageDrawable(infoResources.getSubtypeIcon(context, info.getSubtype()));

        ImageView imageView2 = (ImageView) findCachedView(AppResources.ViewIds.iconView);
        InfoResources infoResources2 = InfoResources.INSTANCE;
        Context context2 = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context2, "context");
        imageView2.setColorFilter(infoResources2.getTypeColor(context2, info.getType()));
    }

    /**
     * Caches view lookups by id, and the map is created on first use. An id that finds no view
     * stores null, so it is searched again on every call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(i, findViewById);
            view = findViewById;
        }
        return view;
    }
}
