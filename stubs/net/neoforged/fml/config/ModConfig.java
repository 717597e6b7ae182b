// Stand-in for FML's ModConfig (no registry serves NeoForge or FML): the kinds of mod config.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        SERVER
    }
}
