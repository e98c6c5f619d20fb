/*
 * Hosts the app's screens in one activity. On creation it shows first-run settings, a PIN check or
 * the main screen with a bottom banner, and it passes link data from the starting or any later
 * intent to DeepLinkHandler. The settings and PIN fragments call back through onSettingsCompleted
 * and onPinVerified, which put the shared mainFragment into the main container. It also logs
 * lifecycle events, fetches remote config again on pause, restarts itself once the calendar date
 * has changed, and asks the home-screen widgets to redraw on stop.
 */
package com.selvator.period;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.Unit;

import com.selvator.period.services.AppLocale;
import com.selvator.period.services.RemoteConfig;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.ui.BannerAdFragment;
import com.selvator.period.ui.MainFragment;
import com.selvator.period.ui.settings.credentials.PinVerifyFragment;
import com.selvator.period.ui.settings.dialog.SettingsFragment;
import com.selvator.period.ui.settings.legal.TermsDialog;
import com.selvator.period.utils.DeepLinkHandler;

import org.joda.time.LocalDate;

public final class MainActivity extends FragmentActivity implements SettingsFragment.SettingsListener,
                                                                   PinVerifyFragment.VerifyPinListener
{
	private final UserSettings userSettings = UserSettings.getInstance();
	private final Analytics    analytics    = Analytics.Companion.getInstance();
	private final RemoteConfig remoteConfig = RemoteConfig.Companion.getInstance();

	/**
	 * One instance serves both onPinVerified and showMainWithBanner, so whichever path runs puts
	 * this same fragment into the container.
	 */
	private       MainFragment mainFragment = new MainFragment();
	/**
	 * The date this activity instance was created. onResume compares it with today to notice that
	 * midnight has passed.
	 */
	private final LocalDate    startDate    = new LocalDate();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Links that reach an already running instance open their page without recreating the
		// activity.
		openDeepLink(intent.getDataString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate and setContentView so that the inflated layout
		// picks it up.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		AppLocale.getInstance().applyDefaultLocale();
		remoteConfig.fetch();

		// On first run neither the terms check nor the PIN check happens here, and
		// onSettingsCompleted goes straight to the main screen.
		if (!userSettings.isSettingsConfigured())
		{
			showSettings();
		}
		else
		{
			// The terms dialog is shown over whichever fragment comes next and does not block the
			// branch below.
			checkLegalTerms();
			if (userSettings.getPinNumber() != null)
			{
				showPinVerify();
			}
			else
			{
				showMainWithBanner();
			}
		}
		// A link that starts the app opens its page as one that arrives later does.
		openDeepLink(getIntent().getDataString());
	}

	private void openDeepLink(String deepLink) {
		// An ordinary launch has no data string, so null or empty returns without creating a
		// handler.
		boolean isEmpty = deepLink == null || deepLink.length() == 0;
		if (isEmpty) {
			return;
		}

		DeepLinkHandler deepLinkHandler = new DeepLinkHandler(this);
		deepLinkHandler.handleDeepLink(deepLink);
	}

	@Override
	public void onSettingsCompleted() {
		showMainWithBanner();
	}

	private void showSettings() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Uses add, not replace, because the container is still empty on this first-run path.
		fragmentManager.beginTransaction()
					   .add(R.id.main_container, new SettingsFragment())
					   .commit();
	}

	@Override
	public void onPinVerified() {
		// The banner is not added here because showPinVerify already added it, and adding it again
		// would stack a second banner.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container, mainFragment, MainFragment.Companion.getTAG())
				.commit();
	}

	private void showMainWithBanner() {
		// commitNow applies the transaction synchronously before returning. On the settings path,
		// replace removes the SettingsFragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container, mainFragment, MainFragment.Companion.getTAG())
				.add(R.id.bottom_banner_container, new BannerAdFragment())
				.commitNow();
	}

	private void showPinVerify() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container, new PinVerifyFragment(), PinVerifyFragment.Companion.getTag())
				.add(R.id.bottom_banner_container, new BannerAdFragment())
				.commit();
	}

	private void checkLegalTerms() {
		// The dialog appears whenever the stored accepted version is below 38.
		boolean isTermsNotAccepted = userSettings.getTermsAcceptedVersion() < 38;
		if (isTermsNotAccepted)
		{
			new TermsDialog(this).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The Kotlin callback must return Unit, so the lambda does nothing but return
		// Unit.INSTANCE.
		remoteConfig.fetchAndNotify(() -> Unit.INSTANCE);
		analytics.logEvent("application", AnalyticsEvent.PAUSE, "", 0L);
	}

	@Override
	protected void onResume() {
		super.onResume();
		analytics.logEvent("application", AnalyticsEvent.RESUME, "", 0L);
		// For example, if the activity was created at 23:50 and is resumed the next morning, the
		// dates differ and the activity restarts so its screens are rebuilt for the new day.
		if (!startDate.equals(new LocalDate())) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	public void onBackPressed() {
		analytics.logEvent("hardware_back", AnalyticsEvent.CLICK, "", 0L);
		super.onBackPressed();
	}

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onSaveInstanceState(Bundle outState) {
		// Instance state is not saved.
	}

	@Override
	protected void onStop() {
		super.onStop();
		sendWidgetUpdate();
	}

	/**
	 * Broadcasts ACTION_APPWIDGET_UPDATE with every MyWidgetProvider id, so its onUpdate redraws
	 * each placed widget with the data as it stands when the activity stops. With no widgets
	 * placed the id array is empty and nothing is redrawn.
	 */
	private void sendWidgetUpdate() {
		Intent intent = new Intent(this, MyWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplication());
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), MyWidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

}
