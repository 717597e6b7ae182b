// Stand-in for Minecraft's ServerPlayer (no registry serves Minecraft): a player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final GameProfile gameProfile;

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }
}
