// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.Ingredient (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

public class Ingredient implements java.util.function.Predicate<net.minecraft.world.item.ItemStack> {
    public boolean test(net.minecraft.world.item.ItemStack value) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
