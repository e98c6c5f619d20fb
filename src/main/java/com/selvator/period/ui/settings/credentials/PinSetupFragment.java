/*
 * Runs the two-round PIN creation flow: a PIN editor child is placed in pin_container to take a
 * PIN, then the same PIN again, and then a security question child replaces it. The fragment
 * implements the listener interfaces of both children and keeps the first entry in a field between
 * rounds. The PIN, question and answer are written to UserSettings only after the answer is
 * submitted, and then the fragment closes. The back button closes it at any point without saving.
 */
package com.selvator.period.ui.settings.credentials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.utils.AppUtils;
import com.selvator.period.utils.DialogUtils;

import java.util.HashMap;

public final class PinSetupFragment extends Fragment implements PinEditorFragment.PinEditorListener, SecurityQuestionFragment.SecurityQuestionsListener {
    private static final String TAG;
    /**
     * Null means the next entry is a first entry; non-null means the next entry is the
     * confirmation to compare against.
     */
    private String firstPin;

    /**
     * One PinEditorFragment instance is created here and reused for both the entry and the
     * confirmation rounds.
     */
    public PinSetupFragment() {
        this.settings= UserSettings.getInstance();
        this.analytics= Analytics.Companion.getInstance();
        this.pinPad= new PinEditorFragment();
    }

    private UserSettings settings;
    private Analytics analytics;
    private PinEditorFragment pinPad;
    private HashMap cachedViews;

    /**
     * Used by the back button and after a successful save, so the keyboard is always hidden before
     * the fragment closes.
     */
    private final void finishSetup() {
        AppUtils.INSTANCE.hideKeyboard(this.getView(), this.getContext());
        DialogUtils.closeFragment(this);
    }

    private final  void showToast(final String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses replace, not add, so pin_container holds one child at a time: first the editor, then
     * the question screen.
     */
    private final  void showFragment(final Fragment fragment) {
        final FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.pin_container, fragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.pin_fragment, viewGroup, false);
        ((LinearLayout)inflate.findViewById(AppResources.ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick( final View view) {
                finishSetup();
            }
        });
        // Logged on every inflation, so the open event repeats if the view is recreated.
        this.analytics.logEvent("setup_pin", AnalyticsEvent.OPEN, "", 0L);
        return inflate;
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        // The child goes in only once the parent view exists, because the transaction targets
        // pin_container inside it.
        this.showFragment(this.pinPad);
    }

    /**
     * During setup there is no stored PIN to recover, so this callback and the editor-ready
     * callback do nothing.
     */
    @Override
    public void onForgotPinClicked() {
    }

    @Override
    public void onEditorReady() {
    }

    // The first entry is stored; the second must match it before the security question is asked.
    @Override
    public void onPinEntered(final String pin) {
        final String firstPin = this.firstPin;
        // Example: entering 1234 stores it and retitles the pad to confirm. Entering 1234 again
        // opens the question screen. Entering 5678 instead clears the stored entry, restores the
        // enter title and shows a mismatch toast.
        if (firstPin == null) {
            this.firstPin = pin;
            final PinEditorFragment pinPad = this.pinPad;
            final String confirmTitle = this.getString(R.string.pin_confirm_pin);
            pinPad.setTitle(confirmTitle);
            this.analytics.logEvent("setup_pin_enter", AnalyticsEvent.COMPLETE, "", 0L);
        }
        else if (pin.equals(firstPin)) {
            this.showFragment(new SecurityQuestionFragment());
            this.analytics.logEvent("setup_pin_reenter", AnalyticsEvent.COMPLETE, "", 0L);
        }
        else {
            // Reset to null so that the next entry starts a fresh first round and is not compared
            // with the rejected PIN.
            this.firstPin = null;
            final PinEditorFragment pinPad = this.pinPad;
            final String enterTitle = this.getString(R.string.pin_enter_pin);
            pinPad.setTitle(enterTitle);
            final String notMatched = this.getString(R.string.pin_not_matched);
            this.showToast(notMatched);
            this.analytics.logEvent("setup_pin", AnalyticsEvent.FAILURE, "not_match", 0L);
        }
    }

    @Override
    public void onReady() {
    }

    /**
     * firstPin still holds the confirmed PIN here, because only the mismatch branch clears it and
     * that branch never opens the question screen.
     */
    @Override
    public void onAnswerSubmitted( final String question,  final String answer) {
        final String enabled = this.getString(R.string.pin_enabled);
        this.showToast(enabled);
        this.settings.setPinNumber(this.firstPin);
        this.settings.setSecurityQuestion(question);
        this.settings.setSecurityAnswer(answer);
        this.analytics.logEvent("security_answer", AnalyticsEvent.COMPLETE, "", 0L);
        // Closing comes after the three settings writes, so the fragment is gone only once the
        // PIN, question and answer are saved.
        this.finishSetup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    /**
     * Empties the lookup map when the view is destroyed; a map that was never created is left as
     * null.
     */
    public void clearCachedViews() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    static {
        TAG = PinSetupFragment.class.getSimpleName();
    }
}
