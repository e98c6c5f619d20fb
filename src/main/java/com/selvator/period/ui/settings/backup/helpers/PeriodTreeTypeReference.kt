/*
 * Carries the PeriodTree type to Jackson's readValue in parseTree.
 */
package com.selvator.period.ui.settings.backup.helpers

import com.fasterxml.jackson.core.type.TypeReference

class PeriodTreeTypeReference : TypeReference<PeriodTree>()
