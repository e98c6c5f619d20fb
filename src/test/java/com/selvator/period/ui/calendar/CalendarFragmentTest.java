/*
 * Drives the calendar tab in a bare AppCompat activity against the database and settings
 * singletons. host inflates the main layout, adds the fragment and pages back to month m, so every
 * day helper works on offsets from m. Cell positions come from the grid's width and first weekday,
 * and are used both to sample pixels from a drawn bitmap and to send tap events. menu and choose
 * open the day dialog through the round button, and editor opens the full-screen info editor.
 */
package com.selvator.period.ui.calendar;

import static com.selvator.period.AppResources.ViewIds.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.model.Note;
import com.selvator.period.db.model.info.*;
import com.selvator.period.services.UserSettings;
import com.selvator.period.ui.calendar.info.CanvasTextView;
import com.selvator.period.ui.calendar.view.CalendarGridView;
import com.selvator.period.ui.calendar.view.CalendarPager;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The calendar tab in an AppCompat activity with the app's main and full-screen containers (mdpi: 1dp = 1px). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2000dp-mdpi")
public class CalendarFragmentTest {
    /** First day of last month, whose days are all past; tests page to it with the left arrow. */
    final LocalDate m = new LocalDate().withDayOfMonth(1).minusMonths(1);
    final PeriodDatabase db = PeriodDatabase.getInstance();
    final UserSettings settings = UserSettings.getInstance();
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity controller; the
     * activity is taken before setup so that host can set its theme first.
     */
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    AppCompatActivity activity = controller.get();

    void host() {
        // The theme is set before setup runs onCreate, so the views created there use it.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        activity.setContentView(R.layout.main_activity);
        // commitNow adds the fragment at once, so its views exist when the left arrow is clicked
        // to page back to m.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_container, new CalendarFragment()).commitNow();
        click(leftButton);
    }

    @After
    public void close() {
        // Pauses, stops and destroys the activity after each test.
        controller.pause().stop().destroy();
    }

    void save(int from, int days) {
        // from is an offset from m, negative for the month before, and days is inclusive:
        // save(-20, 5) covers m-20 to m-16.
        db.getMenstruationDao().save(new Menstruation(m.plusDays(from), m.plusDays(from + days - 1)));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Runs work posted to the main looper so the click's effects are visible to the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    CalendarGridView grid() {
        CalendarPager pager = activity.findViewById(calendarViewPager);
        // Each page's grid is tagged with its page index, so this finds the grid of the shown
        // month.
        return pager.findViewWithTag("gridView" + pager.getCurrentItem());
    }

    /** Draws the shown month as the screen does; the grid maps touches with the drawn cell size. */
    Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(grid().getWidth(), grid().getHeight(), Bitmap.Config.ARGB_8888);
        grid().draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Cell of a day of the shown month: left, top, width, height. */
    int[] cell(LocalDate day) {
        // Turns the grid's first-day value into a Joda weekday (1 becomes 7, any other value drops
        // by one) and takes that weekday in the Joda week of the 1st. It steps back a week when
        // that day lies after the 1st, so zero is the date at position 0.
        LocalDate first = day.withDayOfMonth(1), zero = first.withDayOfWeek(grid().getFirstDayOfWeek() == 1 ? 7 : grid().getFirstDayOfWeek() - 1);
        int n = Days.daysBetween(zero.isAfter(first) ? zero.minusWeeks(1) : zero, day).getDays(), w = grid().getWidth() / 7;
        // Row is n / 7 and column is n % 7, and cells are 93% as high as wide: a width of 357
        // gives w = 51 and height 47, so n = 9 sits at left 102, top 47.
        return new int[]{n % 7 * w, n / 7 * (int) (w * 0.93), w, (int) (w * 0.93)};
    }

    /** A pixel of the day's cell; negative offsets count from its right or bottom edge. */
    int px(Bitmap bitmap, int day, int dx, int dy) {
        int[] c = cell(m.plusDays(day));
        // A negative offset counts back from the far edge: with w = 51, dx = -12 samples x = left
        // + 39.
        return bitmap.getPixel(c[0] + (dx < 0 ? c[2] + dx : dx), c[1] + (dy < 0 ? c[3] + dy : dy));
    }

