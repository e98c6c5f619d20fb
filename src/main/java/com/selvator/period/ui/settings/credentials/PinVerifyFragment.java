/*
 * Checks an entered PIN against the one in UserSettings and offers recovery through the stored
 * security question. The editor child is shown first. A matching PIN hides the keyboard and
 * notifies the host activity, which onAttach requires to implement VerifyPinListener. A wrong PIN
 * shows a toast and reveals the forgot-PIN option, which swaps in the question child and shows a
 * header; a correct answer shows the stored PIN in a dialog and returns to the editor. Header and
 * back-button views come from a per-id cache that is emptied when the view is destroyed.
 */
package com.selvator.period.ui.settings.credentials;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.services.analytics.AnalyticsScreen;
import com.selvator.period.utils.AppUtils;

public final class PinVerifyFragment extends Fragment implements PinEditorFragment.PinEditorListener, SecurityQuestionFragment.SecurityQuestionsListener {
    private static final String TAG;
    private UserSettings settings;
    private Analytics analytics;
    private PinEditorFragment pinPad;
    /**
     * Both children are created once with the fragment and are swapped in and out of pin_container
     * rather than recreated.
     */
    private SecurityQuestionFragment recoveryPad;
    /**
     * Assigned in onAttach; it stays null only if attachment has not happened yet.
     */
    private VerifyPinListener listener;
    public static final Companion Companion;
    private HashMap cachedViews;

    public PinVerifyFragment() {
        this.settings = UserSettings.getInstance();
        this.analytics = Analytics.Companion.getInstance();
        this.pinPad = new PinEditorFragment();
        this.recoveryPad = new SecurityQuestionFragment();
    }

    /**
     * findCachedView returns null when there is no root view, so header toggling must run between
     * onCreateView and onDestroyView; otherwise setVisibility throws NullPointerException.
     */
    private final void hideHeader() {
        final LinearLayout linearLayout = (LinearLayout)this.findCachedView(AppResources.ViewIds.header);
        linearLayout.setVisibility(View.GONE);
    }

    private final void showHeader() {
        final LinearLayout linearLayout = (LinearLayout)this.findCachedView(AppResources.ViewIds.header);
        linearLayout.setVisibility(View.VISIBLE);
    }

