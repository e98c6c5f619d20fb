/*
 * Runs MainActivity through first-start settings, the terms dialog, the legal screen, data
 * deletion, and PIN setup and check. open fixes whether the user is configured, and with it the
 * accepted terms version, before starting the activity and optionally showing a fragment. v then
 * looks up views in the full-screen fragment if one is shown, otherwise in the main container.
 * Small helpers drive typing, answering, dialog buttons, web pages and text links, and each test
 * checks what ends up in the settings and database singletons and which fragment is shown.
 */
package com.selvator.period.ui.settings;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.selvator.period.AppResources.ViewIds;
import com.selvator.period.MainActivity;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.model.Note;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.db.model.info.InfoDetail;
import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.services.UserSettings;
import com.selvator.period.ui.MainFragment;
import com.selvator.period.ui.settings.credentials.PinSetupFragment;
import com.selvator.period.ui.settings.credentials.PinVerifyFragment;
import com.selvator.period.ui.settings.dialog.SettingsFragment;
import com.selvator.period.ui.settings.legal.LegalFragment;
import com.selvator.period.utils.DialogUtils;

import java.time.Duration;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wizard, terms dialog, legal screen and PIN, hosted by MainActivity as the app shows them. */
@RunWith(RobolectricTestRunner.class)
public class LegalWizardPinTest {
    private MainActivity a;

    private static UserSettings s() { return UserSettings.getInstance(); }

    /**
     * The database instance is fetched through its Kotlin companion object.
     */
    private static PeriodDatabase db() { return PeriodDatabase.Companion.getInstance(); }

    /**
     * Runs main-looper work due within the next 10 ms, which is enough for what a click posts.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); }

    /** Starts the app; a configured user has accepted the terms, and f opens as the settings open screens. */
    private void open(boolean configured, Fragment f) {
        s().setSettingsConfigured(configured);
        // A configured user is given accepted terms version 38, the same version the terms test
        // expects accepting to store.
        s().setTermsAcceptedVersion(configured ? 38 : 0);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is shown the way the settings screens open it.
        if (f != null) DialogUtils.showFragment(f, a);
        idle();
    }

    private Fragment in(int container) { return a.getSupportFragmentManager().findFragmentById(container); }

    private <T extends View> T v(int id) {
        Fragment top = in(R.id.full_screen_container);
        // Searches the full-screen fragment's views when one is shown, otherwise the main
        // container.
        return (top != null ? top.getView() : a.findViewById(R.id.main_container)).findViewById(id);
    }

    private String text(int id) { return ((TextView) v(id)).getText().toString(); }

    private void click(int id) { v(id).performClick(); idle(); }

    /**
     * Digit button ids must be consecutive from button0: the digit 3 clicks button0 + 3.
     */
    private void type(String pin) { for (char c : pin.toCharArray()) click(ViewIds.button0 + c - '0'); }

    /**
     * Types the answer, then presses done.
     */
    private void answer(String text) { ((TextView) v(ViewIds.answerText)).setText(text); click(ViewIds.doneButton); }

    private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private static void press(int button) { dialog().getButton(button).performClick(); idle(); }

    private static String message() { return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString(); }

    private static String webUrl() { return shadowOf(web(dialog().getWindow().getDecorView())).getLastLoadedUrl(); }

    /**
     * Returns the first visible WebView in a depth-first walk, or null if there is none.
     */
    private static WebView web(View v) {
        if (v instanceof WebView && v.getVisibility() == View.VISIBLE) return (WebView) v;
        WebView w = null;
        for (int i = 0; w == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) w = web(((ViewGroup) v).getChildAt(i));
        return w;
    }

