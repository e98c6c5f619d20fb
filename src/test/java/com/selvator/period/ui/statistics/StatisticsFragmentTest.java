/*
 * Hosts StatisticsFragment in a bare AppCompatActivity and checks what it shows from the shared
 * database: the average texts, the year history read back as pixels, the empty view and the
 * intimacy chart. host() builds the two containers that fragments are placed in, and the timeline
 * test reuses it. texts() flattens the text of every TextView so assertions can match whole
 * strings.
 */
package com.selvator.period.ui.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.db.model.info.InfoDetail;
import com.selvator.period.db.model.info.InfoType;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels that dayPixel() can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsFragmentTest {

    /**
     * The theme is set before setup() so the activity's views are created with it. Both container
     * ids are provided, so a fragment that opens a screen in full_screen_container finds one.
     * commitNow() adds the fragment at once, and the idle runs its posted work.
     */
    public static AppCompatActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        FrameLayout root = new FrameLayout(activity);
        for (int id : new int[]{R.id.main_container, R.id.full_screen_container}) {
            FrameLayout container = new FrameLayout(activity);
            container.setId(id);
            root.addView(container);
        }
        activity.setContentView(root);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Walks the tree depth-first: a TextView adds its text and a newline, a group adds its
     * children in order, and any other view adds nothing.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all += texts(((ViewGroup) view).getChildAt(i));
        return all;
    }

    private static int dayPixel(View history, LocalDate day) {
        // 13 x 32 cells of 100 px: month columns and day rows start at 1.
        history.layout(0, 0, 1300, 3200);
        Bitmap bitmap = Bitmap.createBitmap(1300, 3200, Bitmap.Config.ARGB_8888);
        history.draw(new Canvas(bitmap));
        // For 5 January the sample point is (150, 550), the middle of column 1, row 5.
        return bitmap.getPixel(100 * day.getMonthOfYear() + 50, 100 * day.getDayOfMonth() + 50);
    }

    @Test
    public void periodChartsShowAveragesAndTheChosenYearsHistory() {
        // This is 3 January of last year. The periods below last 5, 5 and 6 days, averaging 5, and
        // their gaps of 28 and 30 days average 29.
        LocalDate first = new LocalDate().minusYears(1).withDayOfYear(3);
        for (int[] days : new int[][]{{0, 4}, {28, 32}, {58, 63}}) {
            PeriodDatabase.Companion.getInstance().getMenstruationDao().save(new Menstruation(first.plusDays(days[0]), first.plusDays(days[1])));
        }
        ViewGroup charts = host(new StatisticsFragment()).findViewById(AppResources.ViewIds.statisticsCharts);
        String shown = texts(charts.getChildAt(0));
        assertTrue(shown, shown.contains("Average period length: ≈ 5") && shown.contains("Average cycle length: ≈ 29"));

        View history = charts.getChildAt(1).findViewById(AppResources.ViewIds.historyView);
        int primary = ContextCompat.getColor(history.getContext(), R.color.chart_period_primary);
        // Before the spinner moves, the period day is not drawn in the period colour; selecting
        // the second year entry makes it so.
        assertNotEquals(primary, dayPixel(history, first.plusDays(2)));
        ((Spinner) charts.getChildAt(1).findViewById(AppResources.ViewIds.yearsSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(primary, dayPixel(history, first.plusDays(2)));
    }

    @Test
    public void noDataViewWhenNothingStoredAndIntimacyChartForSex() {
        View root = host(new StatisticsFragment()).findViewById(R.id.main_container);
        ViewGroup charts = root.findViewById(AppResources.ViewIds.statisticsCharts);
        // With nothing stored, the first child is NoDataView and its message is the only text.
        assertTrue(charts.getChildAt(0) instanceof NoDataView);
        assertEquals("No period data yet\n", texts(charts));

        PeriodDatabase.Companion.getInstance().getInfoDao().save(new Info(InfoType.SEX, new LocalDate(), InfoDetail.PROTECTED_SEX));
        ((Spinner) root.findViewById(AppResources.ViewIds.statisticCategory)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(charts.getChildAt(0) instanceof IntimacyLineChart);
        assertEquals("Total: 1, monthly average: ≈ 1\n", texts(charts));
    }
}
