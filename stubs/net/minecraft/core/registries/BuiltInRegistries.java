// Stand-in for Minecraft's BuiltInRegistries (no registry serves Minecraft): the vanilla mob effects.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public final class BuiltInRegistries {
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>();

    static {
        for (String id : List.of("speed", "slowness", "haste", "mining_fatigue", "strength", "instant_health",
                "instant_damage", "jump_boost", "nausea", "regeneration", "resistance", "fire_resistance",
                "water_breathing", "invisibility", "blindness", "night_vision", "hunger", "weakness", "poison",
                "wither", "health_boost", "absorption", "saturation", "glowing", "levitation", "luck", "unluck",
                "slow_falling", "conduit_power", "dolphins_grace", "bad_omen", "hero_of_the_village", "darkness")) {
            // Only these vanilla ids are registered, each to a bare MobEffect, and effects added
            // by other mods never appear here.
            MOB_EFFECT.register(new ResourceLocation("minecraft", id), new MobEffect());
        }
    }

    private BuiltInRegistries() {
    }
}
