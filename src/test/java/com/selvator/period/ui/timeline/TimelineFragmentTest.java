/*
 * Checks the timeline list built from the periods, notes and infos in the shared database, hosted
 * through StatisticsFragmentTest.host(). It covers records shown newest first, a first batch that
 * ends with a load-more row, the list growing when that row is tapped, and a tap on a record
 * opening that day's InfoEditorFragment in full_screen_container.
 */
package com.selvator.period.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.model.Note;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.db.model.info.InfoDetail;
import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.ui.calendar.info.InfoEditorFragment;
import com.selvator.period.ui.statistics.StatisticsFragmentTest;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A very tall screen lets the RecyclerView attach every row, so getChildAt() can reach the
 * load-more row at index 14.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class TimelineFragmentTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsNewestFirstLoadMoreAndTapOpensTheDaysEditor() {
        PeriodDatabase database = PeriodDatabase.Companion.getInstance();
        LocalDate today = new LocalDate();
        // Saves eight three-day periods, starting 30, 60 and so on up to 240 days back, each
        // ending two days after its start.
        for (int month = 1; month <= 8; month++) {
            database.getMenstruationDao().save(new Menstruation(today.minusDays(30 * month), today.minusDays(30 * month - 2)));
        }
        LocalDate noteDay = today.minusDays(5);
        database.getNoteDao().save(new Note(noteDay, "Cramps all day"));
        // The SEX entry on the note day is what gives that row its single icon.
        database.getInfoDao().save(new Info(InfoType.SEX, noteDay, InfoDetail.PROTECTED_SEX));
        // The day after the seventh period, where the first batch's window ends and the next begins.
        database.getNoteDao().save(new Note(today.minusDays(207), "Day after a period"));

        AppCompatActivity activity = StatisticsFragmentTest.host(new TimelineFragment());
        RecyclerView list = activity.findViewById(AppResources.ViewIds.recyclerView);
        // The note days, start and end of the six newest periods, and the load-more row.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Cramps all day", text(list.getChildAt(0), AppResources.ViewIds.noteView));
        assertEquals(1, ((ViewGroup) list.getChildAt(0).findViewById(AppResources.ViewIds.iconsContainer)).getChildCount());
        // Newest first puts the latest period's end, 28 days back, above its start, 30 days back.
        assertEquals("Period ended", text(list.getChildAt(1), AppResources.ViewIds.text));
        assertEquals("Period started", text(list.getChildAt(2), AppResources.ViewIds.text));

        list.getChildAt(14).findViewById(AppResources.ViewIds.loadMoreButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping load more adds older records to the same adapter.
        assertEquals(18, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(AppResources.ViewIds.record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_container);
        assertTrue(editor instanceof InfoEditorFragment);
        // The editor's arguments carry the day of the tapped record.
        assertTrue(editor.getArguments().toString().contains(noteDay.toString()));
    }
}
