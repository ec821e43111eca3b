// Stand-in for Minecraft 1.21.1: net.minecraft.sounds.SoundEvent (plain, written from the mod's calls).
package net.minecraft.sounds;

public class SoundEvent {
}
