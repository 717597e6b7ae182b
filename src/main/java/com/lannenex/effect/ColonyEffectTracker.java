/*
 * Keeps the configured mob effects on players while they stand inside a MineColonies colony, and
 * optionally on every loaded citizen entity, driven by the server tick. At each check interval,
 * parseEffects feeds updatePlayer, which compares the colony test with the remembered per-player
 * flag to enter, leave or refresh. Entering stashes any same-type effect the player already had;
 * leaving removes the colony buffs and restores the stash. The per-UUID state map is shared by the
 * tick, logout, login and death handlers, and the last three drop entries so the player counts as
 * outside on the next check.
 */
package com.lannenex.effect;

import com.lannenex.LanneNex;
import com.lannenex.config.ModConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class ColonyEffectTracker {
    /**
     * Keyed by player UUID. An entry is created on a player's first check and removed by the
     * logout, login and death handlers or while the master switch is off.
     */
    private final Map<UUID, PlayerColonyState> states = new HashMap<>();
    /**
     * Ticks since the last check, reset to zero when a check runs. With an interval of 20, a check
     * happens on every 20th counted tick.
     */
    private int tickCounter;
    /**
     * The citizen toggle as seen at the previous check, used to detect a change from true to false
     * so citizen buffs are stripped only once.
     */
    private boolean lastApplyToNpc;
    /**
     * Stays false until the first check records the toggle, so a toggle that starts off does not
     * trigger a strip.
     */
    private boolean npcToggleInitialized;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (!ModConfig.SPEC.isLoaded()) {
            return;
        }
        // With the master switch off, citizen buffs are stripped once. Resetting lastApplyToNpc
        // keeps this from repeating every tick. Players inside leave the colony, as on logout.
        if (!ModConfig.ENABLED.get()) {
            if (npcToggleInitialized && lastApplyToNpc) {
                clearAllCitizenBuffs(event.getServer(), ModConfig.parseEffectsIgnoringEnabled());
                lastApplyToNpc = false;
            }
            // This loop runs on every tick while disabled. After the first such tick, online
            // players no longer have entries, so later passes only perform empty removals.
            for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                PlayerColonyState state = states.remove(player.getUUID());
                if (state != null && state.insideColony) {
                    leaveColony(player, state, ModConfig.parseEffectsIgnoringEnabled());
                }
            }
            return;
        }
        // isAvailable retries the reflective bind on each tick while binding fails, up to its own
        // retry cap.
        if (!MineColoniesCompat.isAvailable()) {
            return;
        }

        int interval = ModConfig.CHECK_INTERVAL_TICKS.get();
        // The counter only advances while enabled and bound, so ticks spent disabled or unbound do
        // not count toward the next check.
        if (++tickCounter < interval) {
            return;
        }
        tickCounter = 0;

        Map<Holder<MobEffect>, Integer> colonyBuffs = ModConfig.parseEffects();
        boolean applyToNpc = ModConfig.APPLY_TO_COLONY_NPC.get();

        // The first check only records the toggle. Afterwards, a change from true to false strips
        // configured effects from citizens once. While enabled, the ignoring-enabled list equals
        // colonyBuffs.
        if (!npcToggleInitialized) {
            lastApplyToNpc = applyToNpc;
            npcToggleInitialized = true;
        } else if (lastApplyToNpc && !applyToNpc) {
            clearAllCitizenBuffs(event.getServer(), ModConfig.parseEffectsIgnoringEnabled());
            LanneNex.LOGGER.info("applyToColonyNPC disabled — cleared colony buffs from citizens");
        }
        lastApplyToNpc = applyToNpc;

        // With no parsed effects, the check ends here: no player or citizen is touched, and no
        // state flag changes.
        if (colonyBuffs.isEmpty()) {
            return;
        }

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            updatePlayer(player, colonyBuffs);
        }

        if (applyToNpc) {
            updateCitizens(event.getServer(), colonyBuffs);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerColonyState state = states.remove(player.getUUID());
        if (state == null) {
            return;
        }
        // Only a player flagged inside has colony buffs to remove and a stash to restore; the
        // entry is dropped either way.
        if (state.insideColony) {
            leaveColony(player, state, ModConfig.parseEffectsIgnoringEnabled());
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Drops any leftover entry, so the first check after login treats the player as outside
        // and goes through enterColony if they are inside.
        states.remove(player.getUUID());
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The entry, including any stashed effects, is discarded. After respawn, the next check
        // treats the player as newly entering if they are inside a colony.
        states.remove(player.getUUID());
    }

    private void updatePlayer(ServerPlayer player, Map<Holder<MobEffect>, Integer> colonyBuffs) {
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        boolean inside = MineColoniesCompat.isInsideAnyColony(serverLevel, player.blockPosition());
        PlayerColonyState state = states.computeIfAbsent(player.getUUID(), id -> new PlayerColonyState());

        // Entering stashes the player's existing effects and applies the buffs, and leaving
        // removes the buffs and restores the stash. Staying inside refreshes the buffs in case one
        // was removed or altered. Staying outside only records the flag.
        if (inside && !state.insideColony) {
            LanneNex.LOGGER.info("{} entered a colony — applying {} buff(s)",
                    player.getGameProfile().getName(), colonyBuffs.size());
            enterColony(player, state, colonyBuffs);
        } else if (!inside && state.insideColony) {
            LanneNex.LOGGER.info("{} left a colony — clearing colony buffs", player.getGameProfile().getName());
            leaveColony(player, state, colonyBuffs);
        } else if (inside) {
            refreshColonyBuffs(player, colonyBuffs, true);
        }
        // Set only after the transition has run, so the branches above compare against the
        // previous check's value.
        state.insideColony = inside;
    }

    private void updateCitizens(MinecraftServer server, Map<Holder<MobEffect>, Integer> colonyBuffs) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // Citizens only get the refresh path, with icons off. There is no stash and no
                // colony-border check for them.
                if (!MineColoniesCompat.isColonyCitizen(entity) || !(entity instanceof LivingEntity living)) {
                    continue;
                }
                if (living.isDeadOrDying()) {
                    continue;
                }
                refreshColonyBuffs(living, colonyBuffs, false);
            }
        }
    }

    private void clearAllCitizenBuffs(MinecraftServer server, Map<Holder<MobEffect>, Integer> colonyBuffs) {
        // Without effects or a bound bridge there is nothing to strip, and isColonyCitizen would
        // answer false anyway.
        if (colonyBuffs.isEmpty() || !MineColoniesCompat.isAvailable()) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!MineColoniesCompat.isColonyCitizen(entity) || !(entity instanceof LivingEntity living)) {
                    continue;
                }
                // Removal is by effect type, whatever the amplifier or duration, so a same-type
                // effect from any other source is removed as well.
                for (Holder<MobEffect> effect : colonyBuffs.keySet()) {
                    living.removeEffect(effect);
                }
            }
        }
    }

    private void enterColony(
            ServerPlayer player,
            PlayerColonyState state,
            Map<Holder<MobEffect>, Integer> colonyBuffs
    ) {
        // Clears any stash left from an earlier stay, so only effects present at this entry are
        // restored later.
        state.paused.clear();
        for (Map.Entry<Holder<MobEffect>, Integer> entry : colonyBuffs.entrySet()) {
            Holder<MobEffect> effect = entry.getKey();
            // The stash is keyed by registry id. An effect with no registry key is skipped
            // entirely, neither stashed nor applied.
            ResourceLocation effectId = BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
            if (effectId == null) {
                continue;
            }
            MobEffectInstance current = player.getEffect(effect);
            if (current != null) {
                state.paused.put(effectId, PausedEffect.from(current));
                player.removeEffect(effect);
            }
            applyColonyEffect(player, effect, entry.getValue(), true);
        }
    }

    private void leaveColony(
            ServerPlayer player,
            PlayerColonyState state,
            Map<Holder<MobEffect>, Integer> colonyBuffs
    ) {
        // Removes every configured type first, then restores each stashed effect and removes it
        // from the stash as it goes, leaving the stash empty.
        for (Holder<MobEffect> effect : colonyBuffs.keySet()) {
            player.removeEffect(effect);
        }
        Iterator<Map.Entry<ResourceLocation, PausedEffect>> it = state.paused.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ResourceLocation, PausedEffect> entry = it.next();
            restorePaused(player, entry.getKey(), entry.getValue());
            it.remove();
        }
    }

    private void refreshColonyBuffs(
            LivingEntity entity,
            Map<Holder<MobEffect>, Integer> colonyBuffs,
            boolean showIcon
    ) {
        for (Map.Entry<Holder<MobEffect>, Integer> entry : colonyBuffs.entrySet()) {
            Holder<MobEffect> effect = entry.getKey();
            int amplifier = entry.getValue();
            MobEffectInstance current = entity.getEffect(effect);
            // Skips re-adding only when the entity already has exactly the colony form: the same
            // amplifier, infinite duration, particles hidden and the matching icon setting. Any
            // difference leads to addEffect with the colony instance, for example a finite potion
            // of the same type or a level changed in the config.
            if (current != null
                    && current.getAmplifier() == amplifier
                    && current.isInfiniteDuration()
                    && !current.isVisible()
                    && current.showIcon() == showIcon) {
                continue;
            }
            applyColonyEffect(entity, effect, amplifier, showIcon);
        }
    }

    private static void applyColonyEffect(LivingEntity entity, Holder<MobEffect> effect, int amplifier, boolean showIcon) {
        // After the amplifier come ambient true, particles visible false, and the icon flag, which
        // is true for players and false for citizens.
        entity.addEffect(new MobEffectInstance(
                effect,
                MobEffectInstance.INFINITE_DURATION,
                amplifier,
                true,
                false,
                showIcon
        ));
    }

    private static void restorePaused(ServerPlayer player, ResourceLocation effectId, PausedEffect paused) {
        // A stashed effect whose id is no longer registered is dropped without a warning.
        BuiltInRegistries.MOB_EFFECT.getHolder(effectId).ifPresent(holder ->
                player.addEffect(new MobEffectInstance(
                        holder,
                        paused.duration,
                        paused.amplifier,
                        paused.ambient,
                        paused.visible,
                        paused.showIcon
                ))
        );
    }

    /**
     * Per-player record of whether the last check found the player inside, plus the effects
     * stashed on entry, keyed by registry id.
     */
    private static final class PlayerColonyState {
        boolean insideColony;
        final Map<ResourceLocation, PausedEffect> paused = new HashMap<>();
    }

    /**
     * Snapshot of an effect's settings at stash time. Duration is the number of ticks remaining at
     * entry.
     */
    private record PausedEffect(int amplifier, int duration, boolean ambient, boolean visible, boolean showIcon) {
        static PausedEffect from(MobEffectInstance instance) {
            return new PausedEffect(
                    instance.getAmplifier(),
                    instance.getDuration(),
                    instance.isAmbient(),
                    instance.isVisible(),
                    instance.showIcon()
            );
        }
    }
}
