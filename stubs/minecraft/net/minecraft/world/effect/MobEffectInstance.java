// Stand-in for Minecraft 1.21.1: net.minecraft.world.effect.MobEffectInstance (plain, written from the mod's calls).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;

    /**
     * Keeps only the effect and drops the other arguments; Minecraft keeps them all.
     */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }
}
