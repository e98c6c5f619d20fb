/*
 * Shows one toggle button per subtype of a single info type for a given day, and writes each
 * toggle straight to the info DAO. `bind` must run before any toggle, because it sets the lateinit
 * type, date and subtype list. It also reads the day's existing records to decide each button's
 * starting state. On a toggle, `applyToggle` applies per-type rules: symptoms allow several
 * subtypes at once, while sex and other types keep a single selection by switching the other
 * buttons off. It then logs a save or remove event and publishes `infoUpdatedEvent`.
 */
package com.selvator.period.ui.calendar.info

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.selvator.period.AppResources
import com.selvator.period.R
import com.selvator.period.db.PeriodDatabase
import com.selvator.period.db.dao.InfoDao
import com.selvator.period.db.model.info.Info
import com.selvator.period.db.model.info.InfoDetail
import com.selvator.period.db.model.info.InfoType
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import com.selvator.period.services.events.EventBus
import com.selvator.period.services.events.EventNames
import com.selvator.period.utils.InfoResources
import org.joda.time.LocalDate
import kotlin.math.max

class InfoButtonsGroup(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    private var tracker = Analytics.instance
    private var infoRepository: InfoDao = PeriodDatabase.getInstance().getInfoDao()

    private lateinit var selectedType: InfoType
    private lateinit var selectedDate: LocalDate
    /**
     * Buttons are added in this list's order, so a subtype's index here equals its button's child
     * index in the container.
     */
    private lateinit var subtypes: List<InfoDetail?>

    init {
        LayoutInflater.from(context).inflate(R.layout.info_buttons_group, this, true)
    }

    fun bind(type: InfoType, date: LocalDate) {
        selectedDate = date
        selectedType = type
        subtypes = InfoResources.INSTANCE.getSubtypesOf(type)

        // The query spans from `date` to `date.plusDays(1)` to cover the selected day.
        val activeInfos =
            infoRepository.findInfos(listOf(type), null, date, date.plusDays(1), true, null)

        findViewById<TextView>(AppResources.ViewIds.typeHeader).setText(InfoResources.INSTANCE.getTypeHeader(context, type))

        // Clearing first means rebinding replaces the buttons rather than adding more.
        findViewById<LinearLayout>(AppResources.ViewIds.buttonsContainer).removeAllViews()
        for (subtype in subtypes) {
            findViewById<LinearLayout>(AppResources.ViewIds.buttonsContainer)
                .addView(createSubtypeButton(type, subtype, activeInfos))
        }
    }

    private fun createSubtypeButton(
        type: InfoType,
        subtype: InfoDetail?,
        activeInfos: List<Info>
    ): InfoButton {
        val button = InfoButton(context, InfoButton.Size.LARGE)
        button.setClickable(true)
        button.setColor(InfoResources.INSTANCE.getTypeColor(context, type))
        button.setIcon(InfoResources.INSTANCE.getSubtypeIcon(context, subtype))
        button.setTitle(InfoResources.INSTANCE.getSubtypeText(context, subtype))
        // `applyToggle` reads `button.isActive()` as the state to persist, so it relies on the
        // button holding its new state when this callback runs.
        button.setOnToggle {
            applyToggle(
                type,
                subtype,
                button
            )
        }
        // A button starts active if any of the day's loaded records has its subtype, compared by
        // identity.
        button.setActive(activeInfos.any { s -> s.subtype === subtype })
        button.bindViews()
        return button
    }

    private fun applyToggle(type: InfoType, subtype: InfoDetail?, button: InfoButton) {
        // Symptoms are independent multi-select: each toggle adds or deletes just this subtype for
        // the day.
        if (type === InfoType.SYMPTOMS) {
            if (button.isActive()) infoRepository.save(
                Info(
                    type,
                    selectedDate,
                    subtype
                )
            ) else infoRepository.deleteInfo(
                type,
                subtype,
                selectedDate
            )
        } else if (type === InfoType.SEX) {
            // Sex is single-select in the UI, so the other buttons are switched off first.
            deactivateOthers(subtype)
            // Switching off removes every sex record of the day, whatever its subtype.
            if (!button.isActive()) infoRepository.deleteInfosOn(
                InfoType.SEX,
                selectedDate
            ) else if (subtype === InfoDetail.NO_SEX) {
                // NO_SEX replaces all of the day's sex records with a single NO_SEX record.
                infoRepository.deleteInfosOn(InfoType.SEX, selectedDate)
                infoRepository.save(Info(InfoType.SEX, selectedDate, InfoDetail.NO_SEX))
            } else {
                // Any other subtype reuses the day's existing sex record (no subtype filter) and
                // only changes its subtype. Its amount is raised to at least 1.0: 0.0 becomes 1.0,
                // while 3.0 stays 3.0. A new record starts at 1.0.
                val record = infoRepository.findInfo(InfoType.SEX, null, selectedDate)
                if (record == null) {
                    infoRepository.save(Info(InfoType.SEX, selectedDate, subtype, 1.0))
                } else {
                    record.subtype = subtype
                    record.amount = max(record.amount, 1.0)
                    infoRepository.save(record)
                }
            }
        } else {
            // For other types, all of the day's records of this type are deleted before the save,
            // so at most one record remains.
            deactivateOthers(subtype)
            infoRepository.deleteInfosOn(type, selectedDate)
            if (button.isActive()) {
                infoRepository.save(Info(type, selectedDate, subtype))
            }
        }

        // The action is SAVE or REMOVE according to the button's state after the toggle; the label
        // is the subtype's `toString`.
        if (button.isActive()) tracker.logEvent(
            "info",
            AnalyticsEvent.SAVE,
            subtype.toString()
        ) else tracker.logEvent(
            "info",
            AnalyticsEvent.REMOVE,
            subtype.toString()
        )

        // This is published after every toggle, whichever branch ran.
        EventBus.instance.publish(EventNames.instance.infoUpdatedEvent)
    }

    // Switches off every button except the one for the given subtype.
    private fun deactivateOthers(subtype: InfoDetail?) {
        // Because buttons were added in list order, this index matches the child position of the
        // button to keep.
        val enabledIndex = subtypes.indexOf(subtype)
        for (i in 0..<findViewById<LinearLayout>(AppResources.ViewIds.buttonsContainer)
            .getChildCount()) {
            if (i != enabledIndex) {
                val button =
                    findViewById<LinearLayout>(AppResources.ViewIds.buttonsContainer)
                        .getChildAt(i) as InfoButton
                button.setActive(false)
                // `bindViews` is called after `setActive`, just as when the button was created.
                button.bindViews()
            }
        }
    }
}
