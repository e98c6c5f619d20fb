/*
 * Holds lookup tables that turn the ordinal of an InfoDetail, InfoType, CalendarDayType or
 * FertilityLevel constant into a small case number, with one int array per table. Each array is
 * sized to its enum's values() length and filled once, when the class loads. A caller reads
 * map[constant.ordinal()] and switches on the result. Tables for the same enum can number the
 * constants differently, so a caller must read the one table whose numbers match its cases. Any
 * constant that a table doesn't list keeps the int default of 0.
 */
package com.selvator.period.utils;

import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.db.model.info.InfoDetail;
import com.selvator.period.services.FertilityLevel;
import com.selvator.period.services.CalendarDayType;

public final class EnumSwitchMaps {
    /**
     * Read as this array[detail.ordinal()]. For example, FLOW_HEAVY yields 3. This array is
     * created at its declaration, while the other eight are created inside the static block just
     * before their entries are written. The arrays are final but their elements are not, so any
     * write to an element changes what every other reader sees.
     */
    public static final int[] $SwitchMap$com$selvator$period$db$model$info$InfoDetail = new int[InfoDetail.values().length];
    /**
     * Numbers NONE as 1 and moves every other listed InfoDetail constant up by one compared with
     * the first table, so UNPROTECTED_SEX is 16 here.
     */
    public static final int[] $SwitchMap$com$selvator$period$db$model$info$InfoDetail$;
    public static final int[] $SwitchMap$com$selvator$period$db$model$info$InfoType;
    public static final int[] $SwitchMap$com$selvator$period$services$CalendarDayType;
    public static final int[] $SwitchMap$com$selvator$period$services$CalendarDayType$;
    public static final int[] $SwitchMap$com$selvator$period$services$FertilityLevel;
    public static final int[] $SwitchMap$com$selvator$period$services$FertilityLevel$;
    public static final int[] $SwitchMap$com$selvator$period$db$model$info$InfoType$;
    public static final int[] $SwitchMap$com$selvator$period$db$model$info$InfoType$$;

