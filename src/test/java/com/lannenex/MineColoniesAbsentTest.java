/*
 * Checks that a player inside a colony gets no effects when MineColonies' manager is running but
 * no minecolonies mod is counted as loaded.
 */
package com.lannenex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.colony.ColonyManager;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class MineColoniesAbsentTest {
    @Test
    void nothingIsAppliedWhileMineColoniesIsNotLoaded() throws Exception {
        Host.startMod();
        Host.config("");
        ServerLevel level = new ServerLevel();
        MinecraftServer server = new MinecraftServer(level);
        // The player stays at the default position 0,0,0, inside this radius-16 colony, so only
        // the unloaded mod keeps effects away.
        ColonyManager.start().addColony(level, new BlockPos(0, 64, 0), 16);
        ServerPlayer player = new ServerPlayer(level, new GameProfile("Alex"));
        server.getPlayerList().getPlayers().add(player);
        Host.check(server);
        assertTrue(player.getActiveEffects().isEmpty());
    }
}
