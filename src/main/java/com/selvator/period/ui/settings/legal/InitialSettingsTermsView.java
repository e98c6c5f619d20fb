/*
 * Shows the agreement sentence and consent checkbox on the initial settings screen. The
 * constructor builds the sentence from string resources and turns the terms and privacy phrases
 * inside it into links with custom schemes. It wires the checkbox so checking calls hideError and
 * unchecking calls showError. Each of those logs the choice to Analytics and toggles a highlight
 * background and an error view. Views are fetched through findCachedViewById, which remembers
 * findViewById results per id.
 */
package com.selvator.period.ui.settings.legal;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvator.period.R;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class InitialSettingsTermsView extends FrameLayout {

    private HashMap<Integer, View> viewCache;
    private Analytics analyticsTracker = Analytics.Companion.getInstance();

    public InitialSettingsTermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.initial_settings_agreement_view, this, true);
        // The two phrases fill the agreement format string in order, terms first and privacy
        // second, and are reused below as link patterns.
        String termsAndConditions = context.getString(R.string.terms_and_conditions);
        String privacyText = context.getString(R.string.initial_settings_privacy);
        ((TextView) findCachedViewById(R.id.agreementText)).setText(String.format(
                context.getString(R.string.initial_settings_agreement),
                termsAndConditions, privacyText));
        ((TextView) findCachedViewById(R.id.agreementText)).setMovementMethod(LinkMovementMethod.getInstance());
        // The localized phrase is compiled as a regex, so it is matched as a pattern rather than
        // literal text. Linkify makes each match a link whose URL is "terms_period:" followed by
        // the matched text.
        Linkify.addLinks((TextView) findCachedViewById(R.id.agreementText), Pattern.compile(termsAndConditions), "terms_period:");
        Linkify.addLinks((TextView) findCachedViewById(R.id.agreementText), Pattern.compile(privacyText), "privacy_period:");

        ((CheckBox) findCachedViewById(R.id.agreementCheckBox)).setOnCheckedChangeListener(new CheckedChangeListener());
    }

    /**
     * Also runs on every uncheck, so each call logs a "disagree" click no matter what triggered
     * it.
     */
    public final void showError() {
        analyticsTracker.logEvent("consent_checkbox", AnalyticsEvent.CLICK, "disagree", 0L);
        findCachedViewById(R.id.agreementModern)
                .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.screen_background));
        findCachedViewById(R.id.error).setVisibility(VISIBLE);
    }

    public final void hideError() {
        analyticsTracker.logEvent("consent_checkbox", AnalyticsEvent.CLICK, "agree", 0L);
        findCachedViewById(R.id.agreementModern).setBackgroundColor(Color.TRANSPARENT);
        // INVISIBLE keeps the error view's space in the layout, so nearby content does not shift
        // as it toggles.
        findCachedViewById(R.id.error).setVisibility(INVISIBLE);
    }

    /**
     * Creates the map on first use. If findViewById returns null, that null is stored, but get
     * then returns null again, so the lookup is repeated on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    private final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked means agreement and clears the error; unchecked flags the error again.
            if (isChecked) hideError(); else showError();
        }
    }
}
