// Stand-in for Minecraft 1.21.1: net.minecraft.sounds.SoundEvent (plain, written from the mod's calls).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
