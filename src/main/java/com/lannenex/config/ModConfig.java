/*
 * Defines the server-side config (master switch, citizen toggle, check interval, effect list) and
 * turns the effect list into a map from effect holder to amplifier. The spec is built once in the
 * static initializer. Every read is guarded by SPEC.isLoaded, so callers get an empty map before
 * the config file is loaded. Nothing is cached: each call parses the list afresh, so edited
 * entries apply on the next call, and a bad entry is warned about every time it is parsed.
 */
package com.lannenex.config;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;

public final class ModConfig {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue APPLY_TO_COLONY_NPC;
    public static final ModConfigSpec.IntValue CHECK_INTERVAL_TICKS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EFFECTS;

    private static final List<String> DEFAULT_EFFECTS = List.of(
            "minecraft:speed|2",
            "minecraft:jump_boost|1"
    );

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment(
                "Colony Effects — infinite buffs while inside any MineColonies colony border.",
                "Effects not listed here are never touched."
        );
        ENABLED = builder.comment("Master switch.").define("enabled", true);
        APPLY_TO_COLONY_NPC = builder.comment(
                "If true, the same configured buffs are also applied to all loaded MineColonies citizens",
                "(AbstractEntityCitizen), with infinite duration and no colony-border check",
                "(citizens are expected to stay inside colony bounds).",
                "Does not modify MineColonies skills, happiness, or job stats — only vanilla MobEffects.",
                "Particles are hidden for everyone; HUD icons stay visible for players only."
        ).define("applyToColonyNPC", true);
        // Allowed range is 5 to 200 ticks, default 20. The tracker counts server ticks against
        // this value between checks.
        CHECK_INTERVAL_TICKS = builder
                .comment("How often (in ticks) to re-check whether players are inside a colony. 20 = 1 second.")
                .defineInRange("checkIntervalTicks", 20, 5, 200);
        // The validator only checks that each element is a String. The effectId|level format is
        // checked later by parseLine, which logs and skips a bad line instead of rejecting the
        // whole list. The supplier gives the value used for newly added entries.
        EFFECTS = builder
                .comment(
                        "Colony buffs as \"effectId|level\".",
                        "effectId: vanilla/modded effect id (speed, haste, minecraft:night_vision, ...).",
                        "level: 1-based potion level (1 = I, 2 = II). Duration is always infinite inside colonies.",
                        "Examples:",
                        "  \"minecraft:haste|2\"",
                        "  \"night_vision|1\"",
                        "  \"minecraft:jump_boost|1\""
                )
                .defineListAllowEmpty("effects", DEFAULT_EFFECTS, () -> "minecraft:speed|1", o -> o instanceof String);
        SPEC = builder.build();
    }

    private ModConfig() {
    }

    /**
     * Returns empty both before the config loads and when the master switch is off. Otherwise it
     * gives the same result as parseEffectsIgnoringEnabled.
     */
    public static Map<Holder<MobEffect>, Integer> parseEffects() {
        if (!SPEC.isLoaded() || !ENABLED.get()) {
            return Collections.emptyMap();
        }
        return parseEffectsIgnoringEnabled();
    }

    /**
     * Used where configured buffs must still be stripped while the switch is off. The
     * LinkedHashMap keeps config order. A repeated effect keeps its first position but takes the
     * amplifier from its last valid line, because put overwrites.
     */
    public static Map<Holder<MobEffect>, Integer> parseEffectsIgnoringEnabled() {
        if (!SPEC.isLoaded()) {
            return Collections.emptyMap();
        }
        Map<Holder<MobEffect>, Integer> result = new LinkedHashMap<>();
        for (String line : EFFECTS.get()) {
            parseLine(result, line);
        }
        return result;
    }

    /**
     * Reparses the whole list on every call, and is false whenever the master switch is off.
     */
    public static boolean isConfiguredEffect(Holder<MobEffect> effect) {
        return parseEffects().containsKey(effect);
    }

    private static void parseLine(Map<Holder<MobEffect>, Integer> out, String line) {
        if (line == null) {
            return;
        }
        String trimmed = line.trim();
        // Blank lines and lines starting with # are skipped without a warning.
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        // Split drops trailing empty strings, so "speed|" yields one part and is rejected, and
        // "speed|1|2" yields three parts and is also rejected.
        String[] parts = trimmed.split("\\|");
        if (parts.length != 2) {
            LOGGER.warn("Invalid effect entry (expected effectId|level): {}", trimmed);
            return;
        }
        Optional<Holder.Reference<MobEffect>> holder = resolveEffect(parts[0].trim());
        if (holder.isEmpty()) {
            LOGGER.warn("Unknown mob effect id: {}", parts[0].trim());
            return;
        }
        int level;
        // A non-numeric level, or one beyond int range such as "99999999999", throws here, and the
        // line is skipped.
        try {
            level = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException ex) {
            LOGGER.warn("Invalid effect level in: {}", trimmed);
            return;
        }
        // Zero and negative levels are rejected, so the stored amplifier is never negative.
        if (level < 1) {
            LOGGER.warn("Effect level must be >= 1 in: {}", trimmed);
            return;
        }
        // Levels are 1-based in the config and amplifiers are 0-based, so "minecraft:haste|2"
        // stores amplifier 1.
        int amplifier = level - 1;
        out.put(holder.get(), amplifier);
    }

    private static Optional<Holder.Reference<MobEffect>> resolveEffect(String raw) {
        // A bare id gets the minecraft namespace, so "night_vision" becomes
        // "minecraft:night_vision". An id that already contains a colon is used as is. tryParse
        // returns null for a malformed id, and the caller logs that case as an unknown effect.
        ResourceLocation id = ResourceLocation.tryParse(raw.contains(":") ? raw : "minecraft:" + raw);
        if (id == null) {
            return Optional.empty();
        }
        return BuiltInRegistries.MOB_EFFECT.getHolder(id);
    }

    /**
     * Converts amplifiers back to 1-based levels for logging, so amplifier 1 prints as level 2.
     * The list is empty when the config is disabled or not loaded.
     */
    public static List<String> describeConfigured() {
        List<String> lines = new ArrayList<>();
        parseEffects().forEach((effect, amplifier) ->
                lines.add(effect.getRegisteredName() + " level " + (amplifier + 1)));
        return lines;
    }
}
