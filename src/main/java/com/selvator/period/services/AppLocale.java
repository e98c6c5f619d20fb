/*
 * Captures the device's configured locale from a Context's resources and makes it the process-wide
 * default locale as soon as an instance is built. One shared instance lives in the static field
 * instance. Code reaches it through holder, whose initialize must run before getInstance, which
 * otherwise throws. isEnglish checks the stored language code against the fixed code held in
 * defaultLanguage.
 */
package com.selvator.period.services;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppLocale {

    private final Locale locale;

    public final Locale getLocale() {
        return this.locale;
    }

    private final String language;

    public final boolean isEnglish() {
        // This is a substring test, not an equality test, so any language code that contains the
        // default code counts as English.
        return this.language.contains(defaultLanguage);
    }

    public final void applyDefaultLocale() {
        Locale.setDefault(this.locale);
    }

    private AppLocale(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        this.locale = config.locale;
        this.language = locale.getLanguage();
        // This runs inside the constructor, so Locale.getDefault() already reflects the device
        // locale when holder.initialize returns.
        applyDefaultLocale();
    }

    public static AppLocale instance;

    public AppLocale(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    public static final void setInstance(AppLocale appLocale) {
        instance = appLocale;
    }

    static {
        // The field is declared further down without an initializer, so the value assigned here is
        // the one that stands.
        defaultLanguage = "en";

    }

    private static String defaultLanguage;

    public static final AppLocale getInstance() {
        return instance;
    }

    public static final class AppLocaleHolder {
        private AppLocaleHolder() {

        }

        public AppLocaleHolder(DefaultConstructorMarker marker) {
            this();
        }

        public final AppLocale getInstance(){
            AppLocale locale = AppLocale.getInstance();

            // Not yet initialized
            if(locale == null)
                Intrinsics.throwUninitializedPropertyAccessException("instance");

            return locale;
        }

        public final void setInstance(AppLocale appLocale) {
            AppLocale.setInstance(appLocale);
        }

        public final void initialize(Context context){
            setInstance(new AppLocale(context,null));
        }
    }

    public static final AppLocaleHolder holder = new AppLocaleHolder(null);
}
