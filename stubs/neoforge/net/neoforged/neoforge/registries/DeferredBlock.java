// Stand-in for NeoForge 21.1: net.neoforged.neoforge.registries.DeferredBlock (plain, written from the mod's calls).
package net.neoforged.neoforge.registries;

public class DeferredBlock<T extends net.minecraft.world.level.block.Block> extends net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.level.block.Block, T> implements net.minecraft.world.level.ItemLike {
}
