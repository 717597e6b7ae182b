// Stand-in for Minecraft's ServerLevel (no registry serves Minecraft): a world and its entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }
}
