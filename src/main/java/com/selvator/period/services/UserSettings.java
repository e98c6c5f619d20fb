/*
 * Keeps the user's preferences in memory and mirrors changes into the settings table as string
 * key-value rows through SettingDao. holder.createSettings builds the shared instance, and its
 * constructor calls loadSettings. loadSettings reads all rows once, parses each value by its key,
 * and pushes the value or its fallback through the matching setter. Most setters write only when
 * the new value differs from the field, so loading skips rows that already match memory. The write
 * helpers turn values into strings and the read helpers turn them back. A missing or unrecognized
 * boolean falls back to its default, while a malformed number throws.
 */
package com.selvator.period.services;

import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.SettingDao;
import com.selvator.period.db.model.KeyValue;
import com.selvator.period.ui.settings.dialog.LutealLengthDialog;
import com.selvator.period.utils.DateUtils;

import java.util.List;
import java.util.Objects;
import java.util.Random;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.LocalDate;

public final class UserSettings {

    /**
     * Shared through getRandom by generateKey; because it is static, every key is drawn from one
     * sequence.
     */
    private static final Random random = new Random();

    /**
     * These field defaults equal the fallbacks loadSettings uses, so a missing row leaves the
     * field unchanged and triggers no write.
     */
    private int cycleLength = PeriodPredictor.defaults.getCycleLength();
    private int menstruationLength = PeriodPredictor.defaults.getMenstruationLength();
    private int lutealLength = LutealLengthDialog.Companion.getDefaultDays();

    private LocalDate lastNotificationDate;
    private Integer initialSettingsStep = 0;
    /**
     * This is null until loadSettings finds a stored id or generates a new one on first launch.
     */
    private String userId;

    private boolean settingsConfigured;
    private LocalDate lastRateAppDialogDate;
    private boolean isUserRatedApp;
    private int rateAppDialogShownTimes;

    private boolean automaticCalculation;
    private int automaticCalculationLength;
    private boolean automaticIgnoreIrregular;

    private int termsAcceptedVersion;
    private boolean targetedAdsAccepted;
    private boolean analyticsAccepted;

    private String pinNumber;
    private String securityQuestion;
    private String securityAnswer;

    private String firstDayOfWeek;

    private boolean calendarFabPressed;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        // Objects.equals treats two nulls as equal, so setting null on an already null id writes
        // nothing.
        if (Objects.equals(userId, this.userId))
            return;

