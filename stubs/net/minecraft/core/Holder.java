// Stand-in for Minecraft's Holder (no registry serves Minecraft): a registered value and its id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Holder<T> {
    T value();

    String getRegisteredName();

    record Reference<T>(ResourceLocation key, T value) implements Holder<T> {
        @Override
        public String getRegisteredName() {
            return key.toString();
        }
    }
}
