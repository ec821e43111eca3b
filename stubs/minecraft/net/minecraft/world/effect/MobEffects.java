// Stand-in for Minecraft 1.21.1: net.minecraft.world.effect.MobEffects (plain, written from the mod's calls).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> BLINDNESS = Holder.direct(new MobEffect());
}