        this.userId = userId;
        writeString(userIdKey, userId);
    }

    // Returns the stored value for the given key, or null if there is none
    private String findValue(String key, List<KeyValue> list){
        // The scan is linear, and with duplicate keys the first matching row wins. A row whose
        // value is null also yields null, exactly like an absent key.
        for (KeyValue keyValue : list) {
            if (Objects.equals(keyValue.getKey(), key)) {
                return keyValue.getValue();
            }
        }

        return null;
    }


    public LocalDate getLastNotificationDate() {
        return lastNotificationDate;
    }

    public void setLastNotificationDate(LocalDate lastNotificationDate) {
        // Joda LocalDate equality compares the calendar date, so setting the same day again writes
        // nothing.
        if (Objects.equals(lastNotificationDate, this.lastNotificationDate))
            return;

        this.lastNotificationDate = lastNotificationDate;
        writeDate(lastNotificationDateKey,lastNotificationDate);
    }

    public LocalDate getLastRateAppDialogDate() {
        return lastRateAppDialogDate;
    }

    public void setLastRateAppDialogDate(LocalDate lastRateAppDialogDate) {
        if (Objects.equals(lastRateAppDialogDate, this.lastRateAppDialogDate))
            return;

        this.lastRateAppDialogDate = lastRateAppDialogDate;
        writeDate(lastRateAppDialogDateKey, lastRateAppDialogDate);
    }

    private LocalDate readDate(String key, List<KeyValue> list){
        String value = findValue(key, list);

        // DateUtils.parse must accept the text produced by DateUtils.format in writeDate for
        // stored dates to round-trip.
        if (value != null)
            return DateUtils.INSTANCE.parse(value);

        return null;
    }

    /**
     * The result is boxed so callers can tell an absent or unrecognized value (null) from a stored
     * false.
     */
    private Boolean readBoolean(String key, List<KeyValue> list) {
        String value = findValue(key,list);

        // The match is case-sensitive (ignoreCase false), so only the exact texts written by
        // writeBoolean parse. "TRUE", empty text or null give null, and the caller then applies
        // its fallback.
        if (StringsKt.equals(value, "true", false))
            return true;

        if (StringsKt.equals(value, "false", false))
            return false;

        return null;
    }

    private Integer readInt(String key, List<KeyValue> list){
        String value = findValue(key,list);

        if(value != null){
            // A stored value that is not a plain decimal int makes parseInt throw
            // NumberFormatException, and that exception propagates out of loadSettings.
            return Integer.parseInt(value);
        }

        return null;
    }

    private String readString(String key, List<KeyValue> list){
        return findValue(key,list);
    }

    private void writeString(String key, String value){
        // Each setter call that changes a value leads to exactly one saveSetting call here;
        // nothing is batched or deferred.
        repository.saveSetting(key,value);
    }

    private void writeDate(String key, LocalDate localDate){
        // A null date is saved as a null value rather than skipped, so clearing a date overwrites
        // the stored text, and readDate then returns null.
        if(localDate != null)
            repository.saveSetting(key, DateUtils.INSTANCE.format(localDate));
        else
            repository.saveSetting(key, null);
    }

    private void writeBoolean(String key, boolean b){
        // String.valueOf yields exactly "true" or "false", the only forms readBoolean recognizes.
        repository.saveSetting(key, String.valueOf(b));
    }

    private void writeInt(String key, Integer value){
        // As in writeDate, a null Integer is saved as a null value, which readInt later reads back
        // as null.
        if (value != null)
            repository.saveSetting(key, String.valueOf(value));
        else
            repository.saveSetting(key, null);
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public void setCycleLength(int cycleLength) {
        // The early return on an equal value avoids a database write. loadSettings relies on this
        // so that values already matching the field are not stored again.
        if (cycleLength == this.cycleLength)
            return;

        this.cycleLength = cycleLength;
        writeInt(cycleLengthKey, this.cycleLength);
    }

    public int getMenstruationLength() {
        return menstruationLength;
    }

    public void setMenstruationLength(int menstruationLength) {
        if (menstruationLength == this.menstruationLength)
            return;

        this.menstruationLength = menstruationLength;
        writeInt(menstruationLengthKey, this.menstruationLength);
    }

    public int getLutealLength() {
        return lutealLength;
    }

    public void setLutealLength(int lutealLength) {
        if (lutealLength == this.lutealLength)
            return;

        this.lutealLength = lutealLength;
        writeInt(lutealLengthKey, this.lutealLength);
    }

    public void setInitialSettingsStep(Integer initialSettingsStep) {
        if (Objects.equals(initialSettingsStep, this.initialSettingsStep))
            return;

        this.initialSettingsStep = initialSettingsStep;
        writeInt(initialSettingsStepKey, this.initialSettingsStep);
    }

    public boolean isSettingsConfigured() {
        return settingsConfigured;
    }

    public void setSettingsConfigured(boolean settingsConfigured) {
        if (settingsConfigured == this.settingsConfigured)
            return;

        this.settingsConfigured = settingsConfigured;
        writeBoolean(settingsConfiguredKey, this.settingsConfigured);
    }

    public boolean isCalendarFabPressed() {
        return calendarFabPressed;
    }

    public void setCalendarFabPressed(boolean calendarFabPressed) {
        if (calendarFabPressed == this.calendarFabPressed)
            return;

        this.calendarFabPressed = calendarFabPressed;
        writeBoolean(calendarFabPressedKey, this.calendarFabPressed);
    }

    public boolean isUserRatedApp() {
        return isUserRatedApp;
    }

    public void setUserRatedApp(boolean userRatedApp) {
        if (userRatedApp == this.isUserRatedApp)
            return;

        isUserRatedApp = userRatedApp;
        writeBoolean(isUserRatedAppKey, this.isUserRatedApp);
    }

    public int getRateAppDialogShownTimes() {
        return rateAppDialogShownTimes;
    }

    public void setRateAppDialogShownTimes(int rateAppDialogShownTimes) {
        if (rateAppDialogShownTimes == this.rateAppDialogShownTimes)
            return;

        this.rateAppDialogShownTimes = rateAppDialogShownTimes;
        writeInt(rateAppDialogShownTimesKey, this.rateAppDialogShownTimes);
    }

    public int getTermsAcceptedVersion() {
        return termsAcceptedVersion;
    }

    public void setTermsAcceptedVersion(int termsAcceptedVersion) {
        if (termsAcceptedVersion == this.termsAcceptedVersion)
            return;

        this.termsAcceptedVersion = termsAcceptedVersion;
        writeInt(termsAcceptedVersionKey, this.termsAcceptedVersion);
    }

    public boolean isTargetedAdsAccepted() {
        return targetedAdsAccepted;
    }

    public void setTargetedAdsAccepted(boolean targetedAdsAccepted) {
        // This setter has no equality check, so every call writes, including each loadSettings
        // run.
        this.targetedAdsAccepted = targetedAdsAccepted;
        writeBoolean(targetedAdsAcceptedKey, this.targetedAdsAccepted);
    }

    public boolean isAnalyticsAccepted() {
        return analyticsAccepted;
    }

    public void setAnalyticsAccepted(boolean analyticsAccepted) {
        // This setter also writes on every call. CrashReporter.init reads this flag to decide
        // whether to start reporting.
        this.analyticsAccepted = analyticsAccepted;
        writeBoolean(analyticsAcceptedKey, this.analyticsAccepted);
    }

    public String getPinNumber() {
        return pinNumber;
    }

    public void setPinNumber(String pinNumber) {
        if (Objects.equals(pinNumber, this.pinNumber))
            return;

        this.pinNumber = pinNumber;
        writeString(pinNumberKey, this.pinNumber);
    }


    public String getSecurityQuestion() {
        return securityQuestion;
    }

    public void setSecurityQuestion(String securityQuestion) {
        if (Objects.equals(securityQuestion, this.securityQuestion))
            return;

        this.securityQuestion = securityQuestion;
        writeString(securityQuestionKey, this.securityQuestion);
    }

    public String getSecurityAnswer() {
        return securityAnswer;
    }

    public void setSecurityAnswer(String securityAnswer) {
        if (Objects.equals(securityAnswer, this.securityAnswer))
            return;

        this.securityAnswer = securityAnswer;
        writeString(securityAnswerKey, this.securityAnswer);
    }

    public String getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public void setFirstDayOfWeek(String firstDayOfWeek) {
        if (Objects.equals(firstDayOfWeek, this.firstDayOfWeek))
            return;

        this.firstDayOfWeek = firstDayOfWeek;
        writeString(firstDayOfWeekKey, this.firstDayOfWeek);
    }

    public boolean isAutomaticCalculation() {
        return automaticCalculation;
    }

    public void setAutomaticCalculation(boolean automaticCalculation) {
        if (automaticCalculation == this.automaticCalculation)
            return;

        this.automaticCalculation = automaticCalculation;
        writeBoolean(automaticCalculationKey,this.automaticCalculation);
    }

    public int getAutomaticCalculationLength() {
        return automaticCalculationLength;
    }

    public void setAutomaticCalculationLength(int automaticCalculationLength) {
        if (automaticCalculationLength == this.automaticCalculationLength)
            return;
        this.automaticCalculationLength = automaticCalculationLength;
        writeInt(automaticCalculationLengthKey, this.automaticCalculationLength);
    }

    public boolean isAutomaticIgnoreIrregular() {
        return automaticIgnoreIrregular;
    }

    public void setAutomaticIgnoreIrregular(boolean automaticIgnoreIrregular) {
        if (automaticIgnoreIrregular == this.automaticIgnoreIrregular)
            return;

        this.automaticIgnoreIrregular = automaticIgnoreIrregular;
        writeBoolean(automaticIgnoreIrregularKey, this.automaticIgnoreIrregular);
    }

    /**
     * Field initializers run before the constructor body, so the database instance must be
     * obtainable whenever a UserSettings is created. Every write helper goes through this DAO.
     */
    private final SettingDao repository = PeriodDatabase.Companion.getInstance().getSettingDao();

    /**
     * This list starts empty and is replaced by loadSettings with all stored rows. The read
     * helpers are only given this snapshot, so rows saved afterwards are not seen until
     * loadSettings runs again.
     */
    private List<KeyValue> entries = CollectionsKt.emptyList();

    private UserSettings() {
        // entries is still the empty list at this point, so both reads return null and the two
        // consent flags start false. loadSettings below replaces them with the stored values.
        Boolean targetedAdsAccepted = readBoolean(targetedAdsAcceptedKey, entries);
        this.targetedAdsAccepted = (targetedAdsAccepted == null) ? false : targetedAdsAccepted;

        Boolean analyticsAccepted = readBoolean(analyticsAcceptedKey, entries);
        this.analyticsAccepted = (analyticsAccepted == null) ? false : analyticsAccepted;

        // These are set before loadSettings so they equal its fallbacks (true, 9, true), and a
        // missing row then causes no write.
        automaticCalculation = true;
        automaticCalculationLength = 9;
        automaticIgnoreIrregular = true;

        loadSettings();
    }

    /**
     * This field is public and mutable. holder reads and replaces it, and getSettings throws while
     * it is null.
     */
    public static UserSettings instance;

    public UserSettings(DefaultConstructorMarker marker) {
        this();
    }

    public static final class UserSettingsHolder {

        private UserSettingsHolder() {

        }

        public UserSettingsHolder(DefaultConstructorMarker marker) {
            this();
        }

        public final UserSettings getSettings() {
            // Returns the shared instance. createSettings must have run first, or this throws
            // UninitializedPropertyAccessException naming storage.
            UserSettings userSettings = UserSettings.getInstance();

            // Not yet initialized
            if (userSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("storage");
            }

            return userSettings;
        }

        public final void setSettings(UserSettings userSettings) {
            UserSettings.setInstance(userSettings);
        }

        public final UserSettings createSettings(){
            // This builds a new instance, which loads from the database, and replaces any earlier
            // one. References already held to the old instance keep that object's own field
            // values.
            setSettings(new UserSettings(null));

            return getSettings();
        }

        public final UserSettings getSettingsInstance(){
            // This is an alias of getSettings with the same throw-on-null behaviour.
            return getSettings();
        }

        /**
         * Produces 20 characters, each picked by nextInt(62) from the 62 letters and digits. For
         * example, index 0 gives 'A' and index 61 gives '9', for 62^20 possible keys.
         */
        public final String generateKey(){
            StringBuilder stringBuilder = new StringBuilder();
            int length = 20;
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

            for(int i=0;i<length;i++){
               stringBuilder.append(alphabet.charAt(UserSettings.getRandom().nextInt(alphabet.length())));
            }

            return stringBuilder.toString();
        }
    }

    public static final void setInstance(UserSettings userSettings) {
        instance = userSettings;
    }

    public static final UserSettings getInstance() {
        return instance;
    }

    public static final Random getRandom(){
        return random;
    }


    static {
        // The key fields are declared below without initializers, so the values assigned here are
        // the ones that stand. holder is created only after this block.
        cycleLengthKey = "cycleLength";
        menstruationLengthKey = "menstruationLength";
        lutealLengthKey = "lutealLength";
        settingsConfiguredKey = "settingsConfigured";
        calendarFabPressedKey = "calendarFabPressed";
        initialSettingsStepKey = "initialSettingsStep";
        lastNotificationDateKey = "lastNotificationDate";
        userIdKey = "userId";
        lastRateAppDialogDateKey = "lastRateAppDialogDate";
        isUserRatedAppKey = "isUserRatedApp";
        rateAppDialogShownTimesKey = "rateAppDialogShownTimes";
        termsAcceptedVersionKey = "termsAcceptedVersion";
        targetedAdsAcceptedKey = "targetedAdsAccepted";
        analyticsAcceptedKey = "analyticsAccepted";
        pinNumberKey = "pinNumber";
        securityQuestionKey = "securityQuestion";
        securityAnswerKey = "securityAnswer";
        firstDayOfWeekKey = "firstDayOfWeek";
        automaticCalculationKey = "automaticCalculation";
        automaticCalculationLengthKey = "automaticCalculationLength";
        automaticIgnoreIrregularKey = "automaticIgnoreIrregular";
    }

    public static final UserSettingsHolder holder = new UserSettingsHolder(null);
    private static String cycleLengthKey;
    private static String menstruationLengthKey;
    private static String lutealLengthKey;
    private static String settingsConfiguredKey;
    private static String calendarFabPressedKey;
    private static String initialSettingsStepKey;
    private static String lastNotificationDateKey;
    private static String userIdKey;
    private static String lastRateAppDialogDateKey;
    private static String isUserRatedAppKey;
    private static String rateAppDialogShownTimesKey;
    private static String termsAcceptedVersionKey;
    private static String targetedAdsAcceptedKey;
    private static String analyticsAcceptedKey;
    private static String pinNumberKey;
    private static String securityQuestionKey;
    private static String securityAnswerKey;
    private static String firstDayOfWeekKey;
    private static String automaticCalculationKey;
    private static String automaticCalculationLengthKey;
    private static String automaticIgnoreIrregularKey;

    public final void loadSettings() {
        // Reads every stored row once, and all lookups below scan this list.
        entries = repository.findAll();

        // Each value is read, replaced by its fallback when absent, then passed to its setter. For
        // example, with a stored "30" and a different default in the field, setCycleLength sets 30
        // and saves "30" again. With no row, the fallback equals the field and nothing is written.
        Integer cycleLength = readInt(cycleLengthKey, entries);
        setCycleLength((cycleLength == null) ? PeriodPredictor.defaults.getCycleLength() : cycleLength);
        Integer menstruationLength = readInt(menstruationLengthKey, entries);
        setMenstruationLength((menstruationLength == null) ? PeriodPredictor.defaults.getMenstruationLength() : menstruationLength);
        Integer lutealLength = readInt(lutealLengthKey, entries);
        setLutealLength((lutealLength == null) ? LutealLengthDialog.Companion.getDefaultDays() : lutealLength);
        // Dates have no fallback, so an absent or null row leaves the field null.
        LocalDate lastRateAppDialogDate = readDate(lastRateAppDialogDateKey,entries);
        setLastRateAppDialogDate(lastRateAppDialogDate);
        LocalDate lastNotificationDate = readDate(lastNotificationDateKey,entries);
        setLastNotificationDate(lastNotificationDate);

        Boolean settingsConfigured = readBoolean(settingsConfiguredKey, entries);
        setSettingsConfigured((settingsConfigured == null) ? false : settingsConfigured);
        Boolean calendarFabPressed = readBoolean(calendarFabPressedKey, entries);
        setCalendarFabPressed((calendarFabPressed == null) ? false : calendarFabPressed);

        // There is no fallback here either. An absent row passes null, which differs from the
        // field's initial 0, so the key is saved with a null value.
        Integer initialSettingsStep = readInt(initialSettingsStepKey,entries);
        setInitialSettingsStep(initialSettingsStep);

        Boolean isUserRatedApp = readBoolean(isUserRatedAppKey, entries);
        setUserRatedApp((isUserRatedApp == null) ? false : isUserRatedApp);
        Integer rateAppDialogShownTimes = readInt(rateAppDialogShownTimesKey, entries);
        setRateAppDialogShownTimes((rateAppDialogShownTimes == null) ? 0 : rateAppDialogShownTimes);

        // termsAcceptedVersion falls back to 0 when no row exists.
        Integer termsAcceptedVersion = readInt(termsAcceptedVersionKey, entries);
        setTermsAcceptedVersion((termsAcceptedVersion == null) ? 0 : termsAcceptedVersion);

        // These two are read again because the constructor's read used the empty list. Their
        // setters write on every load.
        Boolean targetedAdsAccepted = readBoolean(targetedAdsAcceptedKey, entries);
        setTargetedAdsAccepted((targetedAdsAccepted == null) ? false : targetedAdsAccepted);

        Boolean analyticsAccepted = readBoolean(analyticsAcceptedKey, entries);
        setAnalyticsAccepted((analyticsAccepted == null) ? false : analyticsAccepted);

        // Strings are passed through exactly as stored and are null when absent; no fallback value
        // applies.
        String pinNumber = readString(pinNumberKey, entries);
        setPinNumber(pinNumber);
        String securityQuestion = readString(securityQuestionKey, entries);
        setSecurityQuestion(securityQuestion);
        String securityAnswer = readString(securityAnswerKey, entries);
        setSecurityAnswer(securityAnswer);

        String firstDayOfWeek = readString(firstDayOfWeekKey, entries);
        setFirstDayOfWeek(firstDayOfWeek);

        Boolean automaticCalculation = readBoolean(automaticCalculationKey, entries);
        setAutomaticCalculation((automaticCalculation == null) ? true : automaticCalculation);
        Integer automaticCalculationLength = readInt(automaticCalculationLengthKey, entries);
        // The fallbacks here (true, 9, true) equal the constructor's values, so missing rows cause
        // no write.
        setAutomaticCalculationLength((automaticCalculationLength == null) ? 9 : automaticCalculationLength);
        Boolean automaticIgnoreIrregular = readBoolean(automaticIgnoreIrregularKey, entries);
        setAutomaticIgnoreIrregular((automaticIgnoreIrregular == null) ? true : automaticIgnoreIrregular);

        String userId = readString(userIdKey, entries);
        // An absent row gives null, which equals the unset field, so nothing is written before the
        // check below.
        setUserId(userId);

        // First launch: assign a random user id
        if(this.userId == null){
          setUserId(holder.generateKey());
          writeString(userIdKey,this.userId);
        }
    }

}
