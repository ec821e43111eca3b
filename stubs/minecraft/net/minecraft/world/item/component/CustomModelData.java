// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.component.CustomModelData (plain, written from the mod's calls).
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