    void tap(LocalDate day) {
        // Draws first so the grid has cell sizes to map the touch, then sends a down and an up
        // event at the cell's centre.
        draw();
        int[] c = cell(day);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            grid().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, c[0] + c[2] / 2f, c[1] + c[3] / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the day, then the round button, which opens the day menu. */
    View menu(LocalDate day) {
        tap(day);
        click(calendarFab);
        // The menu is the latest dialog; its root is reached through the period item.
        return ShadowDialog.getLatestDialog().findViewById(period).getRootView();
    }

    void choose(int day, int item) {
        // day is an offset from m; the chosen item is clicked and posted work is run.
        menu(m.plusDays(day)).findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the text of TextViews and CanvasTextViews depth-first, each followed by a bar, and
     * adds nothing for other leaf views.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        if (view instanceof CanvasTextView) return ((CanvasTextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void monthViewPagesLabelsWeekdaysAndMarksDays() {
        settings.setFirstDayOfWeek("MONDAY");
        // With a 21-day cycle and the period from m+1, the next start is m+22, ovulation is m+8
        // and the fertile window runs from m+3 to m+9.
        settings.setCycleLength(21);
        save(-20, 5);
        save(1, 5);
        db.getNoteDao().save(new Note(m.plusDays(19), "Note"));
        db.getInfoDao().save(new Info(InfoType.SYMPTOMS, m.plusDays(15), InfoDetail.ACNE));
        host();
        assertEquals(m.monthOfYear().getAsText(Locale.ENGLISH).toUpperCase() + " " + m.getYear(), text(headerTitle));
        click(rightButton);
        LocalDate now = new LocalDate();
        assertEquals(now.monthOfYear().getAsText(Locale.ENGLISH).toUpperCase() + " " + now.getYear(), text(headerTitle));
        click(leftButton);
        assertEquals("MON|TUE|WED|THU|FRI|SAT|SUN|", texts(activity.findViewById(labelsContainer)));

        // Period, fertile, ovulation and a plain day at the band's left edge or inside the oval.
        Bitmap bitmap = draw();
        // Day 3 lies in both the period and the window and shows the period's alpha of 20; day 7
        // is fertile only (35), day 8 is ovulation and day 14 is plain.
        assertEquals(20, Color.alpha(px(bitmap, 3, 1, 23)));
        assertEquals(35, Color.alpha(px(bitmap, 7, 1, 23)));
        assertTrue(Color.alpha(px(bitmap, 8, 12, 23)) > 35);
        assertEquals(0, Color.alpha(px(bitmap, 14, 1, 23)));
        // Predicted period's outline, then the dot of a note and of an info.
        assertEquals(activity.getColor(R.color.calendar_period_color), px(bitmap, 23, 1, 8));
        assertEquals(activity.getColor(R.color.primary), px(bitmap, 19, -12, -18));
        assertEquals(activity.getColor(R.color.primary), px(bitmap, 15, -12, -18));
    }

    @Test
    public void tappedDayShowsCycleDayPregnancyChanceAndHelp() {
        // Same 21-day setup, so m+8 is ovulation and cycle day 8, counted from m+1.
        settings.setCycleLength(21);
        save(-20, 5);
        save(1, 5);
        db.getInfoDao().save(new Info(InfoType.MOOD, m.plusDays(8), InfoDetail.HAPPY));
        db.getNoteDao().save(new Note(m.plusDays(8), "Cramps all day"));
        host();
        tap(m.plusDays(8));
        assertEquals("Ovulation|8|Cycle day|Pregnancy chance|Happy|", texts(activity.findViewById(gridView)));
        assertEquals("Cramps all day", text(noteText));

        ((ViewGroup) activity.findViewById(gridView)).getChildAt(2).performClick();
        assertEquals("High", text(ShadowDialog.getLatestDialog().findViewById(value), value));
    }

    @Test
    public void dayMenuStartsEndsAndRemovesPeriodAndRecalculatesAverages() {
        // The one earlier period runs from m-28 to m-24, so starting a period at m+2 makes a
        // 30-day gap.
        save(-28, 5);
        host();
        assertEquals("Period starts", text(menu(m.plusDays(2)), startStopPeriod));
        choose(2, period);
        // A started period runs five days, here from m+2 to m+6.
        assertEquals(m.plusDays(6), db.getMenstruationDao().findMenstruationOn(m.plusDays(2)).getToDate());
        assertEquals(30, settings.getCycleLength());

        assertEquals("Period ends", text(menu(m.plusDays(4)), startStopPeriod));
        choose(4, period);
        assertNull(db.getMenstruationDao().findMenstruationOn(m.plusDays(5)));
        // Ending on m+4 leaves a three-day period, and the lengths 5 and 3 average 4.
        assertEquals(4, settings.getMenstruationLength());

        choose(3, removePeriod);
        assertNull(db.getMenstruationDao().findMenstruationOn(m.plusDays(3)));
        // With one period left there is no gap, and the cycle length goes back to 28.
        assertEquals(28, settings.getCycleLength());
    }

    View editor(int day) {
        choose(day, editInfo);
        return activity.findViewById(R.id.full_screen_container);
    }

    /**
     * index picks a button inside the group's buttonsContainer.
     */
    static void toggle(View editor, int group, int index) {
        ((ViewGroup) editor.findViewById(group).findViewById(buttonsContainer)).getChildAt(index).findViewById(button).performClick();
    }

    void note(View editor, String text) {
        ((TextView) editor.findViewById(notesText)).setText(text);
        // The back button closes the editor; the note and info shown afterwards prove it stores
        // them on the way out.
        click(backButton);
    }

    @Test
    public void infoEditorSavesInfoAndNotesAndShowsThemBack() {
        save(1, 5);
        host();
        View editor = editor(2);
        toggle(editor, flowGroup, 1);
        toggle(editor, moodGroup, 0);
        // Mood picks are exclusive: choosing index 1 after index 0 leaves only Sad.
        toggle(editor, moodGroup, 1);
        toggle(editor, symptomsGroup, 1);
        toggle(editor, symptomsGroup, 2);
        toggle(editor, intimacyGroup, 1);
        // One plus press moves the count from 1 to 2.
        editor.findViewById(plusButton).performClick();
        assertEquals("2", text(editor, sexCountLabel));
        note(editor, "Cramps all day");
        String shown = texts(activity.findViewById(gridView));
        // The regex accepts either order for the two symptoms.
        assertTrue(shown, shown.matches("Period\\|2\\|Cycle day\\|Pregnancy chance\\|Medium\\|Sad\\|(Headache\\|Cramps|Cramps\\|Headache)\\|Protected\\|"));
        assertEquals("Cramps all day", text(noteText));

        editor = editor(2);
        assertEquals("Cramps all day", text(editor, notesText));
        note(editor, "Better");
        assertEquals("Better", db.getNoteDao().findByDate(m.plusDays(2)).getText());
        // Clearing a note deletes it, and an empty note on a day without one stores nothing, so no
        // notes remain.
        note(editor(2), "");
        note(editor(10), "");
        assertEquals(0, db.getNoteDao().findAll().size());
    }

    @Test
    public void startingMergesNeighboursAndFollowsTheWeekRule() {
        // Periods m+3 to m+4 and m+6 to m+10; starting at m+1 joins both into one period from m+1
        // to m+10.
        save(3, 2);
        save(6, 5);
        host();
        choose(1, period);
        List<Menstruation> all = db.getMenstruationDao().findAll();
        assertEquals(m.plusDays(1) + "-" + m.plusDays(10), all.get(0).getFromDate() + "-" + all.get(0).getToDate());
        assertEquals(1, all.size());
        // The period ended on the 11th: a week later it can still be ended, a day more starts anew.
        assertEquals("Period ends", text(menu(m.plusDays(17)), startStopPeriod));
        assertEquals("Period starts", text(menu(m.plusDays(18)), startStopPeriod));
        click(rightButton);
        click(rightButton);
        // Two pages right is next month, whose days lie ahead, and there the period item is
        // hidden.
        assertEquals(View.GONE, menu(new LocalDate().withDayOfMonth(1).plusMonths(1).plusDays(4)).findViewById(period).getVisibility());
    }

    @Test
    public void averagesStayWhenAutomaticCalculationIsOff() {
        settings.setAutomaticCalculation(false);
        save(-28, 5);
        host();
        choose(2, period);
        // With automatic calculation off, the 30-day gap leaves the cycle length at 28.
        assertEquals(28, settings.getCycleLength());
    }

    @Test
    public void sexIsOneChoiceAndItsCountNeverDropsBelowOne() {
        host();
        View editor = editor(2);
        toggle(editor, intimacyGroup, 1);
        // Minus at a count of 1 keeps it at 1, so the plus after it gives 2.
        editor.findViewById(minusButton).performClick();
        editor.findViewById(plusButton).performClick();
        // Sex is a single choice: picking index 2 replaces the protected entry and keeps the
        // amount of 2.
        toggle(editor, intimacyGroup, 2);
        List<Info> sex = db.getInfoDao().findInfos(Collections.singletonList(InfoType.SEX), null, null, null, true, null);
        assertEquals("1 UNPROTECTED_SEX 2.0", sex.size() + " " + sex.get(0).getSubtype() + " " + sex.get(0).getAmount());
        // Picking index 0 stores NO_SEX as the only info left and hides the count view.
        toggle(editor, intimacyGroup, 0);
        sex = db.getInfoDao().findInfos(Collections.singletonList(InfoType.SEX), null, null, null, true, null);
        assertEquals("1 NO_SEX", sex.size() + " " + sex.get(0).getSubtype());
        assertEquals(1, db.getInfoDao().findInfos(null, null, null, null, true, null).size());
        assertEquals(View.GONE, editor.findViewById(intimacyCountView).getVisibility());
    }
}
