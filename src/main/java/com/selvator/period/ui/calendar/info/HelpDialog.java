/*
 * Builds a one-button alert dialog around an inflated layout that shows a title, a value text and
 * an optional icon, and can tint both the icon and the value text with one color. All views and
 * the dialog are set up once in the constructor. show() only displays that dialog and logs an open
 * event.
 */
package com.selvator.period.ui.calendar.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

public final class HelpDialog {
    private final AlertDialog dialog;
    private final Context context;
    private final Analytics analytics;
    private final View view;

    /**
     * A null drawable hides the icon with GONE, so it takes no space. A non-null color is still
     * applied to the icon and the value text even when the icon is hidden.
     */
    public HelpDialog(Context context, String title, String value, Drawable drawable, Integer color) {
        this.context = context;
        this.analytics = Analytics.Companion.getInstance();
        // The view is inflated with no parent and not attached, because the dialog takes it
        // through setView below.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.info_help_dialog, null, false);
        this.view = inflate;
        TextView textView = (TextView) this.view.findViewById(AppResources.ViewIds.title);
        textView.setText(title);
        TextView textView2 = (TextView) this.view.findViewById(AppResources.ViewIds.value);
        textView2.setText(value);
        if (drawable != null) {
            ImageView imageView = (ImageView) this.view.findViewById(AppResources.ViewIds.icon);
            imageView.setVisibility(View.VISIBLE);
            ((ImageView) this.view.findViewById(AppResources.ViewIds.icon)).setImageDrawable(drawable);
        } else {
            ImageView imageView2 = (ImageView) this.view.findViewById(AppResources.ViewIds.icon);
            imageView2.setVisibility(View.GONE);
        }
        if (color != null) {
            int intValue = color.intValue();
            ((ImageView) this.view.findViewById(AppResources.ViewIds.icon)).setColorFilter(intValue);
            ((TextView) this.view.findViewById(AppResources.ViewIds.value)).setTextColor(intValue);
        }
        // The positive button has a null listener, so pressing it just dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this.context)
                .setPositiveButton(this.context.getString(R.string.app_ok), null).setView(this.view).create();
        this.dialog = alertDialog;
    }

    /**
     * Every call logs another open event, so showing the same instance twice logs twice.
     */
    public final void show() {
        this.dialog.show();
        this.analytics.logEvent("info_help_dialog", AnalyticsEvent.OPEN, "", 0L);
    }
}
