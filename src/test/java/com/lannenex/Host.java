package com.lannenex;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.lannenex.config.ModConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The host's part for the tests: one mod start a JVM, its server config, its log, and server ticks. */
final class Host {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static ModContainer container;
    private static Path folder;

    private Host() {
    }

    static void startMod() {
        System.setErr(new PrintStream(LOG, true, UTF_8));
        container = new ModContainer(LanneNex.MODID);
        new LanneNex(BusBuilder.builder().build(), container);
    }

    /** Writes the server config and has the host (re)load it, as after an admin's edit. */
    static void config(String toml) throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("serverconfig");
        }
        Files.writeString(folder.resolve("lannenex-server.toml"), toml);
        container.loadConfig(net.neoforged.fml.config.ModConfig.Type.SERVER, folder);
    }

    static String log() {
        return LOG.toString(UTF_8);
    }

    static void clearLog() {
        LOG.reset();
    }

    static void ticks(MinecraftServer server, int count) {
        for (int i = 0; i < count; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    /** Ticks up to and including the next check. */
    static void check(MinecraftServer server) {
        ticks(server, ModConfig.CHECK_INTERVAL_TICKS.get());
    }
}
