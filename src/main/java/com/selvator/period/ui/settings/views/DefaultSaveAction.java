/*
 * Singleton callback that does nothing. It is AlarmCalculationDialog's default save listener, so
 * save can always invoke a listener.
 */
package com.selvator.period.ui.settings.views;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultSaveAction extends Lambda<Unit> implements Function0<Unit> {
    public static final DefaultSaveAction INSTANCE = new DefaultSaveAction();

    @Override
    public Unit invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }

    DefaultSaveAction() {
        super(0);
    }
}
