/*
 * Edits what is recorded for one date: flow, intimacy, symptoms and mood groups, plus a free-text
 * note. newInstance stores the date as a string argument. onViewCreated reads it back, loads or
 * creates the note for that date, and then binds every view. The note is written or deleted on
 * each onPause, and a note-updated event is published when that happens. Views are looked up
 * through a per-fragment id-to-view map, which is emptied in onDestroyView.
 */
package com.selvator.period.ui.calendar.info;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.dao.MenstruationDao;
import com.selvator.period.db.dao.NoteDao;
import com.selvator.period.db.dao.InfoDao;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Note;
import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.services.events.EventBus;
import com.selvator.period.services.events.EventNames;
import com.selvator.period.ui.calendar.notes.LineEditText;
import com.selvator.period.utils.AppUtils;
import com.selvator.period.utils.DateUtils;
import com.selvator.period.utils.DialogUtils;

import java.util.HashMap;

import org.joda.time.LocalDate;

public final class InfoEditorFragment extends androidx.fragment.app.Fragment {
    public static final Companion Companion = new Companion();
    private static final String TAG = InfoEditorFragment.class.getCanonicalName();
    /**
     * Maps a view id to its view. It is created on first lookup and cleared when the view
     * hierarchy is destroyed.
     */
    private HashMap viewCache;
    /**
     * The same key is written by newInstance and read by readDateArgument, so both must use this
     * field.
     */
    private static String dateArgKey = "info_date";
    private LocalDate date;
    private Note note;
    private Analytics analytics = Analytics.Companion.getInstance();
    private MenstruationDao periodRepository = PeriodDatabase.Companion.getInstance().getMenstruationDao();
    private InfoDao infoRepository = PeriodDatabase.Companion.getInstance().getInfoDao();
    private NoteDao noteRepository = PeriodDatabase.Companion.getInstance().getNoteDao();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.info_editor_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        analytics.logEvent("info_editor", AnalyticsEvent.OPEN, "", 0L);
        // Order matters here. loadNote queries by this.date, so the date must be set first, and
        // bindDate reads this.note's text, so the note must be loaded before it.
        this.date = readDateArgument();
        note = loadNote();
        bindDate(this.date);
    }

    /**
     * With no arguments or no stored string, this falls back to today's date. Otherwise it parses
     * the string that newInstance wrote with DateUtils.format.
     */
    private final LocalDate readDateArgument() {
        String string;
        Bundle arguments = getArguments();
        if (arguments == null || (string = arguments.getString(dateArgKey)) == null) {
            return new LocalDate();
        }
        return DateUtils.INSTANCE.parse(string);
    }

    /**
     * Returns the stored note for the date, or a new note with empty text. saveNote uses the
     * note's id being null to skip writing a new note that is still empty.
     */
    private final Note loadNote() {
        Note stored = noteRepository.findByDate(this.date);
        if (stored != null) {
            return stored;
        }
        return new Note(this.date, "");
    }

    private final void bindDate(LocalDate localDate) {
        TextView textView = (TextView) findCachedViewById(AppResources.ViewIds.dateView);
        textView.setText(AppUtils.INSTANCE.formatDate(localDate));
        // The flow group is shown and bound only when a period covers the date or a flow entry
        // exists for it.
        if (periodRepository.hasMenstruationOn(localDate)
                || infoRepository.findInfo(InfoType.FLOW, null, localDate) != null) {
            InfoButtonsGroup infoButtonsGroup = (InfoButtonsGroup) findCachedViewById(AppResources.ViewIds.flowGroup);
            infoButtonsGroup.setVisibility(View.VISIBLE);
            ((InfoButtonsGroup) findCachedViewById(AppResources.ViewIds.flowGroup)).bind(InfoType.FLOW, localDate);
        } else {
            // Without flow data the mood group is moved to the top of the list
            ((LinearLayout) findCachedViewById(AppResources.ViewIds.infoGroupsContainer)).removeView((InfoButtonsGroup) findCachedViewById(AppResources.ViewIds.moodGroup));
            ((LinearLayout) findCachedViewById(AppResources.ViewIds.infoGroupsContainer)).addView((InfoButtonsGroup) findCachedViewById(AppResources.ViewIds.moodGroup), 0);
        }
        ((InfoButtonsGroup) findCachedViewById(AppResources.ViewIds.intimacyGroup)).bind(InfoType.SEX, localDate);
        ((SexCountView) findCachedViewById(AppResources.ViewIds.intimacyCountView)).setDate(localDate);
        ((InfoButtonsGroup) findCachedViewById(AppResources.ViewIds.symptomsGroup)).bind(InfoType.SYMPTOMS, localDate);
        ((InfoButtonsGroup) findCachedViewById(AppResources.ViewIds.moodGroup)).bind(InfoType.MOOD, localDate);
        LineEditText lineEditText = (LineEditText) findCachedViewById(AppResources.ViewIds.notesText);
        Note note = this.note;
        lineEditText.setText(note.getText());
        LineEditText lineEditText2 = (LineEditText) findCachedViewById(AppResources.ViewIds.notesText);
        // This sets the Done action that onImeDone listens for.
        setMultiLineCapSentencesAndDoneAction(lineEditText2);
        ((LineEditText) findCachedViewById(AppResources.ViewIds.notesText)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                focusNotesAndShowKeyboard();
            }
        });
        ((LineEditText) findCachedViewById(AppResources.ViewIds.notesText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                return onImeDone(actionId);
            }
        });
        ((ImageView) findCachedViewById(AppResources.ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                closeEditor();
            }
        });
    }

    /**
     * onImeDone reacts to IME_ACTION_DONE, so that value must match the one set here.
     */
    public final void setMultiLineCapSentencesAndDoneAction(EditText editText) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    /**
     * Moves the cursor to the start of the notes field, sets Done as the IME action again, and
     * then shows the keyboard.
     */
    private final void focusNotesAndShowKeyboard() {
        ((LineEditText) findCachedViewById(AppResources.ViewIds.notesText)).requestFocus();
        ((LineEditText) findCachedViewById(AppResources.ViewIds.notesText)).setSelection(0);
        LineEditText lineEditText = (LineEditText) findCachedViewById(AppResources.ViewIds.notesText);
        lineEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        AppUtils.INSTANCE.showKeyboard((LineEditText) findCachedViewById(AppResources.ViewIds.notesText), getContext());
    }

    /**
     * The note is saved on every pause, not only when the back button closes the editor.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveNote();
    }

    /**
     * Here is how the cases play out. Stored text "abc" edited to "" makes id non-null, so the
     * note is deleted and a remove is logged. A new note edited to "hi" is saved and logged as a
     * save. A new note left as "" equals its text and writes nothing. The keyboard is hidden first
     * in every case.
     */
    private final void saveNote() {
        AppUtils.INSTANCE.hideKeyboard((EditText) findCachedViewById(AppResources.ViewIds.notesText), getContext());
        String text = this.note.getText();
        String newText = String.valueOf(((LineEditText) findCachedViewById(AppResources.ViewIds.notesText)).getText());
        // An unchanged text causes no write and no event.
        if (!newText.equals(text)) {
            String id = this.note.getId();
            // An unsaved note that is still empty needs no write
            if (id != null || newText.length() != 0) {
                if (newText.length() == 0) {
                    noteRepository.delete(this.note);
                    EventBus.instance.publish(EventNames.instance.getNoteUpdatedEvent());
                    this.analytics.logEvent("note", AnalyticsEvent.REMOVE, "", 0L);
                } else {
                    this.note.setText(newText);
                    this.noteRepository.save(this.note);
                    EventBus.instance.publish(EventNames.instance.getNoteUpdatedEvent());
                    this.analytics.logEvent("note", AnalyticsEvent.SAVE, "", 0L);
                }
            }
        }
    }

    /**
     * On Done, the keyboard is hidden. Setting focusable to false drops the field's focus, and
     * setting focusable in touch mode to true lets the next tap focus it again. Returning false
     * leaves the action unconsumed, so the default handling still runs.
     */
    private final boolean onImeDone(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            AppUtils.INSTANCE.hideKeyboard((LineEditText) findCachedViewById(AppResources.ViewIds.notesText), getContext());
            LineEditText lineEditText = (LineEditText) findCachedViewById(AppResources.ViewIds.notesText);
            lineEditText.setFocusable(false);
            LineEditText lineEditText2 = (LineEditText) findCachedViewById(AppResources.ViewIds.notesText);
            lineEditText2.setFocusableInTouchMode(true);
        }
        return false;
    }

    /**
     * The close event is logged before the fragment is closed.
     */
    private final void closeEditor() {
        this.analytics.logEvent("info_editor", AnalyticsEvent.CLOSE, "", 0L);
        DialogUtils.closeFragment(this);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * A cached view is returned directly. With no view hierarchy, for example before onCreateView
     * or after onDestroyView, it returns null and caches nothing. A null result from findViewById
     * is stored, but get returns null for it, so that id is looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View v = getView();
        if (v == null) {
            return null;
        }
        View findViewById = v.findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache stops views from the destroyed hierarchy from being returned after
        // the view is recreated.
        clearViewCache();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The date is stored in its DateUtils string form under dateArgKey, which is where
         * readDateArgument looks for it.
         */
        public static final InfoEditorFragment newInstance(LocalDate date) {
            InfoEditorFragment fragment = new InfoEditorFragment();
            Bundle bundle = new Bundle();
            bundle.putString(dateArgKey, DateUtils.INSTANCE.format(date));
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
