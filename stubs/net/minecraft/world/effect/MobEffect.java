// Stand-in for Minecraft's MobEffect (no registry serves Minecraft): one kind of effect.
package net.minecraft.world.effect;

public class MobEffect {
}
