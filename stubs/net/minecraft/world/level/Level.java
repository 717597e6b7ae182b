// Stand-in for Minecraft's Level (no registry serves Minecraft): a world.
package net.minecraft.world.level;

public class Level {
}
