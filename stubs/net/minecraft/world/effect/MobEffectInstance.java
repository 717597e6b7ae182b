// Stand-in for Minecraft's MobEffectInstance (no registry serves Minecraft): an effect on an entity.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    /**
     * Durations never change here, unlike Minecraft, where an active instance's finite duration
     * counts down as its entity ticks.
     */
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    @Override
    public String toString() {
        return effect.getRegisteredName() + " level " + (amplifier + 1) + " "
                + (isInfiniteDuration() ? "infinite" : duration + " ticks")
                + (ambient ? ", ambient" : "") + (visible ? ", particles" : "") + (showIcon ? ", icon" : "");
    }
}
