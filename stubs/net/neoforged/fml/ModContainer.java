// Stand-in for FML's ModContainer (no registry serves NeoForge or FML): one loaded mod and its configs.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    /** The host makes one container a mod it loads; from then on ModList counts the mod as loaded. */
    public ModContainer(String modId) {
        this.modId = modId;
        ModList.get().modIds.add(modId);
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
    }

    /** The host's part: (re)loads "modid-type.toml" from the folder, e.g. serverconfig/ for SERVER. */
    public void loadConfig(ModConfig.Type type, Path folder) {
        ModConfigSpec spec = configs.get(type);
        if (spec != null) {
            spec.load(folder.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
        }
    }
}