    private final void showFragment(final Fragment fragment) {
        final FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.pin_container, fragment);
        transaction.commit();
    }

    /**
     * Leaves recovery and returns to the editor. The keyboard is hidden using the clicked view's
     * window. If the editor is already showing, this simply replaces it with itself.
     */
    private final void onBackToPad(final View view) {
        this.showFragment(this.pinPad);
        AppUtils.INSTANCE.hideKeyboard(view, this.getContext());
        this.hideHeader();
    }

    private final  void showToast(final String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Only inflates here; the wiring waits for onViewCreated because findCachedView needs
        // getView() to be non-null.
        return layoutInflater.inflate(R.layout.pin_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        ((LinearLayout)this.findCachedView(AppResources.ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick( final View clicked) {
                onBackToPad(clicked);
            }
        });
        // The header stays hidden while the editor is shown and appears only during recovery.
        this.hideHeader();
        this.showFragment(this.pinPad);
        this.analytics.trackScreen(this.getActivity(), AnalyticsScreen.VERIFY_PIN);
    }

    @Override
    public void onEditorReady() {
        // Clears any partial entry each time the editor reports that it is ready.
        this.pinPad.resetPin();
    }

    @Override
    public void onPinEntered(final String pin) {
        // String.equals(null) is false, so when no PIN is stored, every entry goes to the failure
        // branch.
        if (pin.equals(this.settings.getPinNumber())) {
            AppUtils.INSTANCE.hideKeyboard(this.getView(), this.getContext());
            this.analytics.logEvent("verify_pin", AnalyticsEvent.SUCCESS, "", 0L);
            final VerifyPinListener listener = this.listener;
            if (listener != null) {
                listener.onPinVerified();
            }
        }
        else {
            final String incorrectPin = this.getString(R.string.pin_incorrect_pin);
            this.showToast(incorrectPin);
            this.analytics.logEvent("verify_pin", AnalyticsEvent.FAILURE, "", 0L);
            // Forgot-PIN is offered only after a failed attempt, not on first display.
            this.pinPad.showForgotPin();
            final PinEditorFragment pinPad = this.pinPad;
            final String enterTitle = this.getString(R.string.pin_enter_pin);
            pinPad.setTitle(enterTitle);
        }
    }

    @Override
    public void onForgotPinClicked() {
        this.analytics.logEvent("forgot_pin", AnalyticsEvent.OPEN, "", 0L);
        this.showFragment(this.recoveryPad);
        this.showHeader();
        ((TextView)this.findCachedView(AppResources.ViewIds.headerText)).setText(R.string.pin_security_question);
    }

    @Override
    public void onReady() {
        // Called by the question child. It hides the child's question list and titles it with the
        // stored question; if none is stored, the child's title is left unchanged.
        this.recoveryPad.hideQuestions();
        final String securityQuestion = this.settings.getSecurityQuestion();
        if (securityQuestion != null) {
            this.recoveryPad.setTitle(securityQuestion);
        }
    }

    // A correct (case-insensitive) security answer reveals the stored PIN.
    @Override
    public void onAnswerSubmitted(final String question, final String answer) {
        final Context context = this.getContext();
        // When the fragment is detached there is no context, and the submission is dropped with no
        // toast, dialog or analytics event.
        if (context != null) {
            // equalsIgnoreCase(null) is false, so without a stored answer every submission fails.
            // Example: a stored "Paris" accepts "paris" and "PARIS" but not " paris", since
            // nothing is trimmed.
            if (answer.equalsIgnoreCase(this.settings.getSecurityAnswer())) {
                AppUtils.INSTANCE.hideKeyboard(this.getView(), context);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final String format = this.getString(R.string.pin_your_pin_is);
                // The stored PIN is inserted into the pin_your_pin_is format string.
                final String message = String.format(format, this.settings.getPinNumber());
                builder.setMessage(message).setPositiveButton(this.getString(R.string.app_ok), null).create().show();
                // The dialog stays on screen while the editor and the hidden header are restored
                // underneath it.
                this.showFragment(this.pinPad);
                this.hideHeader();
                this.analytics.logEvent("pin_restore", AnalyticsEvent.COMPLETE, "", 0L);
            }
            else {
                final String incorrectAnswer = this.getString(R.string.pin_incorrect_answer);
                this.showToast(incorrectAnswer);
                // Empties the answer field so that the next attempt starts blank.
                this.recoveryPad.clearAnswer();
                this.analytics.logEvent("pin_restore", AnalyticsEvent.FAILURE, "", 0L);
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof VerifyPinListener) {
            this.listener = (VerifyPinListener)activity;
            return;
        }
        // Fails at attach time, rather than at the first correct PIN, when the host activity
        // cannot receive the callback.
        throw new IllegalStateException(activity + "  must implement VerifyPinListener");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    public void clearCachedViews() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    // Looks up a view in the fragment's root view and caches it by id.
    public View findCachedView(final int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        // Ids are boxed as Integer keys. A null result from findViewById is stored too, but since
        // get also returns null for it, the id is looked up again on the next call.
        View view = (View)this.cachedViews.get(id);
        if (view == null) {
            final View root = this.getView();
            if (root == null) {
                // Before onCreateView or after onDestroyView this returns null without caching
                // anything.
                return null;
            }
            view = root.findViewById(id);
            this.cachedViews.put(id, view);
        }
        return view;
    }

    static {
        // Runs with TAG in static initialization, so getTag returns the simple class name.
        Companion = new Companion(null);
        TAG = PinVerifyFragment.class.getSimpleName();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        public final String getTag() {
            return PinVerifyFragment.TAG;
        }
    }

    /**
     * The host activity implements this; onPinVerified fires only when the entered PIN equals the
     * stored one.
     */
    public interface VerifyPinListener {
        void onPinVerified();
    }
}
