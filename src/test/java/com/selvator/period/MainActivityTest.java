/*
 * Robolectric tests that start MainActivity as the launcher would and check the screens that the
 * stored state leads to: the setup wizard, the terms dialog, the PIN screen, settings with back
 * navigation, the ad banner, deep links, tab switching, the rate prompt and the home widget. The
 * static helpers are shared with RulesTest. configured writes settings and periods before launch,
 * launch builds and idles the activity, and in, header and find read the result. Each test sets
 * its state before launching, because the activity reads that state while it starts.
 */
package com.selvator.period;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.services.UserSettings;
import com.selvator.period.ui.MainFragment;
import com.selvator.period.ui.settings.SettingsFragment;
import com.selvator.period.ui.settings.credentials.PinVerifyFragment;

import java.time.Duration;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /**
     * setup() runs create through resume; the idle afterwards lets committed fragment transactions
     * finish, so the containers already hold their fragments.
     */
    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup();
        idle();
        return c;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Configured user, terms accepted, with a period that started 3 days ago. */
    static UserSettings configured(int periods) {
        UserSettings s = UserSettings.getInstance();
        s.setSettingsConfigured(true);
        // 38 is the terms version that termsDialogAcceptedThenMainScreenWithStatus expects to find
        // stored after accepting.
        s.setTermsAcceptedVersion(38);
        LocalDate start = new LocalDate().minusDays(3);
        for (int i = 0; i < periods; i++) {
            // Periods lie 28 days apart and last five days each: with periods = 2 they start 3 and
            // 31 days ago, and with 0 nothing is saved.
            LocalDate from = start.minusDays(28 * i);
            PeriodDatabase.instance.getMenstruationDao().save(new Menstruation(from, from.plusDays(4)));
        }
        return s;
    }

    static Fragment in(MainActivity a, int container) {
        return a.getSupportFragmentManager().findFragmentById(container);
    }

    static String header(MainActivity a) {
        return ((TextView) a.findViewById(AppResources.ViewIds.headerTitleView)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when there is none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void firstStartShowsWizardThenMainScreen() {
        MainActivity a = launch().get();
        // The first-start wizard is the dialog SettingsFragment, a different class from the
        // settings screen that the gear opens.
        assertTrue(in(a, R.id.main_container) instanceof com.selvator.period.ui.settings.dialog.SettingsFragment);
        a.findViewById(AppResources.ViewIds.agreementCheckBox).performClick();
        a.findViewById(AppResources.ViewIds.doneButton).performClick();
        idle();
        assertTrue(in(a, R.id.main_container) instanceof MainFragment);
        assertEquals(3, ((TabLayout) a.findViewById(AppResources.ViewIds.tabsLayout)).getTabCount());
        // With no period stored yet, the header shows the prompt to tap period days instead of a
        // cycle status.
        assertEquals("Tap your period days", header(a));
    }

    @Test
    public void termsDialogAcceptedThenMainScreenWithStatus() {
        // Lowering the accepted version below 38 makes the activity show the terms dialog before
        // the main screen.
        configured(1).setTermsAcceptedVersion(0);
        MainActivity a = launch().get();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(38, UserSettings.getInstance().getTermsAcceptedVersion());
        assertTrue(in(a, R.id.main_container) instanceof MainFragment);
        // The period began 3 days ago, so today is its fourth day.
        assertEquals("Period day 4", header(a));
    }

    @Test
    public void storedPinIsAskedBeforeMainScreen() {
        configured(0).setPinNumber("1234");
        MainActivity a = launch().get();
        Fragment pin = in(a, R.id.main_container);
        // The PIN screen takes the main container first; the fragment's entry callback is then
        // called directly instead of typing on its keypad.
        assertTrue(pin instanceof PinVerifyFragment);
        ((PinVerifyFragment) pin).onPinEntered("1234");
        idle();
        assertTrue(in(a, R.id.main_container) instanceof MainFragment);
    }

    @Test
    public void gearOpensSettingsAndBackClosesItThenTheApp() {
        configured(0);
        MainActivity a = launch().get();
        a.findViewById(AppResources.ViewIds.settingsButton).performClick();
        idle();
        assertTrue(in(a, R.id.full_screen_container) instanceof SettingsFragment);
        // The first back press pops settings from the back stack; with the stack empty, the second
        // one finishes the activity.
        a.onBackPressed();
        idle();
        assertNull(in(a, R.id.full_screen_container));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bannerShowsPlaceholderNonPersonalisedWithoutConsent() {
        configured(0).setTargetedAdsAccepted(false);
        MainActivity a = launch().get();
        View banner = a.findViewById(R.id.bannerContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", find(banner, TextView.class).getText().toString());
        boolean npa = false;
        // Passes only if a request logged under the AdView tag carries npa=1 while targeted ads
        // are refused.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView")) npa |= item.msg.contains("npa=1");
        assertTrue(npa);
    }

    @Test
    public void deepLinksOpenTermsAndPrivacyPages() {
        configured(0);
        // First a cold start from the link, then the same links sent as new intents to a running
        // activity, each checked through the page that the dialog's WebView loads.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("terms_period://terms"))).setup();
        idle();
        WebView first = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/terms.html", shadowOf(first).getLastLoadedUrl());
        ActivityController<MainActivity> c = launch();
        String[][] links = {{"terms_period://terms", "terms.html"}, {"privacy_period://privacy", "privacy.html"}};
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]));
            // Also checks that the manifest routes each link to MainActivity.
            assertEquals(MainActivity.class.getName(),
                    c.get().getPackageManager().resolveActivity(view, 0).activityInfo.name);
            c.newIntent(view);
            idle();
            Dialog page = ShadowDialog.getLatestDialog();
            WebView web = find(page.getWindow().getDecorView(), WebView.class);
            assertEquals("file:///android_asset/" + link[1], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void calendarGridShowsAgainAfterTimeline() {
        configured(0);
        MainActivity a = launch().get();
        ViewPager tabs = a.findViewById(AppResources.ViewIds.viewpager);
        tabs.setCurrentItem(2, false);
        idle();
        tabs.setCurrentItem(0, false);
        // Visits the third tab and comes back, then runs 100 ms of delayed tasks so that the
        // calendar grid can lay itself out again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(a.findViewById(AppResources.ViewIds.calendarViewPager).getHeight() > 0);
    }

    @Test
    public void ratePromptAppearsWhenLeavingStatisticsWithConditionsMet() {
        // Two stored periods meet PromptConditions' count; moving from the statistics tab at index
        // 1 to the next tab shows the prompt.
        configured(2);
        MainActivity a = launch().get();
        ViewPager pager = a.findViewById(AppResources.ViewIds.viewpager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you enjoy Period Tracker?",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Showing the prompt adds one to the stored count of showings.
        assertEquals(1, UserSettings.getInstance().getRateAppDialogShownTimes());
    }

    @Test
    public void widgetShowsTodaysCycleDay() {
        configured(1);
        launch();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        View widget = widgets.getViewFor(widgets.createWidget(MyWidgetProvider.class, R.layout.widget));
        // The period stored by configured(1) began 3 days ago, so the widget shows day 4; the next
        // status only has to differ from the placeholder dash.
        assertEquals("Day 4", ((TextView) widget.findViewById(R.id.current_status)).getText().toString());
        assertNotEquals("-", ((TextView) widget.findViewById(R.id.next_status)).getText().toString());
    }
}
