/*
 * Shape of a backup: a format version, five settings and three record lists, all with defaults so
 * a tree can be made empty and then filled, or read from JSON with fields missing.
 */
package com.selvator.period.ui.settings.backup.helpers

import com.selvator.period.db.model.Menstruation
import com.selvator.period.db.model.Note
import com.selvator.period.db.model.info.Info
import com.selvator.period.services.PeriodPredictor

data class PeriodTree (
        var version: Int = 1,
        var cycleLength: Int = PeriodPredictor.getDefaultCycleLength(),
        var menstruationLength: Int = PeriodPredictor.getDefaultMenstruationLength(),
        var automaticCalculation: Boolean = true,
        var automaticCalculationLength: Int = 9,
        var automaticIgnoreIrregular: Boolean = true,
        var menstruations: List<Menstruation> = listOf(),
        var infos: List<Info> = listOf(),
        var notes: List<Note> = listOf()
)
