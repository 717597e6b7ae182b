// The host's part, standing in for a NeoForge server start (no registry serves NeoForge or Minecraft):
// loads MineColonies and this mod, reads serverconfig/lannenex-server.toml from the working folder, and
// walks a player into a colony and out again, printing the effects after each step.
package example;

import com.lannenex.LanneNex;
import com.minecolonies.api.colony.ColonyManager;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ExampleServer {
    private ExampleServer() {
    }

    public static void main(String[] args) {
        new ModContainer("minecolonies");
        ColonyManager colonies = ColonyManager.start();
        ModContainer container = new ModContainer(LanneNex.MODID);
        new LanneNex(BusBuilder.builder().build(), container);
        // The config is read here once, from serverconfig under the working folder; a real
        // NeoForge server loads SERVER configs itself from the world's serverconfig folder as the
        // server starts.
        container.loadConfig(ModConfig.Type.SERVER, Path.of("serverconfig"));

        ServerLevel level = new ServerLevel();
        MinecraftServer server = new MinecraftServer(level);
        colonies.addColony(level, new BlockPos(0, 64, 0), 32);
        AbstractEntityCitizen citizen = new AbstractEntityCitizen(level) {
        };
        citizen.setPos(new BlockPos(5, 64, 5));
        level.addFreshEntity(citizen);

        ServerPlayer player = new ServerPlayer(level, new GameProfile("Steve"));
        player.setPos(new BlockPos(100, 64, 0));
        Holder<MobEffect> speed = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.tryParse("speed")).orElseThrow();
        player.addEffect(new MobEffectInstance(speed, 600, 0, false, true, true));
        server.getPlayerList().getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        show("logged in outside", player, citizen);

        step(server, player, new BlockPos(10, 64, 10), "walked into the colony", citizen);
        player.removeEffect(speed);
        step(server, player, new BlockPos(-20, 64, 5), "lost speed, stayed inside", citizen);
        step(server, player, new BlockPos(100, 64, 0), "walked out", citizen);
        server.getPlayerList().getPlayers().remove(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    /** Moves the player, then runs 200 ticks: the longest check interval the config allows. */
    private static void step(MinecraftServer server, ServerPlayer player, BlockPos pos, String what, LivingEntity citizen) {
        player.setPos(pos);
        // Only the end-of-tick event is posted; a real NeoForge server posts ServerTickEvent.Pre
        // and ServerTickEvent.Post around every tick.
        for (int tick = 0; tick < 200; tick++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
        show(what, player, citizen);
    }

    private static void show(String what, ServerPlayer player, LivingEntity citizen) {
        System.out.println(what + ": player " + player.getActiveEffects() + "; citizen " + citizen.getActiveEffects());
    }
}
