// Stand-in for NeoForge 21.1: net.neoforged.neoforge.registries.DeferredItem (plain, written from the mod's calls).
package net.neoforged.neoforge.registries;

public class DeferredItem<T extends net.minecraft.world.item.Item> extends net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.item.Item, T> implements net.minecraft.world.level.ItemLike {
}
