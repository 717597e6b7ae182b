// Stand-in for Minecraft's Registry (no registry serves Minecraft): ids to holders and back.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    /**
     * Re-registering an id overwrites it here, whereas vanilla registries reject duplicate ids.
     */
    public void register(ResourceLocation id, T value) {
        byId.put(id, new Holder.Reference<>(id, value));
        byValue.put(value, id);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }
}
