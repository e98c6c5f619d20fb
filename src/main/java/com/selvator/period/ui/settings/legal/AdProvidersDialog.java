/*
 * Shows a dialog that lists the ad providers reported by the Google consent SDK, where tapping a
 * name opens that provider's privacy policy. The constructor inflates the layout and builds the
 * dialog. With internet it then requests a consent info update, whose listener fills a
 * RecyclerView through ProvidersAdapter. Without internet, or when the update fails, it shows the
 * no-internet view. An empty provider list falls back to a bundled privacy page in a WebView. The
 * request starts at construction, so content may still be loading when open shows the dialog.
 */
package com.selvator.period.ui.settings.legal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.selvator.period.R;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.utils.DeviceUtils;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.util.List;

public final class AdProvidersDialog {

    /**
     * Sent as the only publisher ID in the consent update request.
     */
    private static String publisherId = "pub-0000000000000000";

    private final Context context;

    private final Analytics analyticsTracker;

    private View view;
    private final AlertDialog dialog;

    public AdProvidersDialog(Context context) {
        this.context = context;
        analyticsTracker = Analytics.Companion.getInstance();
        view = LayoutInflater.from(this.context)
                .inflate(R.layout.ads_providers_dialog, null, false);
        dialog = new AlertDialog.Builder(this.context)
                .setPositiveButton(this.context.getString(R.string.app_ok), null)
                .setView(view)
                .create();

        // The progress bar stays visible until this else branch, populateProviders or the failure
        // callback hides it.
        if (DeviceUtils.INSTANCE.hasInternet(this.context)) {
            ConsentInformation consentInformation = createConsentInformation();
            // The listener keeps this same ConsentInformation so it can read the provider list
            // once the update completes.
            consentInformation.requestConsentInfoUpdate(new String[]{publisherId}, createConsentListener(consentInformation));
        } else {
            view.findViewById(R.id.noInternetView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    public final Context getContext() {
        return context;
    }

    private ConsentInformation createConsentInformation() {
        ConsentInformation consentInfo = ConsentInformation.getInstance(context);
        // Makes the SDK treat the device as inside the EEA for debugging, which the SDK applies
        // only to the test devices registered below.
        consentInfo.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        consentInfo.addTestDevice("A05C0399693C2F291DCE9F30FCFA2FA6");
        consentInfo.addTestDevice("04232E1986891572F5F1AF2E1BF6D5FD");
        consentInfo.addTestDevice("88A2F8777C07E15967BF0F3960A30EA4");
        consentInfo.addTestDevice("465FF655936AAD538515FF5A897F1BC4");
        return consentInfo;
    }

    private ConsentInfoUpdateListener createConsentListener(ConsentInformation consentInfo) {
        return new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The consent status argument is not used; only the provider list read back from
                // consentInfo decides what is shown.
                populateProviders(consentInfo.getAdProviders());
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // Every failure shows the same view as having no connection, whatever the error
                // description says.
                view.findViewById(R.id.noInternetView).setVisibility(View.VISIBLE);
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        };
    }

    private void populateProviders(List<AdProvider> providers) {
        // A non-empty list hides the progress bar, reveals the list container and binds one row
        // per provider.
        if (!providers.isEmpty()) {
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            view.findViewById(R.id.adsProvidersContainer).setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);

            recyclerView.setAdapter(new ProvidersAdapter(providers));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
        } else {
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            // When no providers are reported, a local HTML asset is shown instead of an empty
            // list.
            view.findViewById(R.id.privacyWebView).setVisibility(View.VISIBLE);
            ((WebView) view.findViewById(R.id.privacyWebView)).loadUrl("file:///android_asset/privacy.html");
        }
    }

    public final void open() {
        dialog.show();
    }

    private void showProvidersPrivacy(AdProvider provider) {
        // The URL string comes from the SDK as-is; startActivity throws ActivityNotFoundException
        // if no installed app handles the VIEW intent.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(provider.getPrivacyPolicyUrlString()));
        context.startActivity(browserIntent);
    }

    /**
     * Binds one row per provider. Tapping a name passes that provider to showProvidersPrivacy,
     * which opens the Uri from provider.getPrivacyPolicyUrlString().
     */
    public final class ProvidersAdapter extends RecyclerView.Adapter<ProviderViewHolder> {

        private final List<AdProvider> providers;
        private final LayoutInflater inflater;

        @SuppressWarnings("unchecked")
        public ProvidersAdapter(List<? extends AdProvider> providers) {
            // The unchecked cast only narrows the wildcard type; the adapter keeps the caller's
            // list object itself.
            this.providers = (List<AdProvider>) providers;
            // getContext belongs to the enclosing AdProvidersDialog, because this adapter is an
            // inner class bound to that instance.
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.ads_provider_item, parent, false);
            // The callback is a Kotlin Function1, so the Java lambda must return Unit.INSTANCE.
            return new ProviderViewHolder(view, provider -> {
                showProvidersPrivacy(provider);
                return Unit.INSTANCE;
            });
        }

        @Override
        public int getItemCount() {
            return providers.size();
        }

        @Override
        public void onBindViewHolder(ProviderViewHolder holder, int position) {
            holder.bind(providers.get(position));
        }
    }

    public final class ProviderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind, so the click listener reads the provider the row currently shows
         * rather than the one from when the holder was created.
         */
        private AdProvider provider;
        private final View view;
        private final Function1<AdProvider, Unit> itemClickListener;

        @SuppressWarnings("unchecked")
        public ProviderViewHolder(View view, Function1<? super AdProvider, Unit> itemClickListener) {
            super(view);
            this.view = view;
            this.itemClickListener = (Function1<AdProvider, Unit>) itemClickListener;
        }

        public final void bind(AdProvider provider) {
            this.provider = provider;
            // The holder keeps no reference to the TextView, so findViewById runs again on every
            // bind.
            TextView adsProviderName = (TextView) view.findViewById(R.id.adsProviderName);
            adsProviderName.setText(provider.getName());
            // A fresh listener is set on each bind, and it reads the provider field at tap time,
            // so a recycled row opens the provider it now displays.
            adsProviderName.setOnClickListener(createClickListener());
        }

        private View.OnClickListener createClickListener() {
            return v -> itemClickListener.invoke(provider);
        }
    }
}
