/*
 * Mod entry point that registers the server config, subscribes one colony effect tracker to the
 * game event bus, and logs a one-line status once the server has started.
 */
package com.lannenex;

import com.lannenex.effect.ColonyEffectTracker;
import com.lannenex.effect.MineColoniesCompat;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

@Mod(LanneNex.MODID)
public class LanneNex {
    public static final String MODID = "lannenex";
    public static final Logger LOGGER = LogUtils.getLogger();

    public LanneNex(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, com.lannenex.config.ModConfig.SPEC);
        // One tracker instance is registered, so its per-player state map is shared by all of its
        // event handlers for the life of the server.
        NeoForge.EVENT_BUS.register(new ColonyEffectTracker());
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        LOGGER.info("Colony Effects ready (server-side MineColonies buffs)");
    }

    private void onServerStarted(ServerStartedEvent event) {
        // isAvailable binds to MineColonies by reflection on demand, so this call may itself be a
        // bind attempt, and the logged flag is its result.
        boolean mc = MineColoniesCompat.isAvailable();
        boolean cfg = com.lannenex.config.ModConfig.SPEC.isLoaded();
        LOGGER.info(
                "Colony Effects status: minecoloniesBridge={}, configLoaded={}, effects={}",
                mc,
                cfg,
                cfg ? com.lannenex.config.ModConfig.describeConfigured() : "n/a"
        );
    }
}
