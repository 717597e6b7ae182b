/*
 * Starts MineColonies and the mod, then posts ServerStartedEvent before and after the server
 * config loads, checking the ready line and each status line.
 */
package com.lannenex;

import static com.lannenex.Host.log;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenex.config.ModConfig;
import com.minecolonies.api.colony.ColonyManager;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

class LanneNexTest {
    @Test
    void startRegistersServerConfigAndLogsStatus() throws Exception {
        new ModContainer("minecolonies");
        ColonyManager.start();
        Host.startMod();
        assertTrue(log().contains("Colony Effects ready"));
        // Before any config has loaded, the status line has no effects to report, so it shows n/a.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        assertTrue(log().contains("minecoloniesBridge=true, configLoaded=false, effects=n/a"));

        // An empty file loads all defaults, and the default effects are speed level 2 and
        // jump_boost level 1.
        Host.config("");
        assertTrue(ModConfig.SPEC.isLoaded());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        assertTrue(log().contains(
                "minecoloniesBridge=true, configLoaded=true, effects=[minecraft:speed level 2, minecraft:jump_boost level 1]"));
    }
}