    private void tapLink(int id, int phrase) {
        TextView t = v(id);
        // The clickable span is looked up at the phrase's first character.
        int at = t.getText().toString().indexOf(a.getString(phrase));
        ((Spanned) t.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(t);
        idle();
    }

    @Test
    public void wizardStoresDateAndLengthsOnceTheAgreementIsTicked() {
        // An unconfigured user starts on the settings screen as a wizard.
        open(false, null);
        assertTrue(in(R.id.main_container) instanceof SettingsFragment);
        click(ViewIds.lmpValue);
        // The last-period picker is accepted as shown, which gives today's date.
        press(BUTTON_POSITIVE);
        for (int id : new int[]{ViewIds.periodLengthValue, ViewIds.cycleLengthValue}) {
            click(id);
            ((NumberPicker) dialog().findViewById(ViewIds.numberPicker)).setValue(id == ViewIds.cycleLengthValue ? 30 : 6);
            press(BUTTON_POSITIVE);
        }
        // Done without ticking the agreement shows the error and stores nothing.
        click(ViewIds.doneButton);
        assertEquals(View.VISIBLE, v(ViewIds.error).getVisibility());
        assertFalse(s().isSettingsConfigured());
        click(ViewIds.agreementCheckBox);
        click(ViewIds.doneButton);
        assertEquals(6, s().getMenstruationLength());
        assertEquals(30, s().getCycleLength());
        Menstruation m = (Menstruation) db().getMenstruationDao().findLatest(1).get(0);
        assertEquals(new LocalDate(), m.getFromDate());
        // Six days from today with an inclusive end date, so the end is today + 5.
        assertEquals(new LocalDate().plusDays(5), m.getToDate());
        assertTrue(in(R.id.main_container) instanceof MainFragment);
    }

    @Test
    public void dontKnowLeavesNoPeriodAndTakesDefaultLengths() {
        open(false, null);
        for (int id : new int[]{ViewIds.lmpValue, ViewIds.periodLengthValue, ViewIds.cycleLengthValue}) {
            // Each picker's don't-know box is ticked before accepting.
            click(id);
            ((CheckBox) dialog().findViewById(ViewIds.checkbox)).setChecked(true);
            press(BUTTON_POSITIVE);
        }
        assertEquals("-", text(ViewIds.lmpValue));
        assertEquals("5 days", text(ViewIds.periodLengthValue));
        click(ViewIds.agreementCheckBox);
        click(ViewIds.doneButton);
        // No period is saved and the cycle length falls back to 28.
        assertEquals(0, db().getMenstruationDao().count());
        assertEquals(28, s().getCycleLength());
    }

    @Test
    public void termsDialogOpensBothPagesAndAcceptStoresVersion() {
        // Starts without open, so the terms dialog is expected to be the latest dialog.
        s().setSettingsConfigured(true);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog terms = dialog();
        terms.findViewById(ViewIds.readTermsButton).performClick();
        // Each button loads an asset page into a visible WebView inside the dialog.
        assertEquals("file:///android_asset/terms.html", webUrl());
        terms.findViewById(ViewIds.readPrivacyButton).performClick();
        assertEquals("file:///android_asset/privacy.html", webUrl());
        terms.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(38, s().getTermsAcceptedVersion());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: the terms label takes two lines
    public void legalScreenStoresConsentsRefusesWithdrawingTermsAndShowsPrivacyForAdProviders() {
        s().setTargetedAdsAccepted(true);
        open(true, new LegalFragment());
        // The two-line terms label must fit inside its parent.
        assertTrue(v(ViewIds.termsLabel).getBottom() <= ((View) v(ViewIds.termsLabel).getParent()).getHeight());
        // Trying to withdraw the terms keeps the box ticked and shows the legal warning.
        click(ViewIds.termsCheckbox);
        assertTrue(((CheckBox) v(ViewIds.termsCheckbox)).isChecked());
        assertEquals(a.getString(R.string.legal_warning), message());
        tapLink(ViewIds.targetedAdsLabel, R.string.legal_learn_more);
        assertEquals("file:///android_asset/privacy.html", webUrl());
        click(ViewIds.analyticsCheckbox);
        click(ViewIds.targetedAdsCheckbox);
        // Done stores analytics as accepted and targeted ads as refused, then finishes the
        // activity.
        click(ViewIds.doneButton);
        assertTrue(s().isAnalyticsAccepted());
        assertFalse(s().isTargetedAdsAccepted());
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteAllDataEmptiesEveryTableAndReloadsSettings() {
        LocalDate d = new LocalDate();
        db().getMenstruationDao().save(new Menstruation(d, d));
        db().getInfoDao().save(new Info(InfoType.FLOW, d, InfoDetail.FLOW_LIGHT));
        db().getNoteDao().save(new Note(d, "note"));
        s().setCycleLength(33);
        open(true, new LegalFragment());
        // The delete phrase in the second paragraph is a link that starts the deletion dialogs.
        tapLink(ViewIds.secondParagraphView, R.string.terms_data_policy_second_delete_highlight);
        press(BUTTON_NEGATIVE);
        press(BUTTON_POSITIVE);
        // After the two button presses all four tables are empty, the settings read as
        // unconfigured with the cycle length back to 28 from 33, and the activity finishes after
        // starting another one.
        assertEquals(0, db().getMenstruationDao().count() + db().getInfoDao().count() + db().getNoteDao().count() + db().getAlarmDao().count());
        assertFalse(s().isSettingsConfigured());
        assertEquals(28, s().getCycleLength());
        assertTrue(a.isFinishing());
        assertNotNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pinSetupAsksTwiceThenStoresPinQuestionAndAnswer() {
        open(true, new PinSetupFragment());
        type("1234");
        // Two different PINs give the mismatch toast, and entry starts over.
        type("1299");
        assertEquals(a.getString(R.string.pin_not_matched), ShadowToast.getTextOfLatestToast());
        type("1234");
        type("1234");
        // A matching pair leads to the question screen, and the answer is saved together with the
        // first security question.
        answer("Paris");
        assertEquals("1234", s().getPinNumber());
        assertEquals(a.getString(R.string.pin_security_question_1), s().getSecurityQuestion());
        assertEquals("Paris", s().getSecurityAnswer());
        assertNull(in(R.id.full_screen_container));
    }

    @Test
    public void pinVerifyRefusesWrongPinTellsItForTheAnswerAndAcceptsTheRightOne() {
        s().setPinNumber("1234");
        s().setSecurityQuestion("Pet?");
        s().setSecurityAnswer("Rex");
        open(true, null);
        // With a PIN stored, start-up shows the verify screen in the main container.
        assertTrue(in(R.id.main_container) instanceof PinVerifyFragment);
        type("1111");
        assertEquals(a.getString(R.string.pin_incorrect_pin), ShadowToast.getTextOfLatestToast());
        click(ViewIds.forgotPin);
        assertEquals("Pet?", text(ViewIds.title));
        answer("Max");
        assertEquals(a.getString(R.string.pin_incorrect_answer), ShadowToast.getTextOfLatestToast());
        // The answer is compared without regard to case, so rex matches Rex, and the PIN is then
        // shown in a dialog.
        answer("rex");
        assertEquals("Your PIN is 1234", message());
        type("1234");
        assertTrue(in(R.id.main_container) instanceof MainFragment);
    }
}
