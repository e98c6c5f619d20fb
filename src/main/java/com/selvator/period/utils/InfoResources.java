/*
 * Maps the app's info enums to the resources that present them: the fixed set of details under
 * each info type, plus colors, headers, labels and icons for info types, details, calendar day
 * types and fertility levels. Each method switches on its enum argument and loads the matching
 * resource through the given Context. Constants without a mapping end in an exception rather than
 * a default value, and a null argument makes the switch throw NullPointerException. The class
 * holds no state and is reached through INSTANCE.
 */
package com.selvator.period.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;

import com.selvator.period.R;
import com.selvator.period.db.model.info.InfoDetail;
import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.services.CalendarDayType;
import com.selvator.period.services.FertilityLevel;

import java.util.List;

public final class InfoResources {

    /**
     * The only instance, since the constructor is private.
     */
    public static final InfoResources INSTANCE = new InfoResources();

    private InfoResources() {
    }
    
    /**
     * Returns the details under an info type in a fixed order. NONE gives an empty list, and any
     * constant without a case reaches the default and throws NoWhenBranchMatchedException.
     */
    public final List<InfoDetail> getSubtypesOf(InfoType infoType) {
        switch (infoType){
            case FLOW:
                return CollectionsKt.listOf(new InfoDetail[] {InfoDetail.FLOW_LIGHT, InfoDetail.FLOW_MEDIUM, InfoDetail.FLOW_HEAVY});
            case MOOD:
                return CollectionsKt.listOf(new InfoDetail[] {InfoDetail.HAPPY, InfoDetail.SAD, InfoDetail.CALM});
            case SYMPTOMS:
                return CollectionsKt.listOf(new InfoDetail[] {InfoDetail.ALL_FINE, InfoDetail.HEADACHE, InfoDetail.CRAMPS, InfoDetail.TENDER_BREASTS, InfoDetail.ACNE, InfoDetail.BLOATING});
            case SEX:
                return CollectionsKt.listOf(new InfoDetail[] {InfoDetail.NO_SEX, InfoDetail.PROTECTED_SEX, InfoDetail.UNPROTECTED_SEX});
            case NONE:
                return CollectionsKt.emptyList();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Resolves the color for an info type. MOOD maps to the transparent color resource and NONE
     * shares the FLOW color. Any constant without a case throws IllegalArgumentException naming
     * the type.
     */
    public final int getTypeColor(Context context, InfoType infoType) {
        switch (infoType){
            case MOOD:
                return ContextCompat.getColor(context, R.color.transparent);
            case FLOW:
                return ContextCompat.getColor(context, R.color.period);
            case SYMPTOMS:
                return ContextCompat.getColor(context, R.color.symptoms);
            case SEX:
                return ContextCompat.getColor(context, R.color.sex);
            case NONE:
                return ContextCompat.getColor(context, R.color.period);
            default:
                throw new IllegalArgumentException("No color for " + infoType);
        }
    }

    /**
     * Looks up the header text for an info type. Unlike getTypeColor there is no NONE case, so
     * NONE falls to the default and throws IllegalArgumentException.
     */
    public final String getTypeHeader(Context context, InfoType infoType) {
        switch (infoType){
            case MOOD:
                return context.getString(R.string.info_editor_mood);
            case FLOW:
                return context.getString(R.string.info_editor_period_flow);
            case SYMPTOMS:
                return context.getString(R.string.info_editor_symptoms);
            case SEX:
                return context.getString(R.string.info_editor_sex);
            default:
                throw new IllegalArgumentException("No header for " + infoType);
        }
    }

    /**
     * Resolves the label for a detail. NONE gives empty text instead of failing, while a constant
     * without a case throws NoWhenBranchMatchedException.
     */
    public final String getSubtypeText(Context context, InfoDetail detail) {
        String text;
        switch (detail) {
            case FLOW_LIGHT:
                text = context.getString(R.string.info_editor_period_light);
                break;
            case FLOW_MEDIUM:
                text = context.getString(R.string.info_editor_period_medium);
                break;
            case FLOW_HEAVY:
                text = context.getString(R.string.info_editor_period_heavy);
                break;
            case HAPPY:
                text = context.getString(R.string.info_editor_mood_happy);
                break;
            case SAD:
                text = context.getString(R.string.info_editor_mood_sad);
                break;
            case CALM:
                text = context.getString(R.string.info_editor_mood_calm);
                break;
            case ALL_FINE:
                text = context.getString(R.string.info_editor_symptoms_fine);
                break;
            case HEADACHE:
                text = context.getString(R.string.info_editor_symptoms_headache);
                break;
            case CRAMPS:
                text = context.getString(R.string.info_editor_symptoms_cramps);
                break;
            case TENDER_BREASTS:
                text = context.getString(R.string.info_editor_symptoms_breast);
                break;
            case ACNE:
                text = context.getString(R.string.info_editor_symptoms_acne);
                break;
            case BLOATING:
                text = context.getString(R.string.info_editor_symptoms_bloating);
                break;
            case NO_SEX:
                text = context.getString(R.string.info_editor_sex_no);
                break;
            case PROTECTED_SEX:
                text = context.getString(R.string.info_editor_sex_protected);
                break;
            case UNPROTECTED_SEX:
                text = context.getString(R.string.info_editor_sex_unprotected);
                break;
            case NONE:
                text = "";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // A null text from the lookup turns into an IllegalArgumentException naming the detail.
        if (text != null) {
            return text;
        }
        throw new IllegalArgumentException("No text for " + detail);
    }
    /**
     * Loads the icon for a detail. NONE sets drawable to null, so, unlike getSubtypeText, it ends
     * in IllegalArgumentException rather than returning an empty value. A null result from
     * ContextCompat.getDrawable ends the same way.
     */
    public final Drawable getSubtypeIcon(Context context, InfoDetail detail) {
        Drawable drawable;
        switch (detail){
            case FLOW_LIGHT:
                drawable = ContextCompat.getDrawable(context, R.drawable.period_light);
                break;
            case FLOW_MEDIUM:
                drawable = ContextCompat.getDrawable(context, R.drawable.period_medium);
                break;
            case FLOW_HEAVY:
                drawable = ContextCompat.getDrawable(context, R.drawable.period_heavy);
                break;
            case HAPPY:
                drawable = ContextCompat.getDrawable(context, R.drawable.mood_happy);
                break;
            case SAD:
                drawable = ContextCompat.getDrawable(context, R.drawable.mood_sad);
                break;
            case CALM:
                drawable = ContextCompat.getDrawable(context, R.drawable.mood_calm);
                break;
            case ALL_FINE:
                drawable = ContextCompat.getDrawable(context, R.drawable.symptoms_good);
                break;
            case HEADACHE:
                drawable = ContextCompat.getDrawable(context, R.drawable.symptoms_headache);
                break;
            case CRAMPS:
                drawable = ContextCompat.getDrawable(context, R.drawable.symptoms_cramps);
                break;
            case TENDER_BREASTS:
                drawable = ContextCompat.getDrawable(context, R.drawable.symptoms_breast);
                break;
            case ACNE:
                drawable = ContextCompat.getDrawable(context, R.drawable.symptoms_acne);
                break;
            case BLOATING:
                drawable = ContextCompat.getDrawable(context, R.drawable.symptoms_bloating);
                break;
            case NO_SEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.sex_no);
                break;
            case PROTECTED_SEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.sex_protected);
                break;
            case UNPROTECTED_SEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.sex_unprotected);
                break;
            case NONE:
                drawable = null;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        if (drawable != null) {
            return drawable;
        }
        throw new IllegalArgumentException("No icon for " + detail);
    }

    /**
     * Picks the circle drawable that marks a calendar day. Only PERIOD, PROJECTED_PERIOD,
     * OVULATION and FERTILE have one; every other day type falls to the default, and like a null
     * load it ends in IllegalStateException.
     */
    public final Drawable getCycleDayIcon(Context context, CalendarDayType calendarDayType) {
        Drawable drawable;
        switch (calendarDayType){
            case PERIOD:
                drawable = ContextCompat.getDrawable(context, R.drawable.circle_period);
                break;
            case PROJECTED_PERIOD:
                drawable = ContextCompat.getDrawable(context, R.drawable.circle_project_period);
                break;
            case OVULATION:
                drawable = ContextCompat.getDrawable(context, R.drawable.circle_ovulation);
                break;
            case FERTILE:
                drawable = ContextCompat.getDrawable(context, R.drawable.circle_fertility);
                break;
            default:
                drawable = null;
                break;
        }
        if (drawable != null) {
            return drawable;
        }
        throw new IllegalStateException("No CycleDayType icon for " + calendarDayType);
    }
    /**
     * Gives a title for the same four day types as getCycleDayIcon, and any other type throws
     * IllegalStateException, so both methods accept the same day types.
     */
    public final String getCycleDayTitle(Context context, CalendarDayType calendarDayType) {
        switch (calendarDayType){
            case PERIOD:
                return context.getString(R.string.info_period);
            case PROJECTED_PERIOD:
                return context.getString(R.string.info_period_projected);
            case OVULATION:
                return context.getString(R.string.info_ovulation);
            case FERTILE:
                return context.getString(R.string.info_fertility);
            default:
                throw new IllegalStateException("No title for " + calendarDayType);
        }
    }

    /**
     * Chooses the pregnancy-chance icon for a fertility level. NONE reuses the LOW drawable, so
     * every listed level has an icon, and only a null load throws IllegalStateException.
     */
    public final Drawable getPregnancyIcon(Context context, FertilityLevel fertilityLevel) {
        Drawable drawable;
        switch (fertilityLevel){
            case LOW:
                drawable = ContextCompat.getDrawable(context, R.drawable.pregnancy_low);
                break;
            case MEDIUM:
                drawable = ContextCompat.getDrawable(context, R.drawable.pregnancy_medium);
                break;
            case HIGH:
                drawable = ContextCompat.getDrawable(context, R.drawable.pregnancy_high);
                break;
            case NONE:
                drawable = ContextCompat.getDrawable(context, R.drawable.pregnancy_low);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        if (drawable != null) {
            return drawable;
        }
        throw new IllegalStateException("No PregnancyChanceIcon for " + fertilityLevel);
    }

    /**
     * Text that pairs with getPregnancyIcon through the same mapping: NONE reads as the LOW text,
     * just as it shows the LOW icon.
     */
    public final String getPregnancyText(Context context, FertilityLevel fertilityLevel) {
        switch (fertilityLevel) {
            case LOW:
                return context.getString(R.string.pregnancy_low);
            case MEDIUM:
                return context.getString(R.string.pregnancy_medium);
            case HIGH:
                return context.getString(R.string.pregnancy_high);
            case NONE:
                return context.getString(R.string.pregnancy_low);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
