/*
 * Drives the mod through Host by loading server configs, ticking the server and posting NeoForge
 * login, logout and death events, then reading effects off a player and MineColonies citizens.
 * setUp gives every test a fresh level with one colony, a logged-in player standing outside with a
 * 600-tick speed effect, and an empty log. Entering the colony must swap that speed for the
 * configured infinite, ambient, particle-free buffs. The old speed is kept aside, given back when
 * the player leaves or logs out, and dropped on death. Citizens get the same buffs without an
 * icon.
 */
package com.lannenex;

import static com.lannenex.Host.check;
import static com.lannenex.Host.config;
import static com.lannenex.Host.log;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenex.config.ModConfig;
import com.lannenex.effect.MineColoniesCompat;
import com.minecolonies.api.colony.ColonyManager;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.mojang.authlib.GameProfile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ColonyEffectsTest {
    /**
     * Level N means amplifier N-1, so "speed|2" gives amplifier 1 and "jump_boost|1" gives
     * amplifier 0; these are also the defaults LanneNexTest reads from an empty config.
     */
    static final String CONFIG = "checkIntervalTicks = 5\neffects = [\"speed|2\", \"jump_boost|1\"]\n";
    static final BlockPos INSIDE = new BlockPos(0, 64, 0);
    /**
     * The colony lookup compares only x and z against a square of the given radius, so x=100 lies
     * outside a radius-16 colony centred on x=0, while INSIDE is its centre.
     */
    static final BlockPos OUTSIDE = new BlockPos(100, 64, 0);
    static final Holder<MobEffect> SPEED = effect("speed");
    static final Holder<MobEffect> JUMP = effect("jump_boost");
    /**
     * Static and shared by all tests; each test adds a colony for its own new level, and the
     * lookup matches colonies by level identity, so one test's colony never covers another test's
     * level.
     */
    static ColonyManager colonies;

    final ServerLevel level = new ServerLevel();
    final MinecraftServer server = new MinecraftServer(level);
    final ServerPlayer player = new ServerPlayer(level, new GameProfile("Alex"));

    static Holder<MobEffect> effect(String id) {
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.tryParse(id)).orElseThrow();
    }

    /**
     * MineColonies is counted as loaded and its manager started before the mod starts, and this
     * happens once per class.
     */
    @BeforeAll
    static void startServer() {
        new ModContainer("minecolonies");
        colonies = ColonyManager.start();
        Host.startMod();
    }

    @BeforeEach
    void setUp() throws Exception {
        config(CONFIG);
        colonies.addColony(level, INSIDE, 16);
        player.setPos(OUTSIDE);
        // The player already holds a level 1, 600-tick speed with particles and icon, which the
        // colony buff must set aside and later give back unchanged.
        player.addEffect(new MobEffectInstance(SPEED, 600, 0, false, true, true));
        server.getPlayerList().getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Clearing after the login leaves only what each test itself causes for count() and the
        // contains() checks.
        Host.clearLog();
    }

    /**
     * Moves the player onto the colony centre and runs one full check interval, so the check sees
     * the player inside.
     */
    void enter() {
        player.setPos(INSIDE);
        check(server);
    }

    AbstractEntityCitizen citizen(float health) {
        AbstractEntityCitizen citizen = new AbstractEntityCitizen(level) {
        };
        citizen.setHealth(health);
        level.addFreshEntity(citizen);
        return citizen;
    }

    /**
     * Checks the buff shape: infinite duration, the given amplifier, ambient and no particles;
     * icon is true for players and false for citizens.
     */
    static void assertBuff(LivingEntity entity, Holder<MobEffect> effect, int amplifier, boolean icon) {
        MobEffectInstance instance = entity.getEffect(effect);
        assertTrue(instance.isInfiniteDuration());
        assertEquals(amplifier, instance.getAmplifier());
        assertTrue(instance.isAmbient());
        assertFalse(instance.isVisible());
        assertEquals(icon, instance.showIcon());
    }

    static void assertSetAsideSpeed(LivingEntity entity) {
        MobEffectInstance speed = entity.getEffect(SPEED);
        // Durations never count down here, so the returned speed still reads 600; jump boost had
        // no earlier instance, so it must be gone rather than restored.
        assertEquals(List.of(600, 0, false, true, true),
                List.of(speed.getDuration(), speed.getAmplifier(), speed.isAmbient(), speed.isVisible(), speed.showIcon()));
        assertNull(entity.getEffect(JUMP));
    }

    static int count(String text) {
        // Counts occurrences: the -1 limit keeps trailing empty strings, so "aWARNbWARN" splits
        // into a, b and an empty string, 3 parts, giving 2. The text is read as a regex, which
        // these plain words allow.
        return log().split(text, -1).length - 1;
    }

    @Test
    void configReadsEffectEntriesAndRange() throws Exception {
        config("checkIntervalTicks = 500\neffects = [\"haste|1\", \"\", \"# note\", \"speed\", \"a|b|c\", \"nope|1\","
                + " \"speed|x\", \"night_vision|0\", 7, \"minecraft:speed|2\", \"haste|3\"]\n");
        // An interval of 500 is not kept; the value read back is 20.
        assertEquals(20, ModConfig.CHECK_INTERVAL_TICKS.get());
        // Only haste and speed survive. The two haste entries leave level 3, and speed and
        // minecraft:speed are one effect because an id without a namespace parses as minecraft.
        assertEquals(List.of("minecraft:haste level 3", "minecraft:speed level 2"), ModConfig.describeConfigured());
        // The log was cleared in setUp, so exactly five WARN lines must come from this reload.
        assertEquals(5, count("WARN"));
    }

    @Test
    void enteringAppliesInfiniteBuffsInPlaceOfEarlierEffects() {
        // A check while the player is still outside leaves the earlier 600-tick speed alone.
        check(server);
        assertEquals(600, player.getEffect(SPEED).getDuration());
        enter();
        // The level-2 speed takes the place of the earlier level-1 speed instead of stacking,
        // because an entity holds one instance per effect.
        assertBuff(player, SPEED, 1, true);
        assertBuff(player, JUMP, 0, true);
    }

    @Test
    void stayingInsidePutsBackRemovedOrAlteredBuffs() {
        enter();
        // Both a removed buff and one swapped for a finite, altered instance must be put back by
        // the next check while the player stays inside.
        player.removeEffect(JUMP);
        player.addEffect(new MobEffectInstance(SPEED, 100, 1, true, false, true));
        check(server);
        assertBuff(player, SPEED, 1, true);
        assertBuff(player, JUMP, 0, true);
    }

    @Test
    void leavingRestoresSetAsideEffects() {
        enter();
        // Leaving plus one check brings back the set-aside 600-tick speed and drops jump boost.
        player.setPos(OUTSIDE);
        check(server);
        assertSetAsideSpeed(player);
    }

    @Test
    void loggingOutInsideRestoresSetAsideEffects() throws Exception {
        enter();
        // Logging out while inside restores the effects at once, with no tick in between.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertSetAsideSpeed(player);
        enter();
        // The master switch goes off with no tick before the logout, yet the logout must still
        // give back what the second entry set aside.
        config(CONFIG + "enabled = false\n");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertSetAsideSpeed(player);
    }

    @Test
    void loggingInDropsStaleState() {
        enter();
        // A second login while inside forgets the earlier entry, so the next check logs "entered a
        // colony" again; if the old state survived, the count would be 1.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        check(server);
        assertEquals(2, count("Alex entered a colony"));
    }

    @Test
    void dyingDiscardsSetAsideEffects() {
        enter();
        // After the death event the set-aside speed is discarded, so leaving later finds nothing
        // to give back; the two removals mimic effects lost at death.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(player));
        player.removeEffect(SPEED);
        player.removeEffect(JUMP);
        player.setPos(OUTSIDE);
        check(server);
        assertNull(player.getEffect(SPEED));
    }

    @Test
    void citizensGetBuffsWithoutIconButTheDeadDoNot() {
        AbstractEntityCitizen citizen = citizen(20);
        // Health 0 makes isDeadOrDying true. Both citizens stay at the default position 0,0,0,
        // which lies inside the colony square.
        AbstractEntityCitizen dead = citizen(0);
        check(server);
        assertBuff(citizen, SPEED, 1, false);
        assertBuff(citizen, JUMP, 0, false);
        assertTrue(dead.getActiveEffects().isEmpty());
    }

    @Test
    void turningCitizensBuffsOffClearsThemOnce() throws Exception {
        AbstractEntityCitizen citizen = citizen(20);
        check(server);
        // With citizen buffs turned off, the next check clears them.
        config(CONFIG + "applyToColonyNPC = false\n");
        check(server);
        assertTrue(citizen.getActiveEffects().isEmpty());
        // An effect added afterwards, not by the mod, is left alone, so the clearing happens once
        // rather than on every check.
        citizen.addEffect(new MobEffectInstance(SPEED, 100, 0, false, true, false));
        check(server);
        assertEquals(100, citizen.getEffect(SPEED).getDuration());
    }

    @Test
    void masterSwitchOffStripsCitizensAndPlayersOnceAndAppliesNothing() throws Exception {
        AbstractEntityCitizen citizen = citizen(20);
        enter();
        config(CONFIG + "enabled = false\n");
        // A single tick is enough to strip citizens and restore the player after the switch goes
        // off, without waiting for the 5-tick check.
        Host.ticks(server, 1);
        assertTrue(citizen.getActiveEffects().isEmpty());
        assertSetAsideSpeed(player);
        citizen.addEffect(new MobEffectInstance(SPEED, 100, 0, false, true, false));
        // Later checks neither apply nor strip, so the citizen's own 100-tick speed and the
        // player's returned 600-tick speed stay.
        check(server);
        assertEquals(100, citizen.getEffect(SPEED).getDuration());
        assertEquals(600, player.getEffect(SPEED).getDuration());
    }

    @Test
    void checkRunsEveryIntervalTicksCountedOnlyWhileEnabled() throws Exception {
        // The only 5 in CONFIG is the interval, so this gives a 7-tick interval.
        String everySeventhTick = CONFIG.replace("5", "7");
        config(everySeventhTick);
        player.setPos(INSIDE);
        // Six ticks inside are one short of a check.
        Host.ticks(server, 6);
        assertEquals(600, player.getEffect(SPEED).getDuration());
        Host.ticks(server, 1);
        assertBuff(player, SPEED, 1, true);
        player.removeEffect(SPEED);
        config(everySeventhTick + "enabled = false\n");
        // The first disabled tick hands back the set-aside 600-tick speed; these six ticks must
        // not advance the check counter.
        Host.ticks(server, 6);
        config(everySeventhTick);
        // If the disabled ticks had counted, 6 plus 6 would pass 7 and a check would already have
        // applied the buff; instead only the seventh enabled tick applies it.
        Host.ticks(server, 6);
        assertEquals(600, player.getEffect(SPEED).getDuration());
        Host.ticks(server, 1);
        assertBuff(player, SPEED, 1, true);
    }

    @Test
    void lookupThatThrowsUnbindsAndNextCallBindsAgain() {
        assertTrue(MineColoniesCompat.isAvailable());
        // A null position makes the colony lookup throw once it reaches this level's colony; the
        // compat class answers false, logs the failure and unbinds.
        assertFalse(MineColoniesCompat.isInsideAnyColony(level, null));
        assertTrue(log().contains("MineColonies colony check failed"));
        // The log was cleared in setUp, so the ready line checked next can only come from this
        // rebinding call.
        assertTrue(MineColoniesCompat.isAvailable());
        assertTrue(log().contains("MineColonies bridge ready"));
    }
}
