/*
 * Runs the remote config fetch with nothing fetched, and checks that its callback fires before
 * fetchAndNotify returns and that both display flags stay false.
 */
package com.selvator.period.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void flagsKeepTheirDefaultsWhenNothingIsFetched() {
        RemoteConfig config = RemoteConfig.Companion.getInstance();
        // A one-element array lets the lambda set a flag, since a Java lambda can only capture
        // effectively final locals.
        boolean[] notified = {false};
        config.fetchAndNotify(() -> {
            notified[0] = true;
            // The callback has a Kotlin function type returning Unit, so the Java lambda must
            // return Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(notified[0]);
        assertFalse(config.isActionBarCentered());
        assertFalse(config.isPregnancyChanceHidden());
    }
}
