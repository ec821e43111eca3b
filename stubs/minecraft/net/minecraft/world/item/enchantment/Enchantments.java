// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.enchantment.Enchantments (plain, written from the mod's calls).
package net.minecraft.world.item.enchantment;

public class Enchantments {
}
