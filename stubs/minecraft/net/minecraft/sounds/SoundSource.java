// Stand-in for Minecraft 1.21.1: net.minecraft.sounds.SoundSource (plain, written from the mod's calls).
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, PLAYERS
}
