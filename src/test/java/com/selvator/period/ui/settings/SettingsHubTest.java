/*
 * Drives the settings hub end to end in Robolectric. Each test seeds the shared database and the
 * UserSettings singleton, then calls open(), which launches MainActivity, taps the gear and leaves
 * the hub in full_screen_container. The test then works the hub's rows through small helpers that
 * click, confirm a dialog or toggle a switch and then idle the main looper. Data flows one way: a
 * UI action writes UserSettings or a DAO, and the test reads it back directly or through
 * PeriodPredictor, the header and the calendar.
 */
package com.selvator.period.ui.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selvator.period.AppResources.ViewIds;
import com.selvator.period.MainActivity;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.AlarmDao;
import com.selvator.period.db.model.*;
import com.selvator.period.services.PeriodPredictor;
import com.selvator.period.services.UserSettings;
import com.selvator.period.ui.settings.credentials.PinSetupFragment;
import com.selvator.period.ui.settings.legal.LegalFragment;

import java.time.Duration;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings hub opened from the main screen's gear, as MainFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
    /**
     * Both come from process-wide singletons, so what a test writes here is what the launched
     * activity sees, and what the activity stores can be read back here.
     */
    private final UserSettings s = UserSettings.getInstance();
    private final PeriodDatabase db = PeriodDatabase.instance;
    /**
     * Three days before the day the test runs; periods() and the predicted dates in the assertions
     * are all measured from it.
     */
    private final LocalDate start = new LocalDate().minusDays(3);
    /**
     * Set by open(); every test calls open(), so close() always finds it non-null.
     */
    private ActivityController<MainActivity> c;
    private MainActivity a;

    @After
    public void close() { c.destroy(); } // leaves the static event bus

    /**
     * The two flags are stored before the activity is built, so they are in place when setup()
     * creates and resumes it. The first idle lets start-up work finish before the gear is tapped;
     * the second commits the hub so top() can find it.
     */
    private void open() {
        s.setSettingsConfigured(true);
        s.setTermsAcceptedVersion(38);
        a = (c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))).setup().get();
        idle();
        a.findViewById(ViewIds.settingsButton).performClick();
        idle();
    }

    /**
     * Runs every task queued on the main looper, so a dialog or fragment transaction started by a
     * click exists before the next lookup.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * Returns the fragment in full_screen_container: the hub, or a screen pushed over it, or null
     * once the hub is closed.
     */
    private Fragment top() { return a.getSupportFragmentManager().findFragmentById(R.id.full_screen_container); }

    /**
     * Searches only the top fragment's view, so it cannot reach views inside dialogs or elsewhere
     * in MainActivity.
     */
    private View v(int id) { return top().getView().findViewById(id); }
    private void click(int id) { v(id).performClick(); idle(); }

    /**
     * The cast assumes the newest dialog is an AppCompat AlertDialog; a platform dialog would fail
     * here with a ClassCastException.
     */
    private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }
    private static void ok() { dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(); }

    private static void pick(int value) { ((NumberPicker) dialog().findViewById(ViewIds.numberPicker)).setValue(value); ok(); }
    /**
     * pick() and check() both finish through ok(), so each leaves the newest dialog confirmed and
     * the looper idled.
     */
    private static void check(int id) { ((RadioButton) dialog().findViewById(id)).setChecked(true); ok(); }

    private static SwitchCompat sw(View row) { return row.findViewById(ViewIds.switchView); }
    /**
     * Marks the switch as pressed before toggling it, so a listener that checks isPressed() treats
     * the change as a touch rather than a programmatic change.
     */
    private static void touch(View row) { sw(row).setPressed(true); sw(row).toggle(); idle(); }

    /**
     * Saves a five-day period from start to start plus four, then one more period for each gap,
     * going further back each time. The assignment inside the constructor call runs before
     * from.plusDays(4) is evaluated, so each period ends four days after its own start. For
     * example, periods(30, 30, 90) gives starts at start, start - 30, start - 60 and start - 150.
     */
    private void periods(int... gaps) {
        LocalDate from = start;
        db.getMenstruationDao().save(new Menstruation(from, from.plusDays(4)));
        for (int gap : gaps) db.getMenstruationDao().save(new Menstruation(from = from.minusDays(gap), from.plusDays(4)));
    }

    @Test
    public void personalisationStoresLengthsAndLutealPhaseAndPredictionsFollow() {
        // Only one period is saved, so there is no full cycle and the lengths entered by hand
        // drive the predictions.
        periods();
        open();
        click(ViewIds.menstruationLengthSelector);
        touch(v(ViewIds.automaticCalculation));
        assertFalse(s.isAutomaticCalculation());
        click(ViewIds.periodLengthValue); pick(6);
        click(ViewIds.cycleLengthValue); pick(30);
        assertEquals("30 days", ((TextView) v(ViewIds.cycleLengthValue)).getText().toString());
        // A 30-day cycle and a 6-day period put the next period at start + 30 through start + 35,
        // counting both end days.
        Menstruation next = new PeriodPredictor().predictNextMenstruation();
        assertEquals(start.plusDays(30), next.getFromDate());
        assertEquals(start.plusDays(35), next.getToDate());

        click(ViewIds.lutealPhase);
        click(ViewIds.lutealPhaseValue); pick(12);
        assertEquals(12, s.getLutealLength());
        // The window end is cycle length minus luteal length plus one: 30 - 12 + 1 gives start +
        // 19.
        assertEquals(start.plusDays(30 - 12 + 1), new PeriodPredictor().getCurrentFertileWindow().getEnd());
    }

    @Test
    public void lutealPhaseChangeReachesTheHeaderAndTheCalendar() {
        // 28-day cycles with the last start 16 days ago: ovulation is today with a 12-day luteal phase.
        for (int i = 0; i < 4; i++) db.getMenstruationDao().save(new Menstruation(start.minusDays(13 + 28 * i), start.minusDays(9 + 28 * i)));
        // The loop above saves five-day periods starting 16, 44, 72 and 100 days before today,
        // because start is itself three days back.
        open();
        ViewGroup dayChips = a.findViewById(ViewIds.dayInfoView).findViewById(ViewIds.gridView);
        assertEquals(2, dayChips.getChildCount()); // cycle day and pregnancy chance
        click(ViewIds.menstruationLengthSelector);
        click(ViewIds.lutealPhase);
        click(ViewIds.lutealPhaseValue); pick(12);
        assertEquals("Ovulation", ((TextView) a.findViewById(ViewIds.headerTitleView)).getText().toString());
        assertEquals(3, dayChips.getChildCount()); // today is the ovulation day on the calendar too
    }

    @Test
    public void averagesUseChosenCycleCountAndIgnoreIrregularOnlyWhenOn() {
        // This gives gaps of 30, 30 and 90 days between the four saved periods.
        periods(30, 30, 90);
        open();
        click(ViewIds.menstruationLengthSelector);
        click(ViewIds.periodLengthValue);
        assertEquals("Averages need at least one full cycle.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        v(ViewIds.automaticCalculation).findViewById(ViewIds.switchContainer).performClick();
        check(ViewIds.threeCycle);
        assertEquals(3, s.getAutomaticCalculationLength());
        // The result of 30 leaves out the 90-day gap. Once the ignore-irregular switch is toggled,
        // all three gaps count: (30 + 30 + 90) / 3 = 50.
        assertEquals(30, s.getCycleLength());
        touch(v(ViewIds.ignoreIrregular));
        assertEquals(50, s.getCycleLength());
        touch(v(ViewIds.automaticCalculation));
        assertEquals(View.GONE, v(ViewIds.ignoreIrregular).getVisibility());
    }

    @Test
    public void notificationsToggleEachAlarmTypeOnAndOffForTheReminder() {
        AlarmDao dao = db.getAlarmDao(); // what the daily reminder reads
        open();
        click(ViewIds.notificationsView);
        ViewGroup rows = dialog().findViewById(ViewIds.alarmsLayout);
        for (AlarmType type : AlarmType.values()) { // rows follow the type order, each after a spacer
            boolean before = dao.findByType(type).getEnabled();
            // Type ordinal 0 is child 1, ordinal 1 is child 3, and so on. Each type is toggled
            // twice, so it ends as it started and does not affect later types.
            touch(rows.getChildAt(2 * type.ordinal() + 1));
            assertEquals(!before, dao.findByType(type).getEnabled());
            touch(rows.getChildAt(2 * type.ordinal() + 1));
            assertEquals(before, dao.findByType(type).getEnabled());
        }
    }

    @Test
    public void firstDayOfWeekChosenAndTheCalendarFollows() {
        open();
        TextView firstLabel = (TextView) ((ViewGroup) a.findViewById(R.id.labelsContainer)).getChildAt(0);
        // Pages to a month whose grid needs another number of rows once weeks start on Monday.
        LocalDate month = new LocalDate().withDayOfMonth(1);
        // A month needs (offset + days + 6) / 7 week rows. With Joda's Monday = 1 to Sunday = 7,
        // the offset is dow % 7 when weeks start on Sunday and dow - 1 when they start on Monday.
        // For a 30-day month starting on a Sunday, that is (0 + 30 + 6) / 7 = 5 rows against (6 +
        // 30 + 6) / 7 = 6, so the loop stops there. The pager is paged forward in step with month.
        while ((month.getDayOfWeek() % 7 + month.dayOfMonth().getMaximumValue() + 6) / 7
                == (month.getDayOfWeek() - 1 + month.dayOfMonth().getMaximumValue() + 6) / 7) {
            a.findViewById(R.id.rightButton).performClick();
            month = month.plusMonths(1);
        }
        ViewPager pager = a.findViewById(R.id.calendarViewPager);
        // Advances the looper clock so delayed layout work runs before the pager height is read;
        // the same wait follows the first-day change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int sundayFirstHeight = pager.getHeight();
        click(ViewIds.firstDay); check(ViewIds.monday);
        assertEquals("MONDAY", s.getFirstDayOfWeek());
        assertEquals("MON", firstLabel.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(sundayFirstHeight, pager.getHeight());
    }

    @Test
    public void feedbackMailsEachClientAndRateUsOpensTheStore() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        // The package name and the class name are both set to the same string.
        mail.activityInfo.packageName = mail.activityInfo.name = "com.example.mail";
        open();
        click(ViewIds.feedbackView);
        assertEquals("No e-mail app found", ShadowToast.getTextOfLatestToast());
        // Answers a mailto SENDTO query with the fake client, so the second click finds one mail
        // app and starts an intent that wraps the mail in EXTRA_INTENT.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", " ", null)), mail);
        click(ViewIds.feedbackView);
        Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", sent.getComponent().getPackageName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Period app v.1.0.28, feedback"));

        // Rate-us asks for confirmation first; confirming opens the store page and records that
        // the user rated the app.
        click(ViewIds.rateUsView); ok();
        assertEquals(Uri.parse("market://details?id=com.selvator.period"), shadowOf(a).getNextStartedActivity().getData());
        assertTrue(s.isUserRatedApp());
    }

    @Test
    public void backupAndLegalOpenFromTheirRowsAndBackCloses() {
        open();
        click(ViewIds.backupView);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.backup));
        click(ViewIds.privacyView);
        assertTrue(top() instanceof LegalFragment);
        // Pops the legal screen to return to the hub; the hub's back button then closes it and
        // leaves the container empty.
        a.getSupportFragmentManager().popBackStackImmediate();
        click(ViewIds.backButton);
        assertNull(top());
    }

    @Test
    public void pinSwitchOffClearsPinAndQuestionOnOpensSetupAndStaysOff() {
        open();
        s.setPinNumber("1234"); s.setSecurityQuestion("pet"); s.setSecurityAnswer("rex");
        c.pause().resume(); // the switch is read again on resume
        View pin = v(ViewIds.pinView);
        assertTrue(sw(pin).isChecked());
        // Turning the switch off clears the PIN, question and answer together. Turning it on again
        // opens PinSetupFragment over the hub, while the switch itself stays unchecked.
        touch(pin);
        assertTrue(s.getPinNumber() == null && s.getSecurityQuestion() == null && s.getSecurityAnswer() == null);
        touch(pin);
        assertFalse(sw(pin).isChecked());
        assertTrue(top() instanceof PinSetupFragment);
    }
}
