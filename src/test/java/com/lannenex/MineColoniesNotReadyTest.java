/*
 * Checks that the bridge retries while MineColonies' manager is not started, logs ten failures,
 * and then stays off.
 */
package com.lannenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lannenex.effect.MineColoniesCompat;
import com.minecolonies.api.colony.ColonyManager;

import net.neoforged.fml.ModContainer;

import org.junit.jupiter.api.Test;

class MineColoniesNotReadyTest {
    @Test
    void bindIsRetriedUntilTenFailures() {
        Host.startMod();
        new ModContainer("minecolonies");
        for (int call = 0; call < 12; call++) {
            assertFalse(MineColoniesCompat.isAvailable());
        }
        // Twelve calls give only ten "not ready yet" lines, and after that even starting the
        // manager does not bring the bridge up.
        assertEquals(10, Host.log().split("not ready yet", -1).length - 1);
        ColonyManager.start();
        assertFalse(MineColoniesCompat.isAvailable());
    }
}
