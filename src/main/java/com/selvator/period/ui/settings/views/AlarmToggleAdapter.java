/*
 * Kotlin function reference that adapts a one-argument callback taking a boxed Boolean onto
 * AlarmToggleListener.onToggle. NotificationsDialog hands it to each SwitchView row as its change
 * handler. The name and signature getters describe the referenced function to Kotlin's reflection.
 */
package com.selvator.period.ui.settings.views;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.reflect.KDeclarationContainer;

final class AlarmToggleAdapter extends FunctionReference implements Function1 {
    final AlarmToggleListener listener;

    @Override
    public final String getName() {
        return "onChecked";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return null;
    }

    @Override
    public final String getSignature() {
        return "invoke(Z)V";
    }

    @Override
    public Object invoke(Object checked) {
        // Unboxing here means a null argument throws before the listener is reached.
        this.onToggle(((Boolean)checked).booleanValue());
        return Unit.INSTANCE;
    }

    public final void onToggle(boolean checked) {
        this.listener.onToggle(checked);
    }

    AlarmToggleAdapter(AlarmToggleListener alarmToggleListener) {
        super(1);
        this.listener = alarmToggleListener;
    }
}
