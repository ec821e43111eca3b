// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.Item (plain, written from the mod's calls).
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
    public static class Properties {
    }
    public interface TooltipContext {
    }
}