    static {
        // This numbering differs from the InfoDetail$ map below, so the two arrays can't be
        // swapped. For example, FLOW_LIGHT is 1 here and 2 there, and NONE is 16 here and 1 there.
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.FLOW_LIGHT.ordinal()] = 1;
        // Indices come from ordinal() at load time, so reordering an enum's constants moves these
        // entries with them. A newly added constant keeps the value 0 in every table until a line
        // is added for it here.
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.FLOW_MEDIUM.ordinal()] = 2;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.FLOW_HEAVY.ordinal()] = 3;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.HAPPY.ordinal()] = 4;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.SAD.ordinal()] = 5;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.CALM.ordinal()] = 6;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.ALL_FINE.ordinal()] = 7;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.HEADACHE.ordinal()] = 8;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.CRAMPS.ordinal()] = 9;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.TENDER_BREASTS.ordinal()] = 10;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.ACNE.ordinal()] = 11;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.BLOATING.ordinal()] = 12;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.NO_SEX.ordinal()] = 13;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.PROTECTED_SEX.ordinal()] = 14;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.UNPROTECTED_SEX.ordinal()] = 15;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail[InfoDetail.NONE.ordinal()] = 16;
        // Sized like the first InfoDetail table. Any InfoDetail constant beyond the sixteen listed
        // reads 0 in both tables and matches no case number from 1 to 16.
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$ = new int[InfoDetail.values().length];
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.NONE.ordinal()] = 1;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.FLOW_LIGHT.ordinal()] = 2;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.FLOW_MEDIUM.ordinal()] = 3;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.FLOW_HEAVY.ordinal()] = 4;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.HAPPY.ordinal()] = 5;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.SAD.ordinal()] = 6;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.CALM.ordinal()] = 7;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.ALL_FINE.ordinal()] = 8;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.HEADACHE.ordinal()] = 9;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.CRAMPS.ordinal()] = 10;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.TENDER_BREASTS.ordinal()] = 11;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.ACNE.ordinal()] = 12;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.BLOATING.ordinal()] = 13;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.NO_SEX.ordinal()] = 14;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.PROTECTED_SEX.ordinal()] = 15;
        $SwitchMap$com$selvator$period$db$model$info$InfoDetail$[InfoDetail.UNPROTECTED_SEX.ordinal()] = 16;
        // Starts with NONE as 1, then numbers FLOW, MOOD, SYMPTOMS and SEX as 2 to 5.
        $SwitchMap$com$selvator$period$db$model$info$InfoType = new int[InfoType.values().length];
        $SwitchMap$com$selvator$period$db$model$info$InfoType[InfoType.NONE.ordinal()] = 1;
        $SwitchMap$com$selvator$period$db$model$info$InfoType[InfoType.FLOW.ordinal()] = 2;
        $SwitchMap$com$selvator$period$db$model$info$InfoType[InfoType.MOOD.ordinal()] = 3;
        $SwitchMap$com$selvator$period$db$model$info$InfoType[InfoType.SYMPTOMS.ordinal()] = 4;
        $SwitchMap$com$selvator$period$db$model$info$InfoType[InfoType.SEX.ordinal()] = 5;
        // Both CalendarDayType maps hold identical numbers, but they are separate arrays, so
        // editing one leaves the other unchanged.
        $SwitchMap$com$selvator$period$services$CalendarDayType = new int[CalendarDayType.values().length];
        // PERIOD is 1, PROJECTED_PERIOD 2, OVULATION 3 and FERTILE 4. Any other CalendarDayType
        // constant reads 0 here and in the twin table.
        $SwitchMap$com$selvator$period$services$CalendarDayType[CalendarDayType.PERIOD.ordinal()] = 1;
        $SwitchMap$com$selvator$period$services$CalendarDayType[CalendarDayType.PROJECTED_PERIOD.ordinal()] = 2;
        $SwitchMap$com$selvator$period$services$CalendarDayType[CalendarDayType.OVULATION.ordinal()] = 3;
        $SwitchMap$com$selvator$period$services$CalendarDayType[CalendarDayType.FERTILE.ordinal()] = 4;
        $SwitchMap$com$selvator$period$services$CalendarDayType$ = new int[CalendarDayType.values().length];
        $SwitchMap$com$selvator$period$services$CalendarDayType$[CalendarDayType.PERIOD.ordinal()] = 1;
        $SwitchMap$com$selvator$period$services$CalendarDayType$[CalendarDayType.PROJECTED_PERIOD.ordinal()] = 2;
        $SwitchMap$com$selvator$period$services$CalendarDayType$[CalendarDayType.OVULATION.ordinal()] = 3;
        $SwitchMap$com$selvator$period$services$CalendarDayType$[CalendarDayType.FERTILE.ordinal()] = 4;
        // Both FertilityLevel maps hold identical numbers. NONE comes last as 4, after LOW, MEDIUM
        // and HIGH.
        $SwitchMap$com$selvator$period$services$FertilityLevel = new int[FertilityLevel.values().length];
        // LOW is 1, MEDIUM 2 and HIGH 3. Any FertilityLevel constant not listed here reads 0.
        $SwitchMap$com$selvator$period$services$FertilityLevel[FertilityLevel.LOW.ordinal()] = 1;
        $SwitchMap$com$selvator$period$services$FertilityLevel[FertilityLevel.MEDIUM.ordinal()] = 2;
        $SwitchMap$com$selvator$period$services$FertilityLevel[FertilityLevel.HIGH.ordinal()] = 3;
        $SwitchMap$com$selvator$period$services$FertilityLevel[FertilityLevel.NONE.ordinal()] = 4;
        $SwitchMap$com$selvator$period$services$FertilityLevel$ = new int[FertilityLevel.values().length];
        $SwitchMap$com$selvator$period$services$FertilityLevel$[FertilityLevel.LOW.ordinal()] = 1;
        $SwitchMap$com$selvator$period$services$FertilityLevel$[FertilityLevel.MEDIUM.ordinal()] = 2;
        $SwitchMap$com$selvator$period$services$FertilityLevel$[FertilityLevel.HIGH.ordinal()] = 3;
        $SwitchMap$com$selvator$period$services$FertilityLevel$[FertilityLevel.NONE.ordinal()] = 4;
        // Lists only FLOW, MOOD, SYMPTOMS and SEX, as 1 to 4. NONE stays at the default 0, so a
        // caller reading this table gets no case number for NONE.
        $SwitchMap$com$selvator$period$db$model$info$InfoType$ = new int[InfoType.values().length];
        $SwitchMap$com$selvator$period$db$model$info$InfoType$[InfoType.FLOW.ordinal()] = 1;
        $SwitchMap$com$selvator$period$db$model$info$InfoType$[InfoType.MOOD.ordinal()] = 2;
        $SwitchMap$com$selvator$period$db$model$info$InfoType$[InfoType.SYMPTOMS.ordinal()] = 3;
        $SwitchMap$com$selvator$period$db$model$info$InfoType$[InfoType.SEX.ordinal()] = 4;
        // Uses yet another order: FLOW 1, SEX 2, MOOD 3, SYMPTOMS 4 and NONE 5. So SEX is 5 in the
        // first InfoType table, 4 in the second and 2 here.
        $SwitchMap$com$selvator$period$db$model$info$InfoType$$ = new int[InfoType.values().length];
        $SwitchMap$com$selvator$period$db$model$info$InfoType$$[InfoType.FLOW.ordinal()] = 1;
        $SwitchMap$com$selvator$period$db$model$info$InfoType$$[InfoType.SEX.ordinal()] = 2;
        $SwitchMap$com$selvator$period$db$model$info$InfoType$$[InfoType.MOOD.ordinal()] = 3;
        $SwitchMap$com$selvator$period$db$model$info$InfoType$$[InfoType.SYMPTOMS.ordinal()] = 4;
        $SwitchMap$com$selvator$period$db$model$info$InfoType$$[InfoType.NONE.ordinal()] = 5;
    }
}
