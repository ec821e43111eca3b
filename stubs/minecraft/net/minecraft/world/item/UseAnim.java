// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.UseAnim (plain, written from the mod's calls).
package net.minecraft.world.item;

/**
 * Only two values in this stub; Minecraft defines more, such as EAT and BOW.
 */
public enum UseAnim {
    NONE, BRUSH
}
