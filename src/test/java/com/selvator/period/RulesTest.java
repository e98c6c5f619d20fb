/*
 * Checks one rule at a time: when RateAppHelper shows its prompt and which links DeepLinkHandler
 * ignores. Setup and launch come from MainActivityTest's helpers.
 */
package com.selvator.period;

import static org.junit.Assert.*;

import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.services.UserSettings;
import com.selvator.period.utils.DeepLinkHandler;
import com.selvator.period.utils.RateAppHelper;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void ratePromptNeedsTwoPeriodsIsDueAndCapped() {
        MainActivityTest.configured(1);
        MainActivity a = MainActivityTest.launch().get();
        // One stored period is below PromptConditions' two, so no dialog appears.
        new RateAppHelper(a, "test").maybePrompt();
        assertNull(ShadowDialog.getLatestDialog());

        LocalDate earlier = new LocalDate().minusDays(31);
        PeriodDatabase.instance.getMenstruationDao().save(new Menstruation(earlier, earlier.plusDays(4)));
        UserSettings s = UserSettings.getInstance();
        // With two periods stored, a prompt shown 29 days ago is still too recent; the later steps
        // show that 30 days is due.
        s.setLastRateAppDialogDate(new LocalDate().minusDays(29));
        new RateAppHelper(a, "test").maybePrompt();
        assertNull(ShadowDialog.getLatestDialog());

        s.setLastRateAppDialogDate(new LocalDate().minusDays(30));
        // Three showings is the cap; at two the prompt appears and raises the count to three.
        s.setRateAppDialogShownTimes(3);
        new RateAppHelper(a, "test").maybePrompt();
        assertNull(ShadowDialog.getLatestDialog());

        s.setRateAppDialogShownTimes(2);
        new RateAppHelper(a, "test").maybePrompt();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, s.getRateAppDialogShownTimes());
    }

    @Test
    public void otherLinksOpenNothing() {
        MainActivityTest.configured(0);
        MainActivity a = MainActivityTest.launch().get();
        // The scheme text appears only inside an https path, which must not count as a terms link.
        new DeepLinkHandler(a).handleDeepLink("https://example.com/terms_period:");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
